/*
 * Carries one playable item's data as a mutable set of nullable fields, with getters and setters
 * and no logic beyond storage. Only the setters declared from setAdType down to setVersion return
 * this for chaining; the others return void, so a chain must end at the first of those. Every
 * getter except getContainers returns the stored field as is, which is null when it was never set.
 * getContainers creates and keeps an empty list on its first call. Lists and Dates are kept by
 * reference, so a caller that changes one it passed in or got back also changes this object.
 */
package com.qualatra.player.model.integration;

import com.qualatra.player.model.inner.Playlist;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Declared final, so it cannot be subclassed. Every field is an object type, so any field can be
 * null, and nothing in the class checks one field against another.
 */
public final class AdTo {
    
    /**
     * Free-form string; nothing here checks its format or uniqueness.
     */
    private String id;
    
    /**
     * Separate from the type field further down; the two are set independently and nothing keeps
     * them in step.
     */
    private String adType;

    private String description;

    private String periodicity;

    /**
     * A String, distinct from the Integer loopPosition below; neither is derived from the other.
     */
    private String positionInLoop;

    /**
     * No unit is fixed by this class, and zero or negative values are stored unchanged.
     */
    private Integer duration;

    private Integer loopPosition;

    private Integer version;

    /**
     * A boxed Long, so null means unset and is distinct from zero.
     */
    private Long maxReproductionsByPeriod;

    private String link;

    private String showState;

    /**
     * java.util.Date is mutable and held by reference. Nothing checks that startDate comes before
     * endDate.
     */
    private Date startDate;

    private Date endDate;

    private String title;

    private String qrurl;

    private String thumbnail;

    private String extension;

    private String artist;

    private String clientImage;

    private String startCommand;

    private String completeCommand;

    private String mrlOptions;
    
    private Boolean downloadPagePlayLocally;

    /**
     * May be null; the setter stores the caller's list without copying it.
     */
    private List<ConditionTo> conditions;

    private List<PresentationTo> presentations;

    /**
     * Boolean wrapper: null is a third state besides true and false.
     */
    private Boolean noVideo;
    
    /**
     * Independent of externalIsExplicit below; neither field is read to fill the other.
     */
    private Boolean isExplicit;
    
    private String type;
    private String metadata;
    private Boolean downloaded;
    /**
     * The only field with a lazily created default; see getContainers.
     */
    private List<Playlist> containers;
    /**
     * Independent of externalIsHot; the class never reconciles the two.
     */
    private Boolean isHot;
    private String songImage;
    
    // External fields
    private Integer externalPopularity;
    private Boolean externalIsExplicit;
    private Boolean externalIsHot;
    private String externalImageUrl;
    
    // External analysis fields
    private Double externalAcousticness;
    private Double externalDanceability;
    private Double externalEnergy;
    private Double externalInstrumentalness;
    /**
     * Integer fields in this group are stored without range checks, like the Doubles around them.
     */
    private Integer externalKey;
    private Double externalLiveness;
    private Double externalLoudness;
    private Integer externalMode;
    private Integer externalTimeSignature;
    private Double externalSpeechiness;
    private Double externalTempo;
    private Double externalValence;        
    
    /**
     * A single String, unrelated in this class to the containers list of Playlist objects.
     */
    private String playlist;
    
    /**
     * The Key-typed fields and the matching *Name strings further down are set separately; no name
     * is derived from a key here.
     */
    private Key publishable;
    
    private Key publisher;
    
    private Key publicationPublisher;
    
    private Key publicationPublishable;
    
    /**
     * Unlike the neighbouring publication fields, this one is a String, not a Key.
     */
    private String publicationKey;
    
    private Key publicationInfo; 
    
    private String publisherName;
    
    private String publishableName; 
    
    private String publicationPublisherName;
    
    private String publicationPublishableName; 
    
    /**
     * Unlike containers, this list gets no default, so it stays null until set.
     */
    private List<ResourceTo> resources;

    /**
     * Returns the wrapper itself; unboxing it in a condition throws NullPointerException when the
     * field was never set.
     */
    public Boolean getNoVideo() {
        return noVideo;
    }

    /**
     * Returns void, unlike setAdType and the chainable setters after it.
     */
    public void setNoVideo(Boolean noVideo) {
        this.noVideo = noVideo;
    }

    public Boolean getIsExplicit() {
        return isExplicit;
    }

    public void setIsExplicit(Boolean isExplicit) {
        this.isExplicit = isExplicit;
    }

    public String getAdType() {
        return adType;
    }

    /**
     * Returns this so calls can be chained, e.g. new AdTo().setId("a").setTitle("t") leaves both
     * fields set on one object.
     */
    public AdTo setAdType(String adType) {
        this.adType = adType;
        return this;
    }

    public List<ConditionTo> getConditions() {
        return conditions;
    }

    /**
     * Stores the list reference as given; later additions to the caller's list show up here.
     */
    public AdTo setConditions(List<ConditionTo> conditions) {
        this.conditions = conditions;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public AdTo setDescription(String description) {
        this.description = description;
        return this;
    }

    public Integer getDuration() {
        return duration;
    }

    public AdTo setDuration(Integer duration) {
        this.duration = duration;
        return this;
    }

    public Date getEndDate() {
        return endDate;
    }

    /**
     * Keeps the caller's Date object, so mutating it afterwards changes this end date too.
     */
    public AdTo setEndDate(Date endDate) {
        this.endDate = endDate;
        return this;
    }

    public String getExtension() {
        return extension;
    }

    public AdTo setExtension(String extension) {
        this.extension = extension;
        return this;
    }

    public String getId() {
        return id;
    }

    public AdTo setId(String id) {
        this.id = id;
        return this;
    }

    public String getLink() {
        return link;
    }

    public AdTo setLink(String link) {
        this.link = link;
        return this;
    }

    public Integer getLoopPosition() {
        return loopPosition;
    }

    /**
     * Independent of setPositionInLoop; changing one leaves the other as it was.
     */
    public AdTo setLoopPosition(Integer loopPosition) {
        this.loopPosition = loopPosition;
        return this;
    }

    public Long getMaxReproductionsByPeriod() {
        return maxReproductionsByPeriod;
    }

    public AdTo setMaxReproductionsByPeriod(Long maxReproductionsByPeriod) {
        this.maxReproductionsByPeriod = maxReproductionsByPeriod;
        return this;
    }

    public String getPeriodicity() {
        return periodicity;
    }

    public AdTo setPeriodicity(String periodicity) {
        this.periodicity = periodicity;
        return this;
    }

    public String getPositionInLoop() {
        return positionInLoop;
    }

    public AdTo setPositionInLoop(String positionInLoop) {
        this.positionInLoop = positionInLoop;
        return this;
    }

    public List<PresentationTo> getPresentations() {
        return presentations;
    }

    /**
     * Stores the reference without copying, the same as setConditions.
     */
    public AdTo setPresentations(List<PresentationTo> presentations) {
        this.presentations = presentations;
        return this;
    }

    public String getQrurl() {
        return qrurl;
    }

    public AdTo setQrurl(String qrurl) {
        this.qrurl = qrurl;
        return this;
    }

    public String getShowState() {
        return showState;
    }

    public AdTo setShowState(String showState) {
        this.showState = showState;
        return this;
    }

    public Date getStartDate() {
        return startDate;
    }

    public AdTo setStartDate(Date startDate) {
        this.startDate = startDate;
        return this;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public AdTo setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public AdTo setTitle(String title) {
        this.title = title;
        return this;
    }

    public Integer getVersion() {
        return version;
    }

    /**
     * Last chainable setter; from setStartCommand on, setters return void.
     */
    public AdTo setVersion(Integer version) {
        this.version = version;
        return this;
    }
    
    public String getStartCommand() {
        return startCommand;
    }

    /**
     * Void setter, so it cannot appear in the middle of a chain.
     */
    public void setStartCommand(String startCommand) {
        this.startCommand = startCommand;
    }

    public String getCompleteCommand() {
        return completeCommand;
    }

    public void setCompleteCommand(String completeCommand) {
        this.completeCommand = completeCommand;
    }

    public String getMrlOptions() {
        return mrlOptions;
    }

    public void setMrlOptions(String mrlOptions) {
        this.mrlOptions = mrlOptions;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMetadata() {
        return metadata;
    }

    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }

    public Boolean getDownloaded() {
        return downloaded;
    }

    public void setDownloaded(Boolean downloaded) {
        this.downloaded = downloaded;
    }

    /**
     * When the field is null, stores a new empty ArrayList first, so the result is never null.
     * Callers can add to it directly, and later calls return that same list. After
     * setContainers(null), the next call makes a fresh empty list.
     */
    public List<Playlist> getContainers() {
        if (containers == null) {
            containers = new ArrayList<>();
        }
        return containers;
    }

    /**
     * Replaces the list by reference. Null is accepted and turns into an empty list on the next
     * read.
     */
    public void setContainers(List<Playlist> containers) {
        this.containers = containers;
    }

    public Boolean getIsHot() {
        return isHot;
    }

    public void setIsHot(Boolean isHot) {
        this.isHot = isHot;
    }

    public String getSongImage() {
        return songImage;
    }

    public void setSongImage(String songImage) {
        this.songImage = songImage;
    }

    /**
     * This getter and those after it return the stored value with no default, so each may return
     * null.
     */
    public Integer getExternalPopularity() {
        return externalPopularity;
    }

    public void setExternalPopularity(Integer externalPopularity) {
        this.externalPopularity = externalPopularity;
    }

    public Boolean getExternalIsExplicit() {
        return externalIsExplicit;
    }

    public void setExternalIsExplicit(Boolean externalIsExplicit) {
        this.externalIsExplicit = externalIsExplicit;
    }

    public Boolean getExternalIsHot() {
        return externalIsHot;
    }

    public void setExternalIsHot(Boolean externalIsHot) {
        this.externalIsHot = externalIsHot;
    }

    public String getExternalImageUrl() {
        return externalImageUrl;
    }

    public void setExternalImageUrl(String externalImageUrl) {
        this.externalImageUrl = externalImageUrl;
    }

    public Double getExternalAcousticness() {
        return externalAcousticness;
    }

    public void setExternalAcousticness(Double externalAcousticness) {
        this.externalAcousticness = externalAcousticness;
    }

    public Double getExternalDanceability() {
        return externalDanceability;
    }

    public void setExternalDanceability(Double externalDanceability) {
        this.externalDanceability = externalDanceability;
    }

    public Double getExternalEnergy() {
        return externalEnergy;
    }

    public void setExternalEnergy(Double externalEnergy) {
        this.externalEnergy = externalEnergy;
    }

    public Double getExternalInstrumentalness() {
        return externalInstrumentalness;
    }

    public void setExternalInstrumentalness(Double externalInstrumentalness) {
        this.externalInstrumentalness = externalInstrumentalness;
    }

    /**
     * Returned exactly as stored; no range is enforced.
     */
    public Integer getExternalKey() {
        return externalKey;
    }

    public void setExternalKey(Integer externalKey) {
        this.externalKey = externalKey;
    }

    public Double getExternalLiveness() {
        return externalLiveness;
    }

    public void setExternalLiveness(Double externalLiveness) {
        this.externalLiveness = externalLiveness;
    }

    public Double getExternalLoudness() {
        return externalLoudness;
    }

    public void setExternalLoudness(Double externalLoudness) {
        this.externalLoudness = externalLoudness;
    }

    public Integer getExternalMode() {
        return externalMode;
    }

    public void setExternalMode(Integer externalMode) {
        this.externalMode = externalMode;
    }

    public Integer getExternalTimeSignature() {
        return externalTimeSignature;
    }

    public void setExternalTimeSignature(Integer externalTimeSignature) {
        this.externalTimeSignature = externalTimeSignature;
    }

    public Double getExternalSpeechiness() {
        return externalSpeechiness;
    }

    public void setExternalSpeechiness(Double externalSpeechiness) {
        this.externalSpeechiness = externalSpeechiness;
    }

    public Double getExternalTempo() {
        return externalTempo;
    }

    public void setExternalTempo(Double externalTempo) {
        this.externalTempo = externalTempo;
    }

    public Double getExternalValence() {
        return externalValence;
    }

    public void setExternalValence(Double externalValence) {
        this.externalValence = externalValence;
    }

    /**
     * Returns the String field, not the containers list.
     */
    public String getPlaylist() {
        return playlist;
    }

    public void setPlaylist(String playlist) {
        this.playlist = playlist;
    }

    public Key getPublishable() {
        return publishable;
    }

    /**
     * Stores the Key as given; publishableName is left untouched.
     */
    public void setPublishable(Key publishable) {
        this.publishable = publishable;
    }

    public Key getPublisher() {
        return publisher;
    }

    public void setPublisher(Key publisher) {
        this.publisher = publisher;
    }

    public Key getPublicationPublisher() {
        return publicationPublisher;
    }

    public void setPublicationPublisher(Key publicationPublisher) {
        this.publicationPublisher = publicationPublisher;
    }

    public Key getPublicationPublishable() {
        return publicationPublishable;
    }

    public void setPublicationPublishable(Key publicationPublishable) {
        this.publicationPublishable = publicationPublishable;
    }

    public String getPublicationKey() {
        return publicationKey;
    }

    /**
     * Takes a String, unlike the Key-typed publication setters around it.
     */
    public void setPublicationKey(String publicationKey) {
        this.publicationKey = publicationKey;
    }

    public Key getPublicationInfo() {
        return publicationInfo;
    }

    public void setPublicationInfo(Key publicationInfo) {
        this.publicationInfo = publicationInfo;
    }

    /**
     * Not derived from getPublisher; it is null unless setPublisherName was called.
     */
    public String getPublisherName() {
        return publisherName;
    }

    public void setPublisherName(String publisherName) {
        this.publisherName = publisherName;
    }

    public String getPublishableName() {
        return publishableName;
    }

    public void setPublishableName(String publishableName) {
        this.publishableName = publishableName;
    }

    public String getPublicationPublisherName() {
        return publicationPublisherName;
    }

    public void setPublicationPublisherName(String publicationPublisherName) {
        this.publicationPublisherName = publicationPublisherName;
    }

    public String getPublicationPublishableName() {
        return publicationPublishableName;
    }

    public void setPublicationPublishableName(String publicationPublishableName) {
        this.publicationPublishableName = publicationPublishableName;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getClientImage() {
        return clientImage;
    }

    public void setClientImage(String clientImage) {
        this.clientImage = clientImage;
    }

    /**
     * Nullable wrapper with no default, unlike the lazily defaulted flags in other classes.
     */
    public Boolean getDownloadPagePlayLocally() {
        return downloadPagePlayLocally;
    }

    public void setDownloadPagePlayLocally(Boolean downloadPagePlayLocally) {
        this.downloadPagePlayLocally = downloadPagePlayLocally;
    }

    /**
     * Unlike getContainers, returns null when never set, so callers that iterate must check for
     * null first.
     */
    public List<ResourceTo> getResources() {
        return resources;
    }

    /**
     * Stores the caller's list by reference; null is allowed and is returned as null.
     */
    public void setResources(List<ResourceTo> resources) {
        this.resources = resources;
    }   
}
