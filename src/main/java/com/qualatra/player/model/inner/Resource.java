/*
 * Holds a resource's id, name and local location as plain settable strings. Being Serializable, it
 * can go through Java object serialization; ResourceTo carries a download URL where this class
 * keeps a location.
 */
package com.qualatra.player.model.inner;

import java.io.Serializable;

/**
 * A downloaded resource of a web page and its local location.
 */
public class Resource implements Serializable {

    private String id;
    private String name;
    private String location;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
