/*
 * Bundles a list of StatEvent objects with a service key string. Both setters return this for
 * chaining, and the list is held by reference, so the caller's later changes to it show up here.
 */
package com.qualatra.player.model.integration;

import java.util.List;

/**
 * Wraps a list of stat events together with a service key.
 */
public final class StatEventsWrapper {
    
    private List<StatEvent> events;
    private String serviceKey;

    /**
     * Returns null if setEvents was never called.
     */
    public List<StatEvent> getEvents() {
        return events;
    }

    public StatEventsWrapper setEvents(List<StatEvent> events) {
        this.events = events;
        return this;
    }

    public String getServiceKey() {
        return serviceKey;
    }

    public StatEventsWrapper setServiceKey(String serviceKey) {
        this.serviceKey = serviceKey;
        return this;
    }
    
}
