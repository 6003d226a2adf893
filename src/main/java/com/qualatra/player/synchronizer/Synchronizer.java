/*
 * Pulls a device's configuration and ad catalog from a remote service, downloads each ad's media
 * into a local folder tree, and saves the assembled Player as the new configuration. synchronize()
 * is the entry point: it asks hasChanges() whether the server data is newer, fetches DeviceInfo,
 * and runs processAd over the top-level ads and then each region's ads, expanding "container"
 * playlists recursively. Each ad passes through downloadAd and downloadFile, which keeps a JSON
 * descriptor per folder so unchanged files are not fetched again. playerPrefix is shared state set
 * per region before that region's ads are processed, so file paths depend on call order. Listeners
 * receive onBegin, onDownload, onComplete, onFatalError and onFinish events synchronously on the
 * calling thread.
 */
package com.qualatra.player.synchronizer;

import com.qualatra.player.model.inner.Ad;
import com.qualatra.player.model.inner.Ambient;
import com.qualatra.player.model.inner.Component;
import com.qualatra.player.model.inner.DownloadState;
import com.qualatra.player.model.inner.Player;
import com.qualatra.player.model.inner.Playlist;
import com.qualatra.player.model.inner.Presentation;
import com.qualatra.player.model.inner.Resource;
import com.qualatra.player.model.integration.AdTo;
import com.qualatra.player.model.integration.AmbientTo;
import com.qualatra.player.model.integration.AudioVotedContainer;
import com.qualatra.player.model.integration.DeviceInfo;
import com.qualatra.player.model.integration.FileDownloadInfo;
import com.qualatra.player.model.integration.PresentationTo;
import com.qualatra.player.model.integration.RegionTo;
import com.qualatra.player.model.integration.ResourceTo;
import com.qualatra.player.model.integration.StateTo;
import com.qualatra.player.model.integration.UpdateInfo;
import com.qualatra.player.model.svc.ConfigurationSvc;
import com.qualatra.player.model.svc.ServiceFacade;
import com.qualatra.player.model.util.ConvertUtil;
import com.qualatra.player.util.FileUtil;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;

/**
 * One shared instance is created lazily by the three-argument getInstance; later calls to it
 * ignore their arguments and return that first instance.
 */
public class Synchronizer {
    
    private static Synchronizer instance;
    
    /**
     * Shared parser used only to read the info.json descriptors written after each completed
     * download.
     */
    private static final Gson gson = new Gson();

    /** Lista de listeners para notificar la sincronizacion*/
    private List<SynchronizerOnEventListener> listeners;

    /** Carpeta donde se guardan los archivos*/
    private final String adsFolder;

    /** Instancia de acceso a servicos. */
    private ServiceFacade serviceFacade;

    /** Instancia de acceso a servicios de administración de la configuración.*/
    private final ConfigurationSvc configurationSvc;

    /** Estado de sincronización. */
    private State state;
    /**
     * Empty for top-level ads and set to "<regionId>/" while a region's ads are processed;
     * getAdFolderPath inserts it between adsFolder and the ad id, so the same ad in two regions is
     * stored in two folders.
     */
    private String playerPrefix = "";
    /**
     * Raised by one on each failed synchronization while it is below 10.
     */
    private int errorCounts = 0;
    /**
     * Raised once per locally played web page, so saved pages are named "1.html", "2.html" and so
     * on for the lifetime of this instance, not restarting per run.
     */
    private int pageCounter = 0;

    private final Map<AdTo, FileDownloadInfo> downloadInfos = new HashMap();
    
    /**
     * When true, the next synchronize() rebuilds the player even if hasChanges() reports nothing
     * new; it is cleared as soon as that run starts.
     */
    private Boolean forceNextSynchronization = false;
    
    public static AudioVotedContainer VOTED_PLAYLIST;

    /**
     * A new synchronizer starts in WAITING with an empty prefix; getInstance is the normal way to
     * obtain one.
     */
    protected Synchronizer(String adsFolder, ServiceFacade serviceFacade, ConfigurationSvc configurationSvc) {
        this.adsFolder = adsFolder;
        this.serviceFacade = serviceFacade;
        this.configurationSvc = configurationSvc;
        state = State.WAITING;
        playerPrefix = "";
    }
    
    /**
     * Example: adsFolder "/data/ads/", playerPrefix "7/" and ad id 42 give "/data/ads/7/42/"; with
     * an empty prefix the same ad maps to "/data/ads/42/".
     */
    private String getAdFolderPath(AdTo anuncio) {
        return adsFolder + playerPrefix + anuncio.getId() + "/";
    }

    /**
     * Appends the region's states to the component; the caller clears the component's list first
     * so a reused component does not accumulate old states.
     */
    private void fillStates(Component component, RegionTo region) {
        if(region.getStates()!=null) {
            for(StateTo prevState:region.getStates()) {
                component.getStates().add(convertToState(prevState));
            }
        }
    }
    
    /**
     * A null ambient list from the server leaves the player's ambients untouched.
     */
    private void fillAmbients(Player p, DeviceInfo d) {
        if(d.getAmbients()!=null) {
            for(AmbientTo ambient:d.getAmbients()) {
                p.getAmbients().add(convertToAmbient(ambient));
            }
        }
    }
    
    /**
     * Same copying as the region overload but for device-level states; a null list adds nothing.
     */
    private void fillStates(Player p, DeviceInfo d) {
        if(d.getStates()!=null) {
            for(StateTo prevState:d.getStates()) {
                p.getStates().add(convertToState(prevState));
            }
        }
    }

    /**
     * Copies only the start date, end date and state value into a new model object.
     */
    private com.qualatra.player.model.inner.State convertToState(StateTo prevState) {
        com.qualatra.player.model.inner.State toState = new com.qualatra.player.model.inner.State();
        toState.setEndDate(prevState.getEndDate());
        toState.setStartDate(prevState.getStartDate());
        toState.setState(prevState.getState());
        return toState;
    }
    
    private Ambient convertToAmbient(AmbientTo origin) {
        Ambient a = new Ambient();
        a.setBoolFunction(origin.getBoolFunction());
        a.setName(origin.getName());
        a.setCrons(origin.getCrons());
        return a;
    }

    /**
     * Copies only id, name and crons; the playlist's ads are converted and downloaded separately
     * by processAd.
     */
    private Playlist convertPartToPlaylist(DeviceInfo container) {
        Playlist playlist = new Playlist();
        playlist.setId(container.getId());
        playlist.setName(container.getName());
        playlist.setCrons(container.getCrons());
        return playlist;
    }

    /**
     * Not synchronized, so only the first caller's folder, facade and configuration service are
     * used.
     */
    public static Synchronizer getInstance(String adsFolder, ServiceFacade serviceFacade, ConfigurationSvc configurationSvc) {
        if (instance == null) instance = new Synchronizer(adsFolder, serviceFacade, configurationSvc);
        return instance;
    }

    /**
     * Sends onFinish with the run's start time; every path out of synchronize ends by calling
     * this.
     */
    public void callSynchronizerFinish(Date s) {
        SynchronizerEvent se = new SynchronizerEvent(SynchronizerEvent.SynchronizerEventType.onFinish, this, s);
        callListeners(se);
    }

    /** Realiza la sincronización de anuncios con el servidor. */
    public void synchronize() {
        // Locks on this instance so two synchronize calls cannot run at once; getListeners locks
        // the same monitor, which the holding thread may reenter.
        synchronized (this) {
            // The start time is passed to every event of this run so listeners can tell runs
            // apart.
            Date s = new Date();
            SynchronizerEvent se;
            DeviceInfo deviceInfo;
            List<AdTo> ads;
            List<AdTo> adsForNoVideo;
            try {
                // Without a device code the server is never contacted; listeners still get
                // onFinish.
                if (configurationSvc.getDeviceCode() == null) {
                    state = State.WAITING;
                    callSynchronizerFinish(s);
                    return;
                }
                // hasChanges() is evaluated first even when a run is forced, so the update-info
                // request, and any restart it triggers, happens on every call that has a device
                // code.
                if (hasChanges() || forceNextSynchronization) {
                    // Turns off HTTP keep-alive for URL connections in the whole JVM before the
                    // downloads begin.
                    System.setProperty("http.keepAlive", "false");

                    // Reset so top-level ads are stored directly under adsFolder rather than under
                    // the last region processed in a previous run.
                    playerPrefix = "";
                    forceNextSynchronization = false;
                    state = State.SYNCHRONIZING;

                    deviceInfo = getDeviceInfo();
                    ads = deviceInfo.getAds();
                    adsForNoVideo = deviceInfo.getAdsForNoVideo();
                    // A fresh Player is built each run; the previous configuration is replaced
                    // only after every step below succeeds.
                    Player p = new Player();
                    // With neither ads nor regions the run ends in WAITING without onBegin and
                    // without replacing the saved player.
                    if ((ads == null || ads.isEmpty())
                                    && (deviceInfo.getRegions() == null || deviceInfo.getRegions().isEmpty())) {
                        state = State.WAITING;
                        callSynchronizerFinish(s);
                        return;
                    }
                    p.getAds().clear();
                    p.getStates().clear();
                    p.getPlaylists().clear();
                    p.getAmbients().clear();
                    serviceFacade.addLog("INICIANDO PROCESO DE SINCRONIZACION");
                    callListeners(new SynchronizerEvent(SynchronizerEvent.SynchronizerEventType.onBegin, this, s));
                    int i = 0;
                    // A null ad list is treated as empty; i is the 1-based position used only in
                    // log lines such as "(3/10)".
                    for (AdTo a : (ads != null ? ads : new ArrayList<AdTo>())) {
                        i++;
                        processAd(a, p, i, (ads != null ? ads.size() : 0));
                    }

                    //Anuncios para cuando no hay video
                    p.setAdsForNoVideo(new ArrayList());
                    // No-video ads are only converted; none of their files are downloaded here.
                    if (adsForNoVideo != null) {
                        for (AdTo ad : adsForNoVideo) {
                            p.getAdsForNoVideo().add(ConvertUtil.convert(ad));
                        }
                    }
                    p.setCrons(deviceInfo.getCrons());
                    p.setJukeboxSchedule(deviceInfo.getJukeboxSchedule());
                    p.setParentalSchedule(deviceInfo.getParentalSchedule());
                    p.setComponents(new ArrayList<>());
                    p.setX(deviceInfo.getX());
                    p.setY(deviceInfo.getY());
                    p.setSpeaker(deviceInfo.getSpeaker());
                    p.setRestartsEveryDay(deviceInfo.getRestartsEveryDay());
                    p.setWidth(deviceInfo.getWidth());
                    p.setHeight(deviceInfo.getHeight());
                    p.setInteractive(deviceInfo.getInteractive());
                    p.setTouchAction(deviceInfo.getTouchAction());
                    p.setInteractivePage(deviceInfo.getInteractivePage());
                    p.setPlayImmediatelyVotedSong(deviceInfo.getPlayImmediatelyVotedSong());
                    p.setAdjustVolume(deviceInfo.getAdjustVolume());
                    p.setStretchToFill(deviceInfo.getStretchToFill());
                    p.setFillScreen(deviceInfo.getFillScreen());
                    p.setScreenshotIntervalDuration(deviceInfo.getScreenshotIntervalDuration());
                    p.setAlwaysOnTop(deviceInfo.getAlwaysOnTop());
                    p.setReportsStats(deviceInfo.getReportsStats());
                    p.setShowPublicAccessCode(deviceInfo.getShowPublicAccessCode());
                    p.setVolume(deviceInfo.getVolume());
                    p.setSystemVolume(deviceInfo.getSystemVolume());
                    p.setInteractiveImageLocationX(deviceInfo.getInteractiveImageLocationX());
                    p.setInteractiveImageLocationY(deviceInfo.getInteractiveImageLocationY());
                    p.setInteractiveImageType(deviceInfo.getInteractiveImageType());
                    // The interactive image goes to adsFolder + "interactive/" and, as a first
                    // download, is saved as "1.bin"; the throwaway Ad only supplies a title and
                    // progress holder for logging.
                    if (deviceInfo.getInteractive() && deviceInfo.getInteractiveImageURL() != null && !deviceInfo.getInteractiveImageURL().isEmpty()) {
                        Ad a = new Ad();
                        a.setTitle("Imagne interactiva");
                        FileDownloadInfo r = downloadFile(new URL(deviceInfo.getInteractiveImageURL()), adsFolder + "interactive/", false, "bin", a, null);
                        p.setInteractiveImageURL(r.getFilepath());
                    }
                    
                    fillAmbients(p, deviceInfo);
                    fillStates(p, deviceInfo);

                    // Each region becomes a Component whose ads are downloaded under its own
                    // prefix.
                    if (deviceInfo.getRegions() != null) {
                        for (RegionTo region : deviceInfo.getRegions()) {
                            // Must be set before processAd so that region's files land in
                            // adsFolder/<regionId>/<adId>/.
                            playerPrefix = region.getId() + "/";
                            // The components list was replaced with an empty one above, so this
                            // lookup only finds components added earlier in this same loop.
                            Component comp = p.findComponentById(region.getId());
                            if (comp == null) {
                                comp = new Component();
                            }
                            comp.setWidth(region.getWidth());
                            comp.setHeight(region.getHeight());
                            comp.setX(region.getX());
                            comp.setY(region.getY());
                            comp.setZ(region.getZ());
                            comp.setId(region.getId());
                            comp.setSpeaker(region.getSpeaker());
                            comp.setInversePause(region.getInversePause());
                            comp.setShowType(region.getShowType());
                            comp.setSynchronizeReproduction(region.getSynchronizeReproduction());
                            List<AdTo> regionAds = region.getAds();
                            // Clears ads and states before refilling so a component found by id is
                            // rebuilt from this region's data.
                            comp.getAds().clear();
                            comp.getStates().clear();
                            fillStates(comp, region);
                            Logger.getLogger(Synchronizer.class.getSimpleName()).log(Level.INFO, "Procesando region: {0}", region.getId());
                            // The counter restarts per region so log positions read "(1/n)" for
                            // each region.
                            i = 0;
                            for (AdTo a : (regionAds != null ? regionAds : new ArrayList<AdTo>())) {
                                i++;
                                processAd(a, comp, i, (regionAds != null ? regionAds.size() : 0));
                            }
                            p.getComponents().add(comp);
                        }
                    }
                    // Reached only when every download succeeded; any exception skips
                    // setAnunciante, so the device keeps its previous player.
                    state = State.SYNCHRONIZED;
                    //Se marca que ya se sincronizo.
                    configurationSvc.setAnunciante(p);

                    // Records the successful sync with the service, which the next hasChanges()
                    // compares against.
                    serviceFacade.markSync();
                    serviceFacade.addLog("DISPOSITIVO SINCRONIZADO");
                    
                    // Mandar los eventos de terminado los synchronizers
                    se = new SynchronizerEvent(SynchronizerEvent.SynchronizerEventType.onComplete, this, s);
                    Logger.getLogger(Synchronizer.class.getSimpleName()).log(Level.INFO, "Llamando sincronizadores");
                    // onComplete is sent before onFinish, and it is the only event during which
                    // the state reads SYNCHRONIZED.
                    callListeners(se);
                }
            } catch (Throwable ex) {
                // Any Throwable from fetching, converting or downloading ends up here; the full
                // stack trace is flattened into the log message.
                try {
                    state = State.ERROR;
                    ex.printStackTrace();
                    String trace = "";
                    for (StackTraceElement stackTraceElement :  ex.getStackTrace()) {
                        trace += stackTraceElement.toString() + "\n";
                    }
                    serviceFacade.addLog("ERROR AL SINCRONIZAR: " + ex.getMessage() + ". \n" + trace);
                    
                    // Cualquier excepción no controlada, mandar evento de error fatal.
                    se = new SynchronizerEvent(
                            SynchronizerEvent.SynchronizerEventType.onFatalError,
                            this,
                            s
                    );
                    callListeners(se);
                    
                    // Below 10 the counter grows by one per failure; at 10 it stays there.
                    if (errorCounts >= 10)
                        state = State.WAITING;
                    else {
                        errorCounts++;
                        state = State.ERROR;
                    }
                } finally {
                    // The state set above is overwritten here, so listeners see ERROR only while
                    // handling onFatalError; the return inside finally also discards any exception
                    // thrown from the catch block.
                    state = State.WAITING;
                    callSynchronizerFinish(s);
                    return;
                }
            }
            // A run with no changes or a successful run both end in WAITING followed by onFinish.
            state = State.WAITING;
            callSynchronizerFinish(s);
        }
    }

    /**
     * Compares elapsed times on each clock so an offset between device and server clocks does not
     * matter. Example: server lastUpdate 10:00:00 and systemDate 10:05:00 give serverDiff 5
     * minutes; if the player last updated 20 minutes ago, 20 > 5 means its copy predates the
     * server change and the result is true; 2 minutes ago gives false.
     */
    protected boolean hasChanges() {
        try {
            // A player that was never updated always synchronizes.
            if (configurationSvc.getLastUpdated() == null) {
                return true;
            }
            // Both server dates must use this day/month/year format with 24-hour time.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            //Obtener fecha del servidor
            UpdateInfo res = serviceFacade.getDeviceUpdateInfo();
            
            // No update info from the server is treated as no change.
            if(res == null) {
                return false;
            }
            
            // Verificar el flag de restart para reiniciar el player.
            if (res.getRestartPlayer())
                configurationSvc.restart();
            
            // An unparseable date throws ParseException and is handled below.
            Date lastUpdated = sdf.parse(res.getLastUpdate());
            
            if (lastUpdated == null) lastUpdated = new Date();
            long serverDiff = sdf.parse(res.getSystemDate()).getTime() - lastUpdated.getTime();
            long myPlayerDiff = new Date().getTime() - configurationSvc.getLastUpdated().getTime();
            if (myPlayerDiff > serverDiff) {
                return true;
            }
        } catch (ParseException e) {
            // Unreadable server dates count as a change, so the player resynchronizes rather than
            // risk keeping stale data.
            Logger.getLogger(Synchronizer.class.getName()).log(Level.SEVERE, null, e);
            return true;
        } catch (NullPointerException ex) {
        }
        // Reached when the player is up to date, or when a NullPointerException was raised by a
        // missing field in the update info.
        return false;
    }

    /**
     * A "container" ad is a playlist reference: its link is fetched as a DeviceInfo, registered on
     * the region as a Playlist, and its ads are processed recursively into the same region, so
     * nested containers expand to any depth. Other ads are converted and downloaded directly; i
     * and size only feed the log.
     */
    protected void processAd(AdTo a, Component region, int i, int size) throws IOException {
        Logger.getLogger(
            Synchronizer.class.getSimpleName()).log(
                Level.INFO, "Procesando anuncio: {0}({1}/{2})",
                new Object[]{(a.getTitle() != null ? a.getTitle() : "Sin titulo"), i, size}
        );
        if ("container".equals(a.getType())) { //playlist
            serviceFacade.addLog("DESCARGANDO PLAYLIST::: " + a.getLink());
            DeviceInfo deviceInfo = serviceFacade.getAdsByPublication(a.getLink());
            serviceFacade.addLog("PLAYLIST DESCARGADO::: " + deviceInfo.getName());
            
            Playlist container = convertPartToPlaylist(deviceInfo);
            region.getPlaylists().add(container);
            
            int k = 0;
            // Each child ad gets the playlist appended to its containers before it is processed,
            // and k restarts at 1 for this playlist's log positions.
            for (AdTo ann : deviceInfo.getAds()) {
                ann.getContainers().add(container);
                k++;
                processAd(ann, region, k, deviceInfo.getAds().size());
            }
            List<AdTo> adsForNoVideo = deviceInfo.getAdsForNoVideo();
            if(adsForNoVideo!=null){
                List<Ad> adModelsForNoVideo = new ArrayList();
                for(AdTo ad: adsForNoVideo){
                    adModelsForNoVideo.add(ConvertUtil.convert(ad));
                }
                // The playlist's no-video ads are stored by playlist id and are only converted,
                // not downloaded.
                region.getPlaylistAdsForNoVideo().put(container.getId(), adModelsForNoVideo);
            }
        } else {
            processAd(a, region);
        }
    }

    /**
     * The ad is added to the region before its files are downloaded, then filled in place by the
     * overload below.
     */
    protected Ad processAd(AdTo a, Component region) throws IOException{
        Ad ad = ConvertUtil.convert(a);
        region.getAds().add(ad);
        return processAd(a, ad);
    }

    /**
     * Starts from an empty presentation list so downloadAd adds exactly one Presentation per
     * server presentation.
     */
    protected Ad processAd(AdTo a, Ad ad) throws IOException{
        ad.setPresentations(new ArrayList<>());
        downloadAd(a, ad);
        return ad;
    }

    /**
     * Returns the descriptor of the local copy of url inside folder, downloading only when needed.
     * The cache is keyed first on URL: if the stored descriptor has the same URL it is returned
     * without any network call. Otherwise ETag and length decide. Each new download increments the
     * version, so the first fetch is "1.<ext>" and a changed ETag later gives "2.<ext>", unless
     * prefName fixes the name.
     */
    private FileDownloadInfo downloadFile(URL url, String folder, boolean force, String prefExtension, Ad anuncio, String prefName) throws IOException {
        URLConnection conn = null;
        FileDownloadInfo info, oldinfo = null;
        String infoFilepath;

        // Requires at least 50 MiB (52,428,800 bytes) free before each file, not just once per
        // run.
        if (configurationSvc.getFreeSpace() < (1024 * 1024 * 50)) { //50Mb
            throw new IOException("ERROR [NO_SPACE]::ESPACIO INSUFICIENTE PARA COMPLETAR LA SINCRONIZACION");
        }
        // prefName must resolve inside folder after canonicalization, so a name such as
        // "../x.html" is rejected before anything is written.
        if (prefName != null && !isInsideFolder(new File(folder), new File(folder, prefName))) {
            throw new IOException("Nombre de archivo no válido: " + prefName);
        }
        new File(folder).mkdirs();
        /** Obtenemos los datos del archivo local. */
        infoFilepath = folder + (prefName != null ? prefName + "-info.json" : "info.json");
        // Named files get their own "<prefName>-info.json" so several of them can share one
        // folder, as the web page resources do.
        File infoFile = new File(infoFilepath);
        if (infoFile.exists()) {
            try (FileReader fr = new FileReader(infoFile)) {
                oldinfo = gson.fromJson(fr, FileDownloadInfo.class);
            } catch (Throwable ex) {
                oldinfo = null;
            }
            // A descriptor that cannot be read is treated as absent and the file is checked again
            // over the network.
            if (oldinfo != null && (oldinfo.getUrl() != null && oldinfo.getUrl().equals(url.toString()))) {
                return oldinfo;
            }
        } else {
            oldinfo = null;
        }
        boolean needDownload = false;
        // The connection is cast to HttpURLConnection below, so only http and https URLs work
        // here; only a connect timeout of 60 seconds is set.
        conn = url.openConnection();
        conn.setConnectTimeout(60000);
        try {
            // Reading the length header sends the request; a missing or unparseable length gives
            // 0.
            int fileLength = getFileSize((HttpURLConnection) conn);
            info = new FileDownloadInfo();
            String etag = conn.getHeaderField("ETag");
            String contentType = conn.getContentType();
            // Text, HTML or XML content means a proxy or error page was returned instead of media,
            // so the download stops before touching the disk.
            if (contentType == null || (contentType.equalsIgnoreCase("text/plain") || contentType.equalsIgnoreCase("text/html") || contentType.contains("xml"))) {
                throw new IOException("Ha ocurrido un error de comunicación verifique que no exista un firewall de por medio, los archivos de imágenes y videos están siendo bajados como textos");
            }
            info.setEtag(etag);
            info.setLength(Integer.toString(fileLength));
            info.setVersion(0);
            info.setFilepath(folder);
            info.setUrl(url.toString());
            // Download when forced, when there is no usable previous descriptor, or when the ETag
            // or length changed. Example: old ETag "abc", length "1048576", and the same values
            // now mean no download.
            if (force || oldinfo == null || oldinfo.getEtag() == null || oldinfo.getLength() == null || !oldinfo.getEtag().equalsIgnoreCase(etag) || !oldinfo.getLength().equalsIgnoreCase(String.valueOf(fileLength))) {
                needDownload = true;
                if (oldinfo == null) {
                    info.setVersion(0);
                } else {
                    info.setVersion(oldinfo.getVersion());
                }
                // The status code is only checked when a download will happen; anything but 200
                // aborts.
                int respCode = ((HttpURLConnection) conn).getResponseCode();
                if (respCode != HttpURLConnection.HTTP_OK) {
                    throw new IOException("Ha ocurrido un error de comunicación verifique que no exista un firewall de por medio, se obtuvo un código de status: " + respCode + "");
                }
            }
            // Reusing the old file: its descriptor gains the new URL if it had none, so the next
            // call can return early without any network request.
            if (!needDownload) {
                if (oldinfo.getUrl() == null) {
                    oldinfo.setUrl(url.toString());
                    FileUtil.saveJson(oldinfo, infoFilepath);
                }
                return oldinfo;
            }
            // The version always rises on a real download, which gives the new file a name
            // different from the old one.
            info.setVersion(info.getVersion() + 1);
            info.setFilename((prefName == null ? info.getVersion() + "." + prefExtension : prefName));
            info.setFilepath((folder) + info.getFilename());
            File file = new File(info.getFilepath());
            try (InputStream input = new BufferedInputStream(conn.getInputStream()); OutputStream output = new FileOutputStream(file)) {
                serviceFacade.addLog("INICIANDO DESCARGA DEL ANUNCIO: " + anuncio.getTitle());
                byte data[] = new byte[8192];
                long total = 0;
                int count, errSeg = 0;
                int logProgress = 0;
                // Reads 8 KiB at a time; every 500th read it logs the percentage, stores it on the
                // ad and sends onDownload.
                while ((count = input.read(data)) != -1) {
                    if (++logProgress % 500 == 0) {                        
                        double percent = total * 100.0 / fileLength;
                        anuncio.setReproductionPercent(percent);
                        serviceFacade.addLog("% DESCARGA: " + anuncio.getReproductionPercent());
                        Logger.getLogger(Synchronizer.class.getName()).log(Level.INFO, "DESCARGANDO: {0} | % {1}", new Object[]{anuncio.getTitle(), percent});
                        callListeners(new SynchronizerEvent(SynchronizerEvent.SynchronizerEventType.onDownload, this, null));
                    }
                    // One hundred consecutive reads of zero bytes mark the ad as ERROR and abort;
                    // any non-empty read resets the run.
                    if (errSeg >= 100) {
                        anuncio.setDownloadState(DownloadState.ERROR);
                        throw new IOException("Ha ocurrido un error al descargar archivo");
                    } else {
                        if (count == 0) {
                            errSeg++;
                            continue;
                        }
                        errSeg = 0;
                    }
                    total += count;
                    output.write(data, 0, count);
                }
                // A stream that ends early fails the download; with an unknown length of 0 this
                // check always passes.
                if (total < fileLength) {
                    anuncio.setDownloadState(DownloadState.ERROR);
                    throw new IOException("No se pudo descargar el archivo completamente, se reintentará en la siguiente sincronización.");
                }
                output.flush();
            }
            serviceFacade.addLog("FINALIZANDO DESCARGA DEL ANUNCIO: " + anuncio.getTitle());
            // The descriptor is written only after the file is complete, so a failed download
            // leaves it pointing at the previous file and version.
            FileUtil.saveJson(info, infoFilepath);
            return info;
        } finally {
            ((HttpURLConnection) conn).disconnect();
        }
    }

    /**
     * Media is laid out as <adFolder>/<type>/fv|tn|si/<presentationId>/, for example
     * "/data/ads/7/42/VIDEO/fv/3/" for a full view.
     */
    protected void downloadAd(AdTo a, Ad ad) throws IOException{
        Presentation presentation;
        FileDownloadInfo fileDownloadInfo;

        ad.setDownloadState(DownloadState.DOWNLOADING);
        ad.setEvent(a.getShowState());
        
        if (a.getPresentations() != null) {
            for (PresentationTo p : a.getPresentations()) {
                presentation = new Presentation();
                String folder = getAdFolderPath(a) + p.getType() + "/fv/" + p.getId() + "/";
                if (p.getFullview() != null && !p.getFullview().isEmpty()) {
                    fileDownloadInfo = downloadFile(new URL(p.getFullview()), folder, false, p.getExtension(), ad, null);
                    presentation.setFullview(fileDownloadInfo.getFilepath());
                }

                if (p.getThumbnail() != null && !p.getThumbnail().isEmpty()) {
                    String tnFolder = getAdFolderPath(a) + p.getType() + "/tn/" + p.getId() + "/";
                    FileDownloadInfo downloadInfo = downloadFile(new URL(p.getThumbnail()), tnFolder, false, p.getExtension(), ad, null);
                    presentation.setThumbnail(downloadInfo.getFilepath());
                }
                
                // The ad's song image is downloaded once per presentation, into each
                // presentation's own "si" folder.
                if(a.getSongImage()!= null && !a.getSongImage().isEmpty()) {
                    String imageFolder = getAdFolderPath(a) + p.getType() + "/si/" + p.getId() + "/";
                    FileDownloadInfo downloadInfo = downloadFile(new URL(a.getSongImage()), imageFolder, false, "jpg", ad, null);
                    presentation.setSongImage(downloadInfo.getFilepath());
                }
                
                presentation.setAnuncio(ad);
                presentation.setContinuo(true);
                presentation.setDescripcion(p.getDescription());
                // A missing duration defaults to 360.
                presentation.setDuracion(p.getDuration() == null ? 360 : p.getDuration());
                presentation.setEspecial(p.getSpecial());
                presentation.setId(p.getId());
                presentation.setPrincipal(p.getPrincipal());
                // The server type must match a Presentation.Tipo constant name exactly, or valueOf
                // throws and the whole synchronization fails.
                presentation.setTipo(Presentation.Tipo.valueOf(p.getType()));
                presentation.setTitulo(p.getTitle());
                ad.getPresentations().add(presentation);
            }
        }

        ad.setNoVideo(a.getNoVideo());
        ad.setIsExplicit(a.getIsExplicit());
        ad.setIsHot(a.getIsHot());
        // The ad becomes READY only after every presentation file above was obtained; an
        // IOException leaves it in DOWNLOADING or ERROR.
        ad.setReproductionPercent(100.0);
        ad.setDownloadState(DownloadState.READY);
        ad.setDuration(a.getDuration());
        ad.setMetadata(a.getMetadata());
        ad.setExternalPopularity(a.getExternalPopularity());
        ad.setExternalIsExplicit(a.getExternalIsExplicit());
        ad.setExternalIsHot(a.getExternalIsHot());
        ad.setExternalImageUrl(a.getExternalImageUrl());
        ad.setExternalAcousticness(a.getExternalAcousticness());
        ad.setExternalDanceability(a.getExternalDanceability());
        ad.setExternalEnergy(a.getExternalEnergy());
        ad.setExternalInstrumentalness(a.getExternalInstrumentalness());
        ad.setExternalKey(a.getExternalKey());
        ad.setExternalLiveness(a.getExternalLiveness());
        ad.setExternalLoudness(a.getExternalLoudness());
        ad.setExternalMode(a.getExternalMode());
        ad.setExternalTimeSignature(a.getExternalTimeSignature());
        ad.setExternalSpeechiness(a.getExternalSpeechiness());
        ad.setExternalTempo(a.getExternalTempo());
        ad.setExternalValence(a.getExternalValence());
        ad.setPlaylist(a.getPlaylist());
        ad.setDownloadPagePlayLocally(a.getDownloadPagePlayLocally());
        if(ad.getDownloadPagePlayLocally()){
            ad.setResources(new ArrayList());
            String webFolder = getAdFolderPath(a) + "web/";
            // Each page gets its own counter value, so it is saved as "<n>.html" inside the ad's
            // web folder.
            pageCounter++;
            serviceFacade.addLog("Descargando pagina web");
            // The link is replaced by the local path, so the player opens the saved copy instead
            // of the remote page.
            FileDownloadInfo webInfo = downloadFile(new URL(ad.getLink()), webFolder, false, "html", ad, pageCounter + ".html");
            ad.setLink(webInfo.getFilepath());
            // The page text is loaded so resource names inside it can be rewritten to local
            // relative paths.
            String text = FileUtils.readFileToString(new File(webInfo.getFilepath()),"UTF-8");
            for(ResourceTo r: a.getResources()){
                Resource res = null;
                String pageName = (!r.getName().contains("http")&&r.getName().contains(".")?r.getName():null);
                String extension = (pageName == null ? "bin" : pageName.split("[.]")[1]);
                String resourceFolder = (pageName == null ? webFolder + r.getId() + "/" : webFolder);
                String relativeFolder = (pageName == null ? r.getId() + "/" : "");
                // The resource id builds a path, so it must stay inside the web folder after
                // canonicalization.
                if (!isInsideFolder(new File(webFolder), new File(resourceFolder))) {
                    throw new IOException("Carpeta de recurso no válida: " + r.getId());
                }
                serviceFacade.addLog("descargando recurso: " + pageName);
                Logger.getLogger(Synchronizer.class.getSimpleName()).log(Level.INFO,"URL: " + r.getDownloadUrl());
                // Resources without an http download URL are skipped, and their names stay
                // unchanged in the page text.
                if (r.getDownloadUrl() != null && !r.getDownloadUrl().isEmpty() && r.getDownloadUrl().contains("http")) {
                    fileDownloadInfo = downloadFile(new URL(r.getDownloadUrl()), resourceFolder, false, extension, ad, pageName);
                    res = new Resource();
                    res.setName(r.getName());
                    res.setLocation(fileDownloadInfo.getFilepath());
                    res.setId(r.getId());
                    // String.replace rewrites every literal occurrence of the resource name in the
                    // page, not only the first.
                    text = text.replace(res.getName(),relativeFolder + fileDownloadInfo.getFilename());
                    ad.getResources().add(res);
                }                
            }
            serviceFacade.addLog("Actualizando archivo: " + webInfo.getFilepath());
            // The rewritten page overwrites the downloaded one; its info descriptor still refers
            // to the same path.
            FileUtils.writeStringToFile(new File(webInfo.getFilepath()), text, "UTF-8");
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. Adding the separator stops
     * a sibling such as "/a/web2" from counting as inside "/a/web".
     */
    private static boolean isInsideFolder(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
    }

    /**
     * Checks adsFolder plus the id without playerPrefix, so only top-level ad folders are seen.
     */
    protected boolean existsAd(AdTo a) {
        File adFile = new File(adsFolder + a.getId());
        return adFile.exists();
    }

    private DeviceInfo getDeviceInfo() {
        return serviceFacade.getDeviceInfo();
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    // Obtiene el tamaño del archivo a partir de las cabeceras de la respuesta
    private int getFileSize(HttpURLConnection httpConnection) {
        // Tries the headers "length", "content-length" and "Content-Length" in that order. A value
        // that is missing, not numeric or above Integer.MAX_VALUE gives 0, which turns off the
        // completeness check in downloadFile.
        String contentLength = httpConnection.getHeaderField("length");
        Integer cl = 0;
        if (contentLength == null || contentLength.isEmpty()) {
            contentLength = httpConnection.getHeaderField("content-length");
        }
        if (contentLength == null || contentLength.isEmpty()) {
            contentLength = httpConnection.getHeaderField("Content-Length");
        }
        if (contentLength != null && !contentLength.isEmpty()) {
            try {
                cl = Integer.parseInt(contentLength);
            } catch (Exception ex) {
            }
        }
        return cl;
    }

    public void addSynchronizerOnEventListener(SynchronizerOnEventListener soel) {
        getListeners().add(soel);
    }

    public void removeSynchronizerOnEventListener(SynchronizerOnEventListener soel) {
        getListeners().remove(soel);
    }

    /**
     * Listeners run synchronously in registration order; an exception from one stops the rest and,
     * during synchronize, is handled as a failed run.
     */
    public void callListeners(SynchronizerEvent synchronizerEvent) {
        Logger.getLogger(Synchronizer.class.getSimpleName()).log(Level.FINE, "Llamando: {0}", synchronizerEvent.getType());
        for (int k = 0; k < getListeners().size(); k++) {
            getListeners().get(k).onEvent(synchronizerEvent);
        }
    }

    /**
     * The list is created lazily under this instance's lock.
     */
    private synchronized List<SynchronizerOnEventListener> getListeners() {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        return listeners;
    }

    /**
     * Returns null until the three-argument getInstance or setInstance has been called.
     */
    public static Synchronizer getInstance() {
        return instance;
    }

    /**
     * Replaces the shared instance; later getInstance calls return this one regardless of their
     * arguments.
     */
    public static void setInstance(Synchronizer instance) {
        Synchronizer.instance = instance;
    }
    
    /**
     * Only sets the flag; the next synchronize() call performs the run.
     */
    public void forceNextSynchronization() {
        forceNextSynchronization = true;
    }

    public ServiceFacade getServiceFacade() {
        return serviceFacade;
    }

    /**
     * Replacing the facade changes which service later fetches, logs and markSync calls go to.
     */
    public void setServiceFacade(ServiceFacade serviceFacade) {
        this.serviceFacade = serviceFacade;
    }
    
    public static void main(String[] args) {
        
    }

    /**
     * synchronize moves from WAITING to SYNCHRONIZING, then to SYNCHRONIZED or ERROR, and always
     * back to WAITING before it returns.
     */
    public enum State {
        SYNCHRONIZING, WAITING, SYNCHRONIZED, ERROR
    }
}
