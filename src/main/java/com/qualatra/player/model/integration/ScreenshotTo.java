/*
 * Holds a screenshot's device id, bucket, image URL, node and location. bucket, downloadImageUrl
 * and node are set-only here, while deviceId and location can also be read back. Nothing checks
 * that any of them is present.
 */
package com.qualatra.player.model.integration;

/**
 * Registration of an uploaded screenshot.
 */
public class ScreenshotTo {

    private String deviceId;
    private String bucket;
    private String downloadImageUrl;
    private String node;
    private String location;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public void setDownloadImageUrl(String downloadImageUrl) {
        this.downloadImageUrl = downloadImageUrl;
    }

    public void setNode(String node) {
        this.node = node;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
