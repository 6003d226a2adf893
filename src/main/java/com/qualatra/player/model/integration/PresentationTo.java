/*
 * Describes one presentation with text fields, a duration and two Boolean flags, all held as
 * nullable wrappers. Every setter returns this, so an instance can be filled in one chained
 * expression, and no getter checks or defaults its value.
 */
package com.qualatra.player.model.integration;

/**
 * Transfer object for a presentation.
 */
public final class PresentationTo {
    
    /**
     * Description of this Presentation.
     */
    private String description;
    /**
     * The duration of this presentation.
     */
    private Integer duration;
    /**
     * The extension of this Presentation.
     */
    private String extension;
    /**
     * Stored as a plain string next to thumbnail; nothing here checks its format or whether it is
     * empty.
     */
    private String fullview;
    /**
     * The Id for this Presentation.
     */
    private String id;
    /**
     * Both flags are Boolean objects, so an unset flag reads as null, and a caller testing it
     * directly in an if statement gets a NullPointerException from unboxing.
     */
    private Boolean principal;
    private Boolean special;
    /**
     * The Thumbnail of this Presentation.
     */
    private String thumbnail;
    /**
     * The title of this Presentation.
     */
    private String title;
    /**
     * The type of this Presentation.
     */
    private String type;

    public String getDescription() {
        return description;
    }
    
    public PresentationTo setDescription(String description) {
        this.description = description;
        return this;
    }
    
    public Integer getDuration() {
        return duration;
    }
    
    /**
     * No unit or range is enforced; zero, negative and null durations are all stored as given.
     */
    public PresentationTo setDuration(Integer duration) {
        this.duration = duration;
        return this;
    }
    
    public String getExtension() {
        return extension;
    }
    
    public PresentationTo setExtension(String extension) {
        this.extension = extension;
        return this;
    }
    
    public String getFullview() {
        return fullview;
    }
    
    public PresentationTo setFullview(String fullview) {
        this.fullview = fullview;
        return this;
    }
    
    public String getId() {
        return id;
    }
    
    /**
     * The id is a String and is not checked for uniqueness or emptiness.
     */
    public PresentationTo setId(String id) {
        this.id = id;
        return this;
    }
    
    public Boolean getPrincipal() {
        return principal;
    }
    
    public PresentationTo setPrincipal(Boolean principal) {
        this.principal = principal;
        return this;
    }
    
    public Boolean getSpecial() {
        return special;
    }
    
    public PresentationTo setSpecial(Boolean special) {
        this.special = special;
        return this;
    }
    
    public String getThumbnail() {
        return thumbnail;
    }
    
    public PresentationTo setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
        return this;
    }
    
    public String getTitle() {
        return title;
    }
    
    public PresentationTo setTitle(String title) {
        this.title = title;
        return this;
    }
    
    public String getType() {
        return type;
    }
    
    public PresentationTo setType(String type) {
        this.type = type;
        return this;
    }
    
}
