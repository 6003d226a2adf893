/*
 * Holds the player's settings as mutable fields: device number, service key, sync and update
 * times, position and size, host and port, media strings and several flags. Most getters return
 * the stored field, but getPort, getLastRestart and four Boolean flag getters fill a null field
 * with a default and keep it, so the first read fixes that value. x, y and onTop start with
 * defaults, and switchOnTop flips onTop.
 */
package com.qualatra.player.model.integration;

import java.util.Date;

public class AppConfiguration {

    /**
     * Also serves as the fallback port; see getPort.
     */
    private Long deviceNumber;

    private String serviceKey;
    
    private Date lastUpdate;
    
    private Integer syncTime;
    
    /**
     * Start at 0 rather than null, but setX(null) or setY(null) can still make them null.
     */
    private Integer x = 0;
    private Integer y = 0;
    
    /**
     * No default, so null until set.
     */
    private Integer width;
    private Integer height;
    
    private String host;
    private Integer port;
    
    /**
     * No default, unlike the flag fields below; isFullscreen can return null.
     */
    private Boolean fullscreen;
    /**
     * Starts true and is changed only by switchOnTop, since this class has no setter for it, so it
     * is never null.
     */
    private Boolean onTop = true;
    
    private String mrl;
    private String options;
    
    private Boolean useSimpleController;
    
    private Date lastRestart;
    
    private Boolean rebootsEvery3Hours;
    
    private Boolean disableHardwareAcceleration;
    
    private Boolean openBrowserAsNewWindow;
    
    /**
     * Negates onTop. Because onTop starts as true and is only ever set here, the unboxing cannot
     * throw.
     */
    public void switchOnTop() {
        onTop = !onTop;
    }

    public Long getDeviceNumber() {
        return deviceNumber;
    }

    public void setDeviceNumber(Long deviceNumber) {
        this.deviceNumber = deviceNumber;
    }

    public String getServiceKey() {
        return serviceKey;
    }

    public void setServiceKey(String serviceKey) {
        this.serviceKey = serviceKey;
    }

    public Date getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(Date lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public Integer getSyncTime() {
        return syncTime;
    }

    public void setSyncTime(Integer syncTime) {
        this.syncTime = syncTime;
    }

    public Integer getX() {
        return x;
    }

    public void setX(Integer x) {
        this.x = x;
    }

    public Integer getY() {
        return y;
    }

    public void setY(Integer y) {
        this.y = y;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    /**
     * When port is null, uses deviceNumber truncated to int, or 9876 if deviceNumber is also null,
     * and stores the result. Later changes to deviceNumber therefore no longer affect the port.
     * For example, deviceNumber 5001 gives port 5001, while intValue on 4294967296 gives 0.
     */
    public Integer getPort() {
        if (port == null) {
            port  = getDeviceNumber() == null ? 9876: getDeviceNumber().intValue();
        }
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    /**
     * Returns null when unset; unboxing that in a condition throws NullPointerException.
     */
    public Boolean isFullscreen() {
        return fullscreen;
    }

    public void setFullscreen(Boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    public Boolean isOnTop() {
        return onTop;
    }

    public String getMrl() {
        return mrl;
    }

    public void setMrl(String mrl) {
        this.mrl = mrl;
    }

    public String getOptions() {
        return options;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    /**
     * When unset, records the current time on the first read and keeps it. The value is therefore
     * the moment of the first call, not of object creation.
     */
    public Date getLastRestart() {
        if (lastRestart == null) {
            lastRestart = new Date();
        }
        return lastRestart;
    }

    public void setLastRestart(Date lastRestart) {
        this.lastRestart = lastRestart;
    }

    /**
     * Null reads as false and is stored that way; setting null again brings the same default back
     * on the next read.
     */
    public Boolean getUseSimpleController() {
        if (useSimpleController == null) {
            useSimpleController = Boolean.FALSE;
        }
        return useSimpleController;
    }

    public void setUseSimpleController(Boolean useSimpleController) {
        this.useSimpleController = useSimpleController;
    }

    /**
     * Same null-to-false default as getUseSimpleController.
     */
    public Boolean getRebootsEvery3Hours() {
        if (rebootsEvery3Hours == null) {
            rebootsEvery3Hours = Boolean.FALSE;
        }
        return rebootsEvery3Hours;
    }

    public void setRebootsEvery3Hours(Boolean rebootsEvery3Hours) {
        this.rebootsEvery3Hours = rebootsEvery3Hours;
    }

    /**
     * Same lazy false default; the field stays null only until the first read.
     */
    public Boolean getDisableHardwareAcceleration() {
        if (disableHardwareAcceleration == null) {
            disableHardwareAcceleration = Boolean.FALSE;
        }
        return disableHardwareAcceleration;
    }

    public void setDisableHardwareAcceleration(Boolean disableHardwareAcceleration) {
        this.disableHardwareAcceleration = disableHardwareAcceleration;
    }

    /**
     * Same lazy false default as the other flag getters.
     */
    public Boolean getOpenBrowserAsNewWindow() {
        if (openBrowserAsNewWindow == null) {
            openBrowserAsNewWindow = Boolean.FALSE;
        }
        return openBrowserAsNewWindow;
    }

    public void setOpenBrowserAsNewWindow(Boolean openBrowserAsNewWindow) {
        this.openBrowserAsNewWindow = openBrowserAsNewWindow;
    }
}
