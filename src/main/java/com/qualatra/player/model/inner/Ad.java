/*
 * Holds one playable item (an ad or a song, with its presentations, commands, external audio
 * attributes and publication keys) and decides whether it may play now. meetConditions is the
 * gate: it consults hasTooManyReproductions, then playlist membership or else media presence,
 * network reachability, the Condition list, the player's current State and every Ambient script.
 * markReproduction records a play; it and hasTooManyReproductions share two static maps keyed by
 * player id and loop position, so the cap spans every Ad with the same key. Many getters replace a
 * null field with a default and store it.
 */
package com.qualatra.player.model.inner;

import com.qualatra.player.model.integration.Key;
import com.qualatra.player.model.util.InternetUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements Serializable, but player, tempKey and both static count maps are left out of the
 * serialized state.
 */
public class Ad implements Serializable {

    /**
     * @return the event
     */
    public String getEvent() {
        return event;
    }

    /**
     * @param event the event to set
     */
    public void setEvent(String event) {
        this.event = event;
    }

    

    String id;
    String thumbnail;
    /**
     * Not serialized, so a deserialized ad has no player until setPlayer is called; until then
     * reproduction keys begin with "null_" and meetConditions skips state and ambient lookups.
     */
    transient Component player;
    String link;
    List<Presentation> presentations;
    String qrurl;
    String title;
    String description;
    AdState adState;
    String positionInLoop;
    String startCommand;
    String completeCommand;
    String mrlOptions;
    String type;
    Integer duration;
    String metadata;
    String event;
    List<Playlist> containers;
    Long maxReproductionsByPeriod;
    String periodicity;
    private Boolean isExplicit;
    List<Condition> conditions;
    String observations;
    DownloadState downloadState = DownloadState.CREATED;
    Integer reproductionsNumber = 0;
    Double reproductionPercent = 0d;
    /**
     * Cached random fallback for getExternalKey; transient, so it is drawn again after
     * deserialization.
     */
    private transient Integer tempKey;
    /**
     * Play counts per key "<playerId>_<positionInLoop>" for the current period; static, so they
     * are shared by every Ad in the JVM and never serialized with an ad.
     */
    private static transient Map<String, Long> reproductionsByPeriod = null;
    /**
     * Period index at which each key's count was last restarted; compared with the current index
     * to detect that a new period began.
     */
    private static transient Map<String, Long> lastPeriod = null;
    /**
     * Indexed by the ordinal of Periodicity.valueOf(periodicity), so this array's order has to
     * follow the enum's constant order; an ordinal past the end throws inside the try and falls
     * back to period 0.
     */
    private static final long[] PERIOD_DURATIONS = {
        60000l, //minute
        300000l, //five minutes
        600000l, //ten minutes
        900000l, //fifteen minutes
        1800000l, //half an hour
        3600000l, //hour 60000 * 60 = 3600000
        86400000l, //day 3600000 * 24 = 86400000
        604800000l, //week 86400000 * 7 = 604800000
        2592000000l //month 86400000 * 30 = 2592000000
    };
    private Boolean noVideo;
    private Boolean isHot;
    String songImage;
    Double meanVolume;
    Integer externalPopularity;
    Boolean externalIsExplicit;
    Boolean externalIsHot;
    String externalImageUrl;
    Double externalAcousticness;
    Double externalDanceability;
    Double externalEnergy;
    Double externalInstrumentalness;
    Integer externalKey;
    Double externalLiveness;
    Double externalLoudness;
    Integer externalMode;
    Integer externalTimeSignature;
    Double externalValence;
    Double externalSpeechiness;
    Double externalTempo;

    String artist;
    String clientImage;
    Boolean downloadPagePlayLocally;
    
    
    Key publishable;
    Key publisher;
    Key publicationPublisher;
    Key publicationPublishable;
    String publicationKey;
    Key publicationInfo;
    String playlist;
    String publisherName;
    String publishableName;
    String publicationPublisherName;
    String publicationPublishableName;
    List<Resource> resources;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public Component getPlayer() {
        return player;
    }

    public void setPlayer(Component player) {
        this.player = player;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    
    public List<Presentation> getPresentations() {
        return presentations;
    }

    public void setPresentations(List<Presentation> presentations) {
        this.presentations = presentations;
    }

    public String getQrurl() {
        return qrurl;
    }

    public void setQrurl(String qrurl) {
        this.qrurl = qrurl;
    }

    /**
     * Stores "" on first read so the field stops being null; meetConditions calls startsWith on
     * this value.
     */
    public String getTitle() {
        if (title == null) {
            title = "";
        }
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long getMaxReproductionsByPeriod() {
        return maxReproductionsByPeriod;
    }

    public void setMaxReproductionsByPeriod(Long maxReproductionsByPeriod) {
        this.maxReproductionsByPeriod = maxReproductionsByPeriod;
    }

    public String getPeriodicity() {
        return periodicity;
    }

    public void setPeriodicity(String periodicity) {
        this.periodicity = periodicity;
    }

    /**
     * Created on first use; hasTooManyReproductions and markReproduction always reach the map
     * through this getter.
     */
    public static Map<String, Long> getReproductionsByPeriod() {
        if (reproductionsByPeriod == null) {
            reproductionsByPeriod = new HashMap<>();
        }
        return reproductionsByPeriod;
    }

    public static Map<String, Long> getLastPeriod() {
        if (lastPeriod == null) {
            lastPeriod = new HashMap<>();
        }
        return lastPeriod;
    }

    /**
     * Null reads as false and is stored; getNoVideo, getIsHot and getDownloadPagePlayLocally
     * follow the same rule.
     */
    public Boolean getIsExplicit() {
        if (isExplicit == null) {
            isExplicit = Boolean.FALSE;
        }
        return isExplicit;
    }

    public void setIsExplicit(Boolean isExplicit) {
        this.isExplicit = isExplicit;
    }

    /**
     * True only when a cap and a periodicity are set, a count exists for this player and loop
     * position, that count has reached the cap, and no period was recorded or the recorded one is
     * still current. Example: cap 3, count 3, recorded period 2; in period 2 the ad is blocked, in
     * period 3 it is allowed again although the map still holds 3, until markReproduction restarts
     * the count.
     */
    public boolean hasTooManyReproductions() {
        Long now = Calendar.getInstance().getTimeInMillis();
        // A null player yields the key "null_<position>" and a null position yields "<id>_null";
        // ads with the same player and position share one count.
        String playerReproductionKey = (getPlayer() == null ? null : getPlayer().getId()) + "_" + getPositionInLoop();
        Long actualPeriod;
        Long lastPeriodValue = getLastPeriod().get(playerReproductionKey);
        try {
            // now divided by the period length gives the index of the current window; with a 60000
            // ms period, now = 125000 gives 2. A null or unknown periodicity throws and is caught,
            // so all such calls share period 0.
            actualPeriod = now / PERIOD_DURATIONS[Periodicity.valueOf(this.periodicity).ordinal()];
        } catch (Throwable t) {
            actualPeriod = 0l;
        }

        return maxReproductionsByPeriod != null && periodicity != null && !periodicity.isEmpty()
                && // se tiene definido un periodo
                getReproductionsByPeriod().get(playerReproductionKey) != null
                && //se tiene la informacion de reproducciones registradas para la propaganda
                getReproductionsByPeriod().get(playerReproductionKey) >= getMaxReproductionsByPeriod()
                && //el numero de reproducciones almacenada para ese periodo a superado el maximo para el mismo
                (lastPeriodValue == null || actualPeriod.equals(lastPeriodValue));
    }

    /**
     * Counts a play on this instance and in the shared per-period map that hasTooManyReproductions
     * reads.
     */
    public void markReproduction() {
        // reproductionsNumber starts at 0 and is never reset here, so it totals plays across all
        // periods.
        setReproductionsNumber(getReproductionsNumber() + 1);
        String playerReproductionKey = (getPlayer() == null ? null : getPlayer().getId()) + "_" + getPositionInLoop();
        Long now = Calendar.getInstance().getTimeInMillis();
        Long actualPeriod, lastPeriodValue = getLastPeriod().get(playerReproductionKey);
        Long previousCount = 0l;
        try {
            actualPeriod = now / PERIOD_DURATIONS[Periodicity.valueOf(periodicity).ordinal()];
        } catch (Throwable t) {
            actualPeriod = 0l;
        }
        // Also taken on the first play for a key, because the stored period is then null; the
        // count then restarts at 1. Example: recorded period 2 with count 3, a play in period 3
        // stores period 3 and count 1; a play still in period 2 turns 3 into 4.
        if (!actualPeriod.equals(lastPeriodValue)) {
            // a new period starts counting from zero
            getLastPeriod().put(playerReproductionKey, actualPeriod);
        } else if (getReproductionsByPeriod().get(playerReproductionKey) != null) {
            previousCount = getReproductionsByPeriod().get(playerReproductionKey);
        }
        getReproductionsByPeriod().put(playerReproductionKey, previousCount + 1l);

    }

    /**
     * Checks run in this order: play cap, playlist membership, media presence, network
     * reachability, Condition list, player state, ambients. Remote probes and ambient scripts run
     * only when the earlier checks have passed.
     */
    public boolean meetConditions(List<String> playlists) {
        if (hasTooManyReproductions()) {
            return false;
        }
        // For a non-MEDIA ad with a non-empty playlist filter, membership alone decides and
        // conditions, state and ambients are not consulted; MEDIA ads, or calls without a filter,
        // take the full path below.
        if ("MEDIA".equalsIgnoreCase(getType()) || playlists == null || playlists.isEmpty()) {
            // entra a las validaciones de las condiciones
        } else {
            if (isInPlaylists(playlists)) {
                return true;
            } else {
                return false;
            }
        }
        // Without a player both stay null: state matching is skipped and ambients are never
        // evaluated.
        Component component = getPlayer();
        State state = null;
        List<Ambient> ambients = null;
        if (component != null) {
            state = component.getActualState();
            ambients = component.getActualAmbients();
        }
        Presentation p = findVideoPresentacion();
        // Any non-null type other than MEDIA counts as having media; a MEDIA ad or one with a null
        // type needs a found presentation with a non-empty fullview.
        boolean hasMedia = (!"MEDIA".equalsIgnoreCase(type) && type != null) || (p != null && p.getFullview()!=null && !p.getFullview().isEmpty());
        if (!hasMedia) {
            observations = "Archivo no encontrado";
            return hasMedia;
        }

        boolean conditionsEvaluation = true;
        if (getTitle().startsWith("WEB_") || "WEB".equalsIgnoreCase(getType()) || "YOUTUBE".equalsIgnoreCase(getType())) {
            // A web-like ad passes when its link is reachable, or without network when its
            // presentation's fullview names an .mp3 file.
            conditionsEvaluation = InternetUtil.isInternetReachable(getLink()) || (p != null && (p.getFullview() != null && p.getFullview().contains(".mp3")));
            if (!conditionsEvaluation) {
                return false;
            }
        }
        if("TRAFFIC".equalsIgnoreCase(getType())){
            // TRAFFIC ads play only when this general internet probe succeeds, independent of
            // their own link.
            if(!InternetUtil.isInternetReachable("http://www.google.com")){
                return false;
            }
        }
        // A missing list becomes a stored empty list; with no conditions both flags stay true and
        // this stage passes.
        if (getConditions() == null) {
            setConditions(new ArrayList<Condition>());
        }
        // required conditions must all hold; optional ones need at least one to hold
        boolean requerida = true,acum=true,firstOptional=true;
        for (Condition condition : getConditions()) {
            if (condition.isRequired()) {
                // Because && short-circuits, meetCondition is not called on later required
                // conditions once one has failed; likewise || skips optional ones after one has
                // passed.
                requerida = requerida && condition.meetCondition();
            } else {
                // The first optional condition discards the initial true, so optional results are
                // ORed starting from false; with no optional conditions acum stays true. Example:
                // optionals false, true give true; false, false give false.
                acum = firstOptional?false:acum;
                acum = acum || condition.meetCondition();
            firstOptional=false;
            }
            // Each visited condition overwrites observations, so the last one's text remains
            // whether or not it held.
            observations = condition.getObservation(); 
        }
        conditionsEvaluation = requerida&&acum;
        boolean stateEvaluation = true;
        if (state != null) {
            // The player's state name must equal the ad's event ignoring case; an ad with no event
            // only matches a state whose name is empty.
            stateEvaluation = state.getState().equalsIgnoreCase(getEvent() == null ? "" : getEvent());
        }
        if (state == null && getEvent() != null && !getEvent().isEmpty()) {
            // An ad bound to an event never plays on a player that reports no state.
            return false;
        }
        boolean ambientEvaluation = true;
        // Ambients run only after conditions and state pass; every ambient script runs even after
        // one rejects, and any single rejection fails the ad.
        if (ambients != null && !ambients.isEmpty() && conditionsEvaluation && stateEvaluation) {
            for (Ambient ambient : ambients) {
                if (!ambient.evaluateAd(this)) {
                    ambientEvaluation = false;
                }
            }
        }
        return ambientEvaluation && conditionsEvaluation && stateEvaluation;
    }

    public boolean meetConditions() {
        return meetConditions(null);
    }

    public List<Condition> getConditions() {
        return conditions;
    }

    public void setConditions(List<Condition> conditions) {
        this.conditions = conditions;
    }

    /**
     * Null becomes CREATED and is stored, matching the field's initial value.
     */
    public DownloadState getDownloadState() {
        if (downloadState == null) {
            downloadState = DownloadState.CREATED;
        }
        return downloadState;
    }

    public void setDownloadState(DownloadState downloadState) {
        this.downloadState = downloadState;
    }

    public Integer getReproductionsNumber() {
        return reproductionsNumber;
    }

    public void setReproductionsNumber(Integer reproductionsNumber) {
        this.reproductionsNumber = reproductionsNumber;
    }

    public Double getReproductionPercent() {
        return reproductionPercent;
    }

    public void setReproductionPercent(Double reproductionPercent) {
        this.reproductionPercent = reproductionPercent;
    }

    /**
     * Reads the fields directly, so a null title prints as null rather than the "" getTitle would
     * give.
     */
    @Override
    public String toString() {
        return "(" + id + ", " + title + ")";
    }

    public void setPositionInLoop(String positionInLoop) {
        this.positionInLoop = positionInLoop;
    }

    public String getPositionInLoop() {
        return positionInLoop;
    }

    /**
     * Null becomes ACTIVE and is stored.
     */
    public AdState getAdState() {
        if (adState == null) {
            adState = AdState.ACTIVE;
        }
        return adState;
    }

    public void setAdState(AdState adState) {
        this.adState = adState;
    }

    public String getObservations() {
        return observations;
    }

    public void setObservations(String observations) {
        this.observations = observations;
    }

    /**
     * Returns the first presentation of type VIDEO, MUSIC, IMAGEN or WEB in list order, or null if
     * none; presentations has to be set before this runs.
     */
    public Presentation findVideoPresentacion() {
        for (Presentation presentation : presentations) {
            if (presentation.getTipo().equals(Presentation.Tipo.VIDEO) || presentation.getTipo().equals(Presentation.Tipo.MUSIC) || presentation.getTipo().equals(Presentation.Tipo.IMAGEN) || presentation.getTipo().equals(Presentation.Tipo.WEB)) {
                return presentation;
            }
        }
        return null;
    }

    public String getStartCommand() {
        return startCommand;
    }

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

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public String getMetadata() {
        return metadata;
    }

    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }

    /**
     * Lazily stores an empty list, so isInPlaylists and other callers never receive null.
     */
    public List<Playlist> getContainers() {
        if (containers == null) {
            containers = new ArrayList<>();
        }

        return containers;
    }

    public void setContainers(List<Playlist> containers) {
        this.containers = containers;
    }

    /**
     * True when any requested id equals any container id ignoring case; an empty request list or
     * no containers gives false.
     */
    private boolean isInPlaylists(List<String> playlists) {
        if (getContainers() != null && !getContainers().isEmpty()) {
            for (String playlist : playlists) {
                for (Playlist containerPlaylist : getContainers()) {
                    if (playlist.equalsIgnoreCase(containerPlaylist.getId()) && containerPlaylist != null && !containerPlaylist.getId().isEmpty()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public Boolean getNoVideo() {
        if (noVideo == null) {
            noVideo = Boolean.FALSE;
        }
        return noVideo;
    }

    public void setNoVideo(Boolean noVideo) {
        this.noVideo = noVideo;
    }

    public Boolean getIsHot() {
        if (isHot == null) {
            isHot = Boolean.FALSE;
        }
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

    public Double getMeanVolume() {
        return meanVolume;
    }

    public void setMeanVolume(Double meanVolume) {
        this.meanVolume = meanVolume;
    }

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
     * Falls back to a random integer 0 through 9 when no key is set, e.g. Math.random() of 0.73
     * gives 7.3, truncated to 7. The draw is cached in tempKey so repeated calls on one instance
     * agree, while a new or deserialized instance draws again.
     */
    public Integer getExternalKey() {
        Integer key = externalKey;
        if (externalKey == null) {
            if (tempKey == null) {
                Double pre = Math.random() * 10d;
                tempKey = pre.intValue();
            }
            key = tempKey;
        }
        return key;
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

    public String getPlaylist() {
        if (playlist == null) {
            // Null becomes the stored text "N/A".
            playlist = "N/A";
        }
        return playlist;
    }

    public void setPlaylist(String playlist) {
        this.playlist = playlist;
    }

    public Key getPublishable() {
        return publishable;
    }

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

    public void setPublicationKey(String publicationKey) {
        this.publicationKey = publicationKey;
    }

    public Key getPublicationInfo() {
        return publicationInfo;
    }

    public void setPublicationInfo(Key publicationInfo) {
        this.publicationInfo = publicationInfo;
    }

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

    public Boolean getDownloadPagePlayLocally() {
        if (downloadPagePlayLocally == null) {
            downloadPagePlayLocally = Boolean.FALSE;
        }
        return downloadPagePlayLocally;
    }

    public void setDownloadPagePlayLocally(Boolean downloadPagePlayLocally) {
        this.downloadPagePlayLocally = downloadPagePlayLocally;
    }

    public List<Resource> getResources() {
        return resources;
    }

    public void setResources(List<Resource> resources) {
        this.resources = resources;
    }

}
