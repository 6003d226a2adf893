/*
 * Holds one voted track's details: identifiers for the track and its source, display text, the
 * owning device and player, a vote count, playback bounds, mean volumes, a date and a list of
 * users. Fields such as trackId, youtubeId, playerId and users have getters but no setters. Only
 * code that writes fields directly, such as a reflective JSON reader, can fill them; everything
 * else can only read them.
 */
package com.qualatra.player.model.integration;

import java.util.Date;
import java.util.List;

/**
 * A voted song as the server sends it.
 */
public class AudioVotedWrapper {

    private String type;
    private String trackId;
    private String link;
    private String youtubeId;
    private String artist;
    private String title;
    private String externalImageUrl;
    private String devicePublicAccessCode;
    private String code;
    private String playerId;
    /**
     * Boxed types throughout, so a value missing from the input stays null rather than zero.
     * Callers that unbox votes, musicStarts or musicEnds must check for null first.
     */
    private Integer votes;
    private Integer musicStarts;
    private Integer musicEnds;
    private Double youtubeMeanVolume;
    private Double musicMeanVolume;
    private Date date;
    /**
     * The getter returns this same list reference, so changes made through it alter this object.
     */
    private List<String> users;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTrackId() {
        return trackId;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getYoutubeId() {
        return youtubeId;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getExternalImageUrl() {
        return externalImageUrl;
    }

    public void setExternalImageUrl(String externalImageUrl) {
        this.externalImageUrl = externalImageUrl;
    }

    public String getDevicePublicAccessCode() {
        return devicePublicAccessCode;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getPlayerId() {
        return playerId;
    }

    public Integer getVotes() {
        return votes;
    }

    public void setVotes(Integer votes) {
        this.votes = votes;
    }

    public Integer getMusicStarts() {
        return musicStarts;
    }

    public Integer getMusicEnds() {
        return musicEnds;
    }

    public Double getYoutubeMeanVolume() {
        return youtubeMeanVolume;
    }

    public Double getMusicMeanVolume() {
        return musicMeanVolume;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public List<String> getUsers() {
        return users;
    }
}
