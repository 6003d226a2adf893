/*
 * Describes one condition as nullable fields: cron strings, start and end dates, latitude,
 * longitude and radius, a required flag, restriction strings and a type. Every setter returns this
 * for chaining, and every getter returns the field as stored. No field is validated or derived
 * from another, so any rule about which fields a type needs is not enforced here.
 */
package com.qualatra.player.model.integration;

import java.util.Date;
import java.util.List;

public final class ConditionTo {

    /**
     * Kept as raw strings; nothing in this class parses or validates them.
     */
    private List<String> crons;

    private Date endDate;

    /**
     * Plain Doubles with no range check, and this class fixes no unit for radius.
     */
    private Double latitude;

    private Double longitude;

    private Double radius;

    /**
     * Boolean wrapper, so null is possible alongside true and false.
     */
    private Boolean required;

    private List<String> restrictions;

    private Date startDate;

    private String type;

    public List<String> getCrons() {
        return crons;
    }

    public ConditionTo setCrons(List<String> crons) {
        this.crons = crons;
        return this;
    }

    public Date getEndDate() {
        return endDate;
    }

    public ConditionTo setEndDate(Date endDate) {
        this.endDate = endDate;
        return this;
    }

    public Double getLatitude() {
        return latitude;
    }

    public ConditionTo setLatitude(Double latitude) {
        this.latitude = latitude;
        return this;
    }

    public Double getLongitude() {
        return longitude;
    }

    public ConditionTo setLongitude(Double longitude) {
        this.longitude = longitude;
        return this;
    }

    public Double getRadius() {
        return radius;
    }

    public ConditionTo setRadius(Double radius) {
        this.radius = radius;
        return this;
    }

    public Boolean getRequired() {
        return required;
    }

    public ConditionTo setRequired(Boolean required) {
        this.required = required;
        return this;
    }

    public List<String> getRestrictions() {
        return restrictions;
    }

    public ConditionTo setRestrictions(List<String> restrictions) {
        this.restrictions = restrictions;
        return this;
    }

    public Date getStartDate() {
        return startDate;
    }

    public ConditionTo setStartDate(Date startDate) {
        this.startDate = startDate;
        return this;
    }

    public String getType() {
        return type;
    }

    public ConditionTo setType(String type) {
        this.type = type;
        return this;
    }
}
