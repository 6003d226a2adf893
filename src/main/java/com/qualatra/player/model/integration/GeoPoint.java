/*
 * Carries a point's latitude, longitude and radius as BigDecimal values, plus a dbid and a parent
 * Key, with no checks on range or nulls. Each setter returns this, so a point can be built in one
 * chained expression.
 */
package com.qualatra.player.model.integration;

import java.math.BigDecimal;

/**
 * Transfer object that represents the basic structure as geopoint.
 */
public final class GeoPoint {
    
    private Key dbid;
    private BigDecimal latitude;
    private BigDecimal longitude;
    private Key parent;
    private BigDecimal radius;

    public Key getDbid() {
        return dbid;
    }
    
    public GeoPoint setDbid(Key dbid) {
        this.dbid = dbid;
        return this;
    }
    
    public BigDecimal getLatitude() {
        return latitude;
    }

    public GeoPoint setLatitude(BigDecimal latitude) {
        this.latitude = latitude;
        return this;
    }

    public BigDecimal getLongitude() {
        return longitude;
    }

    public GeoPoint setLongitude(BigDecimal longitude) {
        this.longitude = longitude;
        return this;
    }

    public Key getParent() {
        return parent;
    }

    public GeoPoint setParent(Key parent) {
        this.parent = parent;
        return this;
    }

    public BigDecimal getRadius() {
        return radius;
    }

    /**
     * No unit or sign is enforced; a negative or null radius is stored as given.
     */
    public GeoPoint setRadius(BigDecimal radius) {
        this.radius = radius;
        return this;
    }
    
}
