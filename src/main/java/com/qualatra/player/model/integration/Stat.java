/*
 * Carries one statistics record: a date and a string timestamp, a count and a total duration, and
 * the Key and name of the linked publishable, publisher and publication entities. All setters
 * return void, so fields are set one statement at a time, and none checks or defaults its
 * argument. Names are kept beside their Keys, and nothing here keeps each name in step with its
 * Key.
 */
package com.qualatra.player.model.integration;

import java.util.Date;

/**
 * Transfer object that represents the basic structure as stat.
 */
public class Stat {
    
    /**
     * The date of this stat.
     */
    private Date date;
    
    /**
     * The total duration of the publishing.
     */
    private Long totalDuration;
    
    /**
     * The name of the publishable linked to this stat.
     */
    private String publishableName;
    /**
     * Linked publishable record.
     */
    private Key publishable;
    /**
     * The name of the publisher linked to this stat.
     */
    private String publisherName;
    /**
     * Linked publisher record.
     */
    private Key publisher;
    /**
     * These publication fields sit beside publisher, publishable and their names; each is set
     * independently, so any of them can differ from the others or be null on its own.
     */
    private String publicationPublisherName;
    private String publicationPublishableName;
    private Key publicationPublisher;
    private Key publicationPublishable;
    /**
     * Unlike publicationInfo and the other links, this is a String rather than a Key, so it cannot
     * be passed where a Key is expected.
     */
    private String publicationKey;
    private Key publicationInfo;
    /**
     * The timestamp of this Stat.
     */
    private String timestamp;
    /**
     * The count of this stat.
     */
    private Integer count;
    
    /**
     * The Id of this Stat.
     */
    private String id;

    /**
     * Kept apart from id; both are plain strings set independently, and no getter derives one from
     * the other.
     */
    private String uuid;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public Date getDate() {
        return date;
    }

    /**
     * The Date is stored by reference, so later changes to the caller's object change this stat
     * too.
     */
    public void setDate(Date date) {
        this.date = date;
    }

    public Key getPublishable() {
        return publishable;
    }

    public void setPublishable(Key publishable) {
        this.publishable = publishable;
    }

    public Key getPublisher() {
        return publisher;
    }

    public void setPublisher(Key publisher) {
        this.publisher = publisher;
    }

    public Key getPublicationPublisher() {
        return publicationPublisher;
    }

    public void setPublicationPublisher(Key publicationPublisher) {
        this.publicationPublisher = publicationPublisher;
    }

    public Key getPublicationPublishable() {
        return publicationPublishable;
    }

    public void setPublicationPublishable(Key publicationPublishable) {
        this.publicationPublishable = publicationPublishable;
    }

    public String getPublicationKey() {
        return publicationKey;
    }

    public void setPublicationKey(String publicationKey) {
        this.publicationKey = publicationKey;
    }

    public Key getPublicationInfo() {
        return publicationInfo;
    }

    public void setPublicationInfo(Key publicationInfo) {
        this.publicationInfo = publicationInfo;
    }

    public String getTimestamp() {
        return timestamp;
    }

    /**
     * Held as text separately from date; nothing here parses it or keeps it consistent with the
     * date field.
     */
    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public Integer getCount() {
        return count;
    }

    /**
     * No range check: zero, negative and null counts are all stored as given.
     */
    public void setCount(Integer count) {
        this.count = count;
    }

    public String getPublicationPublisherName() {
        return publicationPublisherName;
    }

    public void setPublicationPublisherName(String publicationPublisherName) {
        this.publicationPublisherName = publicationPublisherName;
    }

    public String getPublicationPublishableName() {
        return publicationPublishableName;
    }

    public void setPublicationPublishableName(String publicationPublishableName) {
        this.publicationPublishableName = publicationPublishableName;
    }

    public String getPublisherName() {
        return publisherName;
    }

    public void setPublisherName(String publisherName) {
        this.publisherName = publisherName;
    }

    public String getPublishableName() {
        return publishableName;
    }

    public void setPublishableName(String publishableName) {
        this.publishableName = publishableName;
    }

    public Long getTotalDuration() {
        return totalDuration;
    }

    /**
     * A Long that may be null, so unboxing the result of getTotalDuration into long arithmetic
     * throws NullPointerException when it was never set.
     */
    public void setTotalDuration(Long totalDuration) {
        this.totalDuration = totalDuration;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

}
