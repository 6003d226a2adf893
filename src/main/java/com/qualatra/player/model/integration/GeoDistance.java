/*
 * Pairs a name with two GeoPoint references, a start and an end, through void setters; no distance
 * is computed here and either point may be null.
 */
package com.qualatra.player.model.integration;

/**
 * Transfer object for the basic structure of the response with distance information
 */
public class GeoDistance {
    
    private String name;
    private GeoPoint startingPoint;
    private GeoPoint endingPoint;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public GeoPoint getStartingPoint() {
        return startingPoint;
    }

    /**
     * Stores the reference, so later changes made through GeoPoint's fluent setters on that object
     * show up here too.
     */
    public void setStartingPoint(GeoPoint startingPoint) {
        this.startingPoint = startingPoint;
    }

    public GeoPoint getEndingPoint() {
        return endingPoint;
    }

    public void setEndingPoint(GeoPoint endingPoint) {
        this.endingPoint = endingPoint;
    }

}
