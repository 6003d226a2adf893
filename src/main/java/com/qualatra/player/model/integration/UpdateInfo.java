/*
 * Carries a device's update details, with its dates kept as strings, plus a restart flag. The
 * string setters return this for chaining, but setRestartPlayer returns void, so it must end a
 * chain or run as its own statement.
 */
package com.qualatra.player.model.integration;

/**
 * Transfer object with the update information of a device.
 */
public final class UpdateInfo {
    
    private String device;
    /**
     * lastUpdate and systemDate are strings, so nothing here parses them or checks their format.
     */
    private String lastUpdate;
    private String systemDate;
    private String type;
    private Boolean restartPlayer;

    public String getDevice() {
        return device;
    }

    public UpdateInfo setDevice(String device) {
        this.device = device;
        return this;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public UpdateInfo setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
        return this;
    }

    public String getSystemDate() {
        return systemDate;
    }

    public UpdateInfo setSystemDate(String systemDate) {
        this.systemDate = systemDate;
        return this;
    }

    public String getType() {
        return type;
    }

    public UpdateInfo setType(String type) {
        this.type = type;
        return this;
    }

    /**
     * Replaces a null flag with false and stores it, so this never returns null and the first call
     * can change the object; setRestartPlayer(null) is undone on the next read.
     */
    public Boolean getRestartPlayer() {
        if (restartPlayer == null) {
            restartPlayer = false;
        }
        return restartPlayer;
    }

    public void setRestartPlayer(Boolean restartPlayer) {
        this.restartPlayer = restartPlayer;
    }
    
}
