/*
 * Holds a resource's id and name, both settable, and a downloadUrl that has a getter only. Its id
 * and name match Resource, which keeps a local location in place of the URL.
 */
package com.qualatra.player.model.integration;

/**
 * A resource of a downloaded web page as the server sends it.
 */
public class ResourceTo {

    private String id;
    private String name;
    private String downloadUrl;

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

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
