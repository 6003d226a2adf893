/*
 * Describes one stat event: identifiers for the ad, device and source, two dates, name, type and
 * free-text fields, a repetition count and an optional GeoPoint location. Every setter returns
 * this so an event can be built in one chained expression, and StatEventsWrapper groups a list of
 * these with a service key.
 */
package com.qualatra.player.model.integration;

import java.util.Date;

/**
 * A transfer object for representing the basic fields of an stat event. 
 */
public final class StatEvent {
    
    /**
     * adId and deviceId are Integers while sourceId is a String; a null Integer throws
     * NullPointerException if unboxed into an int.
     */
    private Date adDate;
    private Integer adId;
    private String description;
    private Integer deviceId;
    private Date devideDate;
    private String eventName;
    private String eventType;
    private String info;
    /**
     * A String, not the Key type used by the other transfer objects in this package.
     */
    private String key;
    /**
     * Holds the GeoPoint reference, not a copy, so changes made later through that point's fluent
     * setters appear in this event.
     */
    private GeoPoint location;
    /**
     * A Long that may be null; no minimum is applied, so zero or negative counts are stored as
     * given.
     */
    private Long repetitions;
    private String sourceId;
    private String sourceType;

    public Date getAdDate() {
        return adDate;
    }

    public StatEvent setAdDate(Date adDate) {
        this.adDate = adDate;
        return this;
    }

    public Integer getAdId() {
        return adId;
    }

    public StatEvent setAdId(Integer adId) {
        this.adId = adId;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public StatEvent setDescription(String description) {
        this.description = description;
        return this;
    }
    
    public Integer getDeviceId() {
        return this.deviceId;
    }
    
    public StatEvent setDeviceId(Integer deviceId){
        this.deviceId = deviceId;
        return this;
    }

    public Date getDevideDate() {
        return devideDate;
    }

    public StatEvent setDevideDate(Date devideDate) {
        this.devideDate = devideDate;
        return this;
    }

    public String getEventName() {
        return eventName;
    }

    public StatEvent setEventName(String eventName) {
        this.eventName = eventName;
        return this;
    }

    public String getEventType() {
        return eventType;
    }

    public StatEvent setEventType(String eventType) {
        this.eventType = eventType;
        return this;
    }

    public String getInfo() {
        return info;
    }

    public StatEvent setInfo(String info) {
        this.info = info;
        return this;
    }

    public String getKey() {
        return key;
    }

    public StatEvent setKey(String key) {
        this.key = key;
        return this;
    }

    public GeoPoint getLocation() {
        return location;
    }

    public StatEvent setLocation(GeoPoint location) {
        this.location = location;
        return this;
    }

    public Long getRepetitions() {
        return repetitions;
    }

    public StatEvent setRepetitions(Long repetitions) {
        this.repetitions = repetitions;
        return this;
    }

    public String getSourceId() {
        return sourceId;
    }

    public StatEvent setSourceId(String sourceId) {
        this.sourceId = sourceId;
        return this;
    }

    public String getSourceType() {
        return sourceType;
    }

    public StatEvent setSourceType(String sourceType) {
        this.sourceType = sourceType;
        return this;
    }
    
}
