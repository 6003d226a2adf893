/*
 * Holds one device's settings as nullable fields: four Integer intervals, alignment, code, state
 * and log-location strings, a contact-form location number and an interactive flag. All setters
 * return this for chaining, and all getters return the stored value unchanged, or null if it was
 * never set.
 */
package com.qualatra.player.model.integration;

public final class DeviceConfig {

    /**
     * No unit or lower bound is fixed here; zero or negative values are stored unchanged.
     */
    private Integer adChangeInterval;

    private String alignment;

    private Integer checkInterval;

    private String code;

    /**
     * An Integer, unlike the String eventsLogFileLocation.
     */
    private Integer contactFormLocation;

    private String eventsLogFileLocation;

    private Integer inactivityInterval;

    /**
     * Unboxing null in a condition throws NullPointerException, so check before use.
     */
    private Boolean interactive;

    private String state;

    private Integer videoChangeInterval;

    public Integer getAdChangeInterval() {
        return adChangeInterval;
    }

    /**
     * Returns this, so for example new DeviceConfig().setCode("c").setState("s") sets both fields
     * on one object.
     */
    public DeviceConfig setAdChangeInterval(Integer adChangeInterval) {
        this.adChangeInterval = adChangeInterval;
        return this;
    }

    public String getAlignment() {
        return alignment;
    }

    public DeviceConfig setAlignment(String alignment) {
        this.alignment = alignment;
        return this;
    }

    public Integer getCheckInterval() {
        return checkInterval;
    }

    public DeviceConfig setCheckInterval(Integer checkInterval) {
        this.checkInterval = checkInterval;
        return this;
    }

    public String getCode() {
        return code;
    }

    public DeviceConfig setCode(String code) {
        this.code = code;
        return this;
    }

    public Integer getContactFormLocation() {
        return contactFormLocation;
    }

    public DeviceConfig setContactFormLocation(Integer contactFormLocation) {
        this.contactFormLocation = contactFormLocation;
        return this;
    }

    public String getEventsLogFileLocation() {
        return eventsLogFileLocation;
    }

    public DeviceConfig setEventsLogFileLocation(String eventsLogFileLocation) {
        this.eventsLogFileLocation = eventsLogFileLocation;
        return this;
    }

    public Integer getInactivityInterval() {
        return inactivityInterval;
    }

    public DeviceConfig setInactivityInterval(Integer inactivityInterval) {
        this.inactivityInterval = inactivityInterval;
        return this;
    }

    public Boolean getInteractive() {
        return interactive;
    }

    public DeviceConfig setInteractive(Boolean interactive) {
        this.interactive = interactive;
        return this;
    }

    public String getState() {
        return state;
    }

    public DeviceConfig setState(String state) {
        this.state = state;
        return this;
    }

    public Integer getVideoChangeInterval() {
        return videoChangeInterval;
    }

    /**
     * Stores the value as given; like the other interval setters, it does not reject null.
     */
    public DeviceConfig setVideoChangeInterval(Integer videoChangeInterval) {
        this.videoChangeInterval = videoChangeInterval;
        return this;
    }
}
