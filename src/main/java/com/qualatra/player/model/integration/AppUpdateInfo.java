/*
 * Holds an offered version and package URL, the two keys of the JSON that AppUpdaterTest serves
 * for the update check. Version is boxed, so it stays null when absent.
 */
package com.qualatra.player.model.integration;

/**
 * Latest application package published for a player type.
 */
public class AppUpdateInfo {

    private Integer version;
    private String url;

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
