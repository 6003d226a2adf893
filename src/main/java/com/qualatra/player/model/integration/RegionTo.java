/*
 * Holds one region's layout and behaviour as received: an id, a show type, a rectangle of x, y,
 * width and height plus a z value, three Boolean flags, and lists of states and ads. Every field
 * has both a getter and a setter. Nothing validates sizes, positions or ranges.
 */
package com.qualatra.player.model.integration;

import java.util.List;

/**
 * A screen region as the server sends it, with its states and ads.
 */
public class RegionTo {

    private String id;
    private String showType;
    /**
     * Boxed Integer, so a missing value stays null; unboxing it in int arithmetic throws
     * NullPointerException.
     */
    private Integer width;
    private Integer height;
    private Integer x;
    private Integer y;
    private Integer z;
    /**
     * Boxed Boolean flags have three values: true, false and null. Boolean.TRUE.equals(flag)
     * treats null as false without throwing.
     */
    private Boolean speaker;
    private Boolean inversePause;
    private Boolean synchronizeReproduction;
    /**
     * Both lists are stored and returned by reference. Changes made through a getter, or to a list
     * after it is passed to a setter, show up in this object.
     */
    private List<StateTo> states;
    private List<AdTo> ads;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getShowType() {
        return showType;
    }

    public void setShowType(String showType) {
        this.showType = showType;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public Integer getX() {
        return x;
    }

    public void setX(Integer x) {
        this.x = x;
    }

    public Integer getY() {
        return y;
    }

    public void setY(Integer y) {
        this.y = y;
    }

    public Integer getZ() {
        return z;
    }

    public void setZ(Integer z) {
        this.z = z;
    }

    public Boolean getSpeaker() {
        return speaker;
    }

    public void setSpeaker(Boolean speaker) {
        this.speaker = speaker;
    }

    public Boolean getInversePause() {
        return inversePause;
    }

    public void setInversePause(Boolean inversePause) {
        this.inversePause = inversePause;
    }

    public Boolean getSynchronizeReproduction() {
        return synchronizeReproduction;
    }

    public void setSynchronizeReproduction(Boolean synchronizeReproduction) {
        this.synchronizeReproduction = synchronizeReproduction;
    }

    public List<StateTo> getStates() {
        return states;
    }

    public void setStates(List<StateTo> states) {
        this.states = states;
    }

    public List<AdTo> getAds() {
        return ads;
    }

    public void setAds(List<AdTo> ads) {
        this.ads = ads;
    }
}
