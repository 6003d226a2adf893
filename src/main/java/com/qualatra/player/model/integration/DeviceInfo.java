/*
 * Holds one device's configuration as a plain mutable bean: ad and ambient lists, schedules, loop
 * timings, volume and display flags, and the position and size of the main ad. Each value is set
 * only through its setter, and no method checks or converts it. The setters from setAds through
 * setCrons return this so calls can be chained, while the rest return void, so a chain must stop
 * before any of those. Only getAds substitutes a value for null; every other getter hands back
 * exactly what was stored, null included.
 */
package com.qualatra.player.model.integration;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Declared final, so it cannot be subclassed. Every field is a wrapper or reference type, so an
 * unset value reads as null rather than 0 or false.
 */
public final class DeviceInfo  {

    /**
     * Read through getAds, which hides a null here; the other list fields below are given back to
     * callers as null when unset.
     */
    private List<AdTo> ads;
    private String code;
    private String extension;
    private String interactivePage;
    private String touchAction;
    private Key key;
    /**
     * Date objects are mutable and are stored and returned by reference, so changing one that a
     * caller still holds also changes this field; serverDate behaves the same way.
     */
    private Date lastUpdate;
    private String logo;
    private Integer loopAverageTime;
    private Integer loopSize;
    private Integer loopTime;
    private String name;
    private Date serverDate;
    private List<StateTo> states;
    private String type;
    /**
     * Kept as raw strings; nothing in this class parses or validates them, and the same holds for
     * jukeboxSchedule and parentalSchedule.
     */
    private List<String> crons;
    private List<RegionTo> regions;
    private Boolean interactive;
    private Boolean speaker;
    private Boolean playImmediatelyVotedSong;
    private Boolean adjustVolume;
    private Boolean stretchToFill;
    private List<AdTo> adsForNoVideo;
    private List<String> jukeboxSchedule;
    private List<String> parentalSchedule;
    private List<AmbientTo> ambients;
    /**
     * Interval between screenshots.
     */
    private Long screenshotIntervalDuration;
    /**
     * Indicates if the player app has to always be on top of the system GUI.
     */
    private Boolean alwaysOnTop;
    /**
     * Indicates if the current device reports stats.
     */
    private Boolean reportsStats;
    /**
     * Volume for the player app.
     */
    private Integer volume;
    /**
     * Determines if the access code will be shown in the player app.
     */
    private Boolean showPublicAccessCode;
    /**
     * Indicates if the player app restarts every day.
     */
    private Boolean restartsEveryDay;
    /**
     * System volume.
     */
    private Integer systemVolume;
    /**
     * The url for the interactive image.
     */
    private String interactiveImageURL;
    /**
     * Stored apart from x and y, so placing the interactive image does not move the main ad, and
     * the reverse holds too.
     */
    private Integer interactiveImageLocationX;
    private Integer interactiveImageLocationY;
    private String interactiveImageType;
    /**
     * Used to indicate that main ad has to fill the screen.
     */
    private Boolean fillScreen;
    /**
     * Position in the X axis for the main ad.
     */
    private Integer x;
    /**
     * Position in the Y axis for the main ad.
     */
    private Integer y;
    /**
     * Like x and y, these are plain Integers that may be null; no check ties them together or
     * bounds them.
     */
    private Integer width;
    private Integer height;
    private Integer z;
    private String id;

    /**
     * May return null, so unboxing the result straight into a boolean throws NullPointerException
     * when the flag was never set; the same holds for every Boolean getter here.
     */
    public Boolean getFillScreen() {
        return fillScreen;
    }

    public void setFillScreen(Boolean fillScreen) {
        this.fillScreen = fillScreen;
    }

    public String getTouchAction() {
        return touchAction;
    }

    public void setTouchAction(String touchAction) {
        this.touchAction = touchAction;
    }

    public String getInteractivePage() {
        return interactivePage;
    }

    public void setInteractivePage(String interactivePage) {
        this.interactivePage = interactivePage;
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

    public Integer getZ() {
        return z;
    }

    public void setZ(Integer z) {
        this.z = z;
    }

    /**
     * When ads is null this builds a new empty ArrayList on each call and does not store it, so
     * items added to the returned list are lost and two calls give different objects. When ads is
     * set, the stored list itself is returned, so changes to it are kept.
     */
    public List<AdTo> getAds() {
        return(ads == null? new ArrayList<>(): ads);
    }

    /**
     * Returns this so chains such as new DeviceInfo().setAds(list).setCode(c) work. The list is
     * kept by reference, not copied, and passing null makes getAds return fresh empty lists again.
     */
    public DeviceInfo setAds(List<AdTo> ads) {
        this.ads = ads;
        return this;
    }

    public String getCode() {
        return code;
    }

    public DeviceInfo setCode(String code) {
        this.code = code;
        return this;
    }

    public String getExtension() {
        return extension;
    }

    public DeviceInfo setExtension(String extension) {
        this.extension = extension;
        return this;
    }

    public Key getKey() {
        return key;
    }

    public DeviceInfo setKey(Key key) {
        this.key = key;
        return this;
    }

    public Date getLastUpdate() {
        return lastUpdate;
    }

    public DeviceInfo setLastUpdate(Date lastUpdate) {
        this.lastUpdate = lastUpdate;
        return this;
    }

    public String getLogo() {
        return logo;
    }

    public DeviceInfo setLogo(String logo) {
        this.logo = logo;
        return this;
    }

    public Integer getLoopAverageTime() {
        return loopAverageTime;
    }

    public DeviceInfo setLoopAverageTime(Integer loopAverageTime) {
        this.loopAverageTime = loopAverageTime;
        return this;
    }

    public Integer getLoopSize() {
        return loopSize;
    }

    public DeviceInfo setLoopSize(Integer loopSize) {
        this.loopSize = loopSize;
        return this;
    }

    public Integer getLoopTime() {
        return loopTime;
    }

    public DeviceInfo setLoopTime(Integer loopTime) {
        this.loopTime = loopTime;
        return this;
    }

    public String getName() {
        return name;
    }

    public DeviceInfo setName(String name) {
        this.name = name;
        return this;
    }

    public Date getServerDate() {
        return serverDate;
    }

    public DeviceInfo setServerDate(Date serverDate) {
        this.serverDate = serverDate;
        return this;
    }

    /**
     * Unlike getAds, returns null when states was never set, so callers must check before
     * iterating.
     */
    public List<StateTo> getStates() {
        return states;
    }

    public DeviceInfo setStates(List<StateTo> states) {
        this.states = states;
        return this;
    }

    public String getType() {
        return type;
    }

    public DeviceInfo setType(String type) {
        this.type = type;
        return this;
    }
    
    public List<String> getCrons() {
        return crons;
    }
    
    public DeviceInfo setCrons(List<String> crons) {
        this.crons = crons;
        return this;
    }

    public List<RegionTo> getRegions() {
        return regions;
    }

    /**
     * Returns void, so a chain of the fluent setters above has to end before this call.
     */
    public void setRegions(List<RegionTo> regions) {
        this.regions = regions;
    }

    public Boolean getSpeaker() {
        return speaker;
    }

    public void setSpeaker(Boolean speaker) {
        this.speaker = speaker;
    }

    public Boolean getInteractive() {
        return interactive;
    }

    public void setInteractive(Boolean interactive) {
        this.interactive = interactive;
    }

    public Boolean getPlayImmediatelyVotedSong() {
        return playImmediatelyVotedSong;
    }

    public void setPlayImmediatelyVotedSong(Boolean playImmediatelyVotedSong) {
        this.playImmediatelyVotedSong = playImmediatelyVotedSong;
    }

    public Boolean getAdjustVolume() {
        return adjustVolume;
    }

    public void setAdjustVolume(Boolean adjustVolume) {
        this.adjustVolume = adjustVolume;
    }

    public Boolean getStretchToFill() {
        return stretchToFill;
    }

    public void setStretchToFill(Boolean stretchToFill) {
        this.stretchToFill = stretchToFill;
    }

    /**
     * The id is a String kept apart from key and code; nothing here derives one from another.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<String> getJukeboxSchedule() {
        return jukeboxSchedule;
    }

    public void setJukeboxSchedule(List<String> jukeboxSchedule) {
        this.jukeboxSchedule = jukeboxSchedule;
    }

    public List<String> getParentalSchedule() {
        return parentalSchedule;
    }

    public void setParentalSchedule(List<String> parentalSchedule) {
        this.parentalSchedule = parentalSchedule;
    }

    public List<AdTo> getAdsForNoVideo() {
        return adsForNoVideo;
    }

    public void setAdsForNoVideo(List<AdTo> adsForNoVideo) {
        this.adsForNoVideo = adsForNoVideo;
    }

    public List<AmbientTo> getAmbients() {
        return ambients;
    }

    public void setAmbients(List<AmbientTo> ambients) {
        this.ambients = ambients;
    }

    public Long getScreenshotIntervalDuration() {
        return screenshotIntervalDuration;
    }

    public void setScreenshotIntervalDuration(Long screenshotIntervalDuration) {
        this.screenshotIntervalDuration = screenshotIntervalDuration;
    }

    public Boolean getAlwaysOnTop() {
        return alwaysOnTop;
    }

    public void setAlwaysOnTop(Boolean alwaysOnTop) {
        this.alwaysOnTop = alwaysOnTop;
    }

    public Boolean getReportsStats() {
        return reportsStats;
    }

    public void setReportsStats(Boolean reportsStats) {
        this.reportsStats = reportsStats;
    }

    /**
     * No range is checked here or in setVolume; any Integer, null or negative, is stored and
     * returned as given, and systemVolume behaves the same way.
     */
    public Integer getVolume() {
        return volume;
    }

    public void setVolume(Integer volume) {
        this.volume = volume;
    }

    public Boolean getShowPublicAccessCode() {
        return showPublicAccessCode;
    }

    public void setShowPublicAccessCode(Boolean showPublicAccessCode) {
        this.showPublicAccessCode = showPublicAccessCode;
    }

    public Boolean getRestartsEveryDay() {
        return restartsEveryDay;
    }

    public void setRestartsEveryDay(Boolean restartsEveryDay) {
        this.restartsEveryDay = restartsEveryDay;
    }

    public Integer getSystemVolume() {
        return systemVolume;
    }

    public void setSystemVolume(Integer systemVolume) {
        this.systemVolume = systemVolume;
    }

    public String getInteractiveImageURL() {
        return interactiveImageURL;
    }

    public void setInteractiveImageURL(String interactiveImageURL) {
        this.interactiveImageURL = interactiveImageURL;
    }

    public Integer getInteractiveImageLocationX() {
        return interactiveImageLocationX;
    }

    public void setInteractiveImageLocationX(Integer interactiveImageLocationX) {
        this.interactiveImageLocationX = interactiveImageLocationX;
    }

    public Integer getInteractiveImageLocationY() {
        return interactiveImageLocationY;
    }

    public void setInteractiveImageLocationY(Integer interactiveImageLocationY) {
        this.interactiveImageLocationY = interactiveImageLocationY;
    }

    public String getInteractiveImageType() {
        return interactiveImageType;
    }

    public void setInteractiveImageType(String interactiveImageType) {
        this.interactiveImageType = interactiveImageType;
    }

}
