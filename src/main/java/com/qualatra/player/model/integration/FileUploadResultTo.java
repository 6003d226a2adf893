/*
 * Holds an upload answer: a nested BlobInfo with the stored object's name, and a location string.
 * blobInfo and gsObjectName have getters only, so they stay null unless filled by writing the
 * fields directly.
 */
package com.qualatra.player.model.integration;

/**
 * Answer of a file upload: the stored object and the URL that serves it.
 */
public class FileUploadResultTo {

    private BlobInfo blobInfo;
    private String location;

    /**
     * The stored object of an upload.
     */
    public static class BlobInfo {

        private String gsObjectName;

        public String getGsObjectName() {
            return gsObjectName;
        }
    }

    public BlobInfo getBlobInfo() {
        return blobInfo;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
