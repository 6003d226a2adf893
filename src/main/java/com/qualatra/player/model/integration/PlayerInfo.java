/*
 * Carries the player's code, application version, platform and system version. Code and version
 * can be read back, while platform and systemVersion are only ever set, never read back through
 * this class.
 */
package com.qualatra.player.model.integration;

/**
 * What the player reports about itself: device, application version and platform.
 */
public class PlayerInfo {

    private Long code;
    private Long version;
    private String platform;
    private String systemVersion;

    public Long getCode() {
        return code;
    }

    public void setCode(Long code) {
        this.code = code;
    }

    public Long getVersion() {
        return version;
    }

    public void setVersion(Long version) {
        this.version = version;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }
}
