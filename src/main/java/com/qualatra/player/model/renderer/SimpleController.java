/*
 * Drives ad playback for one component: nextAd advances the sample source, and play builds, loads
 * and tracks a renderer. That renderer's ON_READY event triggers rendering, and its ON_FINISH,
 * ON_SKIP or ON_ERROR events chain to the next ad. An ad played with a foreign listener becomes
 * forced: it detaches this controller from the previous renderer, and onEvent ignores events until
 * nextAd plays an ad with this controller as listener. Pause state is shared by pause, pauseTime,
 * continuePlay, nextAd and onEvent, and a timer thread resumes playback. A scheduled health check
 * leaves a halt, retries after inactivity and exits the process after a long silence on the main
 * component.
 */
package com.qualatra.player.model.renderer;

import com.qualatra.player.model.MultipleSampleSource;
import com.qualatra.player.model.inner.Ad;
import com.qualatra.player.model.inner.Component;
import com.qualatra.player.model.integration.PlayerState;
import com.qualatra.player.model.svc.ConfigurationSvc;
import com.qualatra.player.model.svc.StatStoreSvc;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Controller simple con el que se maneja que ninguno se salga de las
 * presentaciones
 *
 */
public class SimpleController implements RendererListener, Controller {

    private static final Logger LOGGER = Logger.getLogger(SimpleController.class.getSimpleName());
    /**
     * Ten mebibytes (10*1024*1024 = 10485760 bytes): the free-space threshold below which stats
     * are not reported and the main component sends a no-space notice.
     */
    private static final Long MB10 = 10 * 1024 * 1024L;
    /**
     * Static and public, so setFullscreenMode and setNormalscreenMode change it for every
     * controller instance, not just this one.
     */
    public static Boolean FULLSCREEN = true;
    private final MultipleSampleSource multipleSampleSource;
    private final ScheduledExecutorService exec;
    private Integer screenmode;
    private Component component;
    /**
     * onPause gates event handling and ad advancing; spaceNotified makes the no-space notice fire
     * once; onHalt records that playback stopped, so powerOff runs once and the health check can
     * power back on.
     */
    private Boolean onPause, spaceNotified = false, onHalt;
    /**
     * Set when the health check forces a nextAd and cleared only when a renderer reports ON_READY,
     * so the check retries at most once per successful start.
     */
    private Boolean healthCheckerRetry;
    private Renderer watermarkRenderer = null;
    /**
     * Default volume applied to each new renderer in play and kept in sync by setVolume.
     */
    private Integer volume = 100;
    /**
     * Renderer considered on screen; skip, finish and error events from any other renderer are
     * ignored.
     */
    private Renderer actualRenderer;
    private Renderer touchRenderer;
    /**
     * Timer thread from pauseTime that resumes playback; it is interrupted when playback resumes
     * early or when a new timed pause starts.
     */
    private Thread pauseThread;
    private RenderDelegate renderDelegate;
    /**
     * playDate marks the last start or observed activity and drives the health-check timeouts;
     * pausedDate feeds getPausedRemainingSeconds.
     */
    private Date pausedDate, playDate = new Date(), creationDate = new Date();
    private RendererFactory rendererFactory;
    private StatStoreSvc statStoreSvc;
    private ConfigurationSvc configurationSvc;
    /**
     * Selected playlist names, handed to the sample source at construction and to the player state
     * on every change.
     */
    private List<String> containers;
    /**
     * ad is refreshed from the active source on ON_READY; forcedAd is non-null while an ad with a
     * foreign listener plays, which makes onEvent ignore events.
     */
    private Ad ad, forcedAd;
    private Boolean firstTime = false;

    public SimpleController(RendererFactory rendererFactory, MultipleSampleSource multipleSampleSource, Component component,
            ConfigurationSvc configurationSvc, StatStoreSvc statStoreSvc, RenderDelegate renderDelegate) {
        // Order matters: the executor must exist before startHealthCheckThread schedules on it,
        // and the first check runs only after 300 seconds.
        this.rendererFactory = rendererFactory;
        this.multipleSampleSource = multipleSampleSource;
        this.containers = new ArrayList<>();
        this.multipleSampleSource.setSelectedPlaylists(containers);
        this.component = component;
        this.configurationSvc = configurationSvc;
        this.statStoreSvc = statStoreSvc;
        this.renderDelegate = renderDelegate;
        this.onPause = false;
        this.onHalt = false;
        this.healthCheckerRetry = false;
        this.exec = Executors.newSingleThreadScheduledExecutor();
        this.startHealthCheckThread();
    }

    /**
     * Builds a fresh MultipleSampleSource for the given component.
     */
    public SimpleController(RendererFactory rendererFactory, Component component, ConfigurationSvc configurationSvc,
            StatStoreSvc statStoreSvc, RenderDelegate renderDelegate) {
        this(rendererFactory, new MultipleSampleSource(component), component, configurationSvc, statStoreSvc, renderDelegate);
    }

    /**
     * Each container change rewrites the selected playlists in the player state through a get,
     * modify and update cycle; duplicate names are kept because the list is an ArrayList.
     */
    public void addContainer(String containerName) {
        containers.add(containerName);
        PlayerState playerState = configurationSvc.getPlayerState();
        playerState.setSelectedPlaylists(containers);
        this.configurationSvc.updatePlayerState(playerState);

    }

    /**
     * List.remove(Object) drops only the first matching name; an absent name leaves the list
     * unchanged, but the state is still updated.
     */
    public void removeContainer(String containerName) {
        this.containers.remove(containerName);
        PlayerState playerState = configurationSvc.getPlayerState();
        playerState.setSelectedPlaylists(containers);
        this.configurationSvc.updatePlayerState(playerState);
    }

    public void removeAllContainers() {
        this.containers.clear();
        PlayerState playerState = configurationSvc.getPlayerState();
        playerState.setSelectedPlaylists(containers);
        this.configurationSvc.updatePlayerState(playerState);
    }

    public List<String> getContainers() {
        return containers;
    }

    @Override
    public Component getComponent() {
        return this.component;
    }

    /**
     * Atiende los eventos de los renderers, salvo en pausa o con un ad forzado.
     */
    @Override
    public synchronized void onEvent(RendererEvent event) {

        // Events are dropped while a forced ad plays, while paused, or once the source renderer
        // has closed; dropped events are still logged.
        if (forcedAd == null && !onPause && !event.getRenderer().isClosed()) {
            logInfo("Ejecutando evento " + event.getEventType() + ", renderer:" + event.getRenderer().getAd().getTitle() + ", forzado: " + forcedAd);

            switch (event.getEventType()) {

                case ON_PAUSE:
                    // A renderer asking to pause stops playback for 60 seconds, after which the
                    // pauseTime timer calls continuePlay.
                    pauseTime(60);
                    break;
                case ON_READY:
                    logInfo("Llamando a renderizar [" + event.getRenderer().getAd().getTitle() + "]");
                    // A successful start clears the health-check retry flag and resets the
                    // inactivity clock held in playDate.
                    this.healthCheckerRetry = false;
                    playDate = new Date();
                    actualRenderer = event.getRenderer();
                    event.getRenderer().render();
                    event.getRenderer().startTimer();
                    // The ad is taken from the sample source's active source, not from the event's
                    // renderer.
                    ad = getMultipleSampleSource().getActiveSource().getAnuncio();
                    break;
                case ON_SKIP:
                    // Only the current renderer may advance playback; late events from a replaced
                    // renderer fall through.
                    if (actualRenderer == event.getRenderer()) {
                        logInfo("Saltando [" + event.getRenderer().getAd().getTitle() + "]");
                        nextAd();
                        forcedAd = null;
                    }
                    break;
                case ON_FINISH:
                    if (actualRenderer == event.getRenderer()) {
                        logInfo("Finalizando [" + event.getRenderer().getAd().getTitle() + "]");
                        // nextAd runs before stopTimer and the stats report and may replace
                        // actualRenderer, but the event's own renderer is still the one stopped
                        // and reported.
                        nextAd();
                        forcedAd = null;
                        event.getRenderer().stopTimer();

                        // A reproduction is reported only with more than 10 MiB free and when the
                        // advertiser reports stats.
                        if (configurationSvc.getFreeSpace() > MB10) {
                            if (configurationSvc.getAnunciante().getReportsStats()) {
                                statStoreSvc.reportReproduction(event.getRenderer().getAd(), event.getRenderer().getAdDuration());
                            }
                        }
                    }
                    break;
                case ON_ERROR:
                    if (actualRenderer == event.getRenderer()) {
                        logInfo("Error en [" + event.getRenderer().getAd().getTitle() + "]");
                        nextAd();
                        forcedAd = null;
                    }
                    break;
            }
        } else {
            logInfo("Ignorando evento " + event.getEventType() + ", renderer:" + event.getRenderer().getAd().getTitle() + ", forzado: " + forcedAd);
        }
    }

    @Override
    public void pause() {
        // Closes any touch-screen renderer so that nextAd recreates it later; on the main
        // component it also marks music as paused in the player state.
        this.pausedDate = new Date();
        this.onPause = true;
        if (this.touchRenderer != null) {
            this.touchRenderer.close();
            this.touchRenderer = null;
        }

        if (this.component.getMain()) {
            PlayerState playerState = configurationSvc.getPlayerState();
            playerState.setIsMusicPaused(true);
            this.configurationSvc.updatePlayerState(playerState);
        }
    }

    @Override
    public void smoothPause() {
        this.pausedDate = new Date();
        this.onPause = true;
        if (this.touchRenderer != null) {
            this.touchRenderer.close();
            this.touchRenderer = null;
        }
    }

    @Override
    public void continuePlay() {
        // Resets the activity clock and stops any pending pause timer; only when actually paused
        // does it clear the flag and advance with nextAd, while the main component's music flag is
        // cleared either way.
        this.playDate = new Date();
        if (this.pauseThread != null && this.pauseThread.isAlive()) {
            this.pauseThread.interrupt();
        }
        if (onPause) {
            onPause = false;
            nextAd();
        }
        if (this.component.getMain()) {
            PlayerState playerState = configurationSvc.getPlayerState();
            playerState.setIsMusicPaused(false);
            this.configurationSvc.updatePlayerState(playerState);
        }
    }

    @Override
    public void pauseTime(Integer timeInSeconds) {
        // pause() runs first so onPause is already true when the timer checks it; a previous timer
        // is interrupted so only the latest one resumes playback.
        pause();
        if (pauseThread != null && pauseThread.isAlive()) {
            pauseThread.interrupt();
        }

        this.pauseThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Example: pauseTime(60) sleeps 60*1000 = 60000 ms; an interrupt lands in the
                    // empty catch and skips continuePlay.
                    Thread.sleep(timeInSeconds * 1000);
                    // Resumes only if nothing else resumed playback in the meantime.
                    if (onPause) {
                        continuePlay();
                    }
                } catch (InterruptedException ignore) {

                }
            }
        });
        pauseThread.start();
    }

    /**
     * A null renderer goes straight to nextAd. A listener other than this controller marks the ad
     * as forced and detaches this controller from the previous renderer, so that renderer's events
     * stop reaching onEvent.
     */
    public void play(Ad ad, RendererListener listener) {
        Renderer renderer = this.rendererFactory.getRendererInstance(ad, this.getComponent(), this);
        if (renderer == null) {
            nextAd();
        } else {
            try {
                renderer.setVolume(this.volume);
                renderer.addRendererListener(listener);
                logInfo("Cargando [" + ad.getTitle() + "]");
                if (listener != this) {
                    forcedAd = ad;
                    cancelListeners();
                } else {
                    forcedAd = null;
                }

                // Set before load so that later finish, skip or error events from this renderer
                // pass the identity checks in onEvent.
                actualRenderer = renderer;
                renderer.load();
            } catch (Exception e) {
                e.printStackTrace();
                // Any setup failure calls skip on the renderer instead of propagating the
                // exception.
                renderer.skip();
            }
        }
    }

    @Override
    public synchronized void nextAd() {
        if (onPause) {
            return;
        }
        if (component.meetConditions() && multipleSampleSource.canReproduce()) {
            onHalt = false;
            multipleSampleSource.goToNextSource();
            play(multipleSampleSource.getActiveSource().getAnuncio(), this);
            // getInteractive returns a Boolean; the null check avoids unboxing a missing value.
            if (touchRenderer == null && component.getInteractive() != null) {
                if (component.getInteractive()) {
                    this.touchRenderer = this.rendererFactory.getTouchableScreenRenderer(multipleSampleSource.getActiveSource().getAnuncio(), component, this);
                    if (touchRenderer != null) {
                        touchRenderer.load();
                    }
                }
            }
        } else {
            // A source that cannot reproduce halts without powering off; only failing conditions
            // power off, and only on the first halt.
            if (!onHalt && !component.meetConditions()) {
                configurationSvc.powerOff();
            }
            onHalt = true;
        }
    }

    /**
     * Runs every second after a 300-second delay on the single-thread executor, so runs never
     * overlap one another.
     */
    private void startHealthCheckThread() {
        this.exec.scheduleAtFixedRate(new Runnable() {
            public void run() {
                try {

                    // Free space is checked only on the main component, and the notice is sent at
                    // most once per controller.
                    if (component.getMain() && !spaceNotified) {
                        if (configurationSvc.getFreeSpace() < MB10) {
                            spaceNotified = true;
                            configurationSvc.notifyNoSpace();
                        }
                    }

                    // Leaving a halt comes first: power on and play again once the conditions and
                    // the source allow it.
                    if (onHalt && component.meetConditions() && multipleSampleSource.canReproduce()) {
                        onHalt = false;
                        configurationSvc.powerOn();
                        nextAd();
                    } else if (!onPause && component.meetConditions() && multipleSampleSource.canReproduce()) {
                        // The clock starts at the later of playDate and the renderer's last known
                        // activity, and that value is written back into playDate.
                        playDate = actualRenderer != null && playDate.before(actualRenderer.getLastKnownActivity()) ? actualRenderer.getLastKnownActivity() : playDate;
                        Long nowMillis = new Date().getTime();
                        Long playMillis = playDate.getTime();

                        // Example: activity 50 s ago gives a delta of 50000 ms, above the 45000 ms
                        // limit with a renderer, so one retry nextAd runs if none is pending.
                        Long delta = nowMillis - playMillis;

                        // Without a renderer the limit is 30000 ms; healthCheckerRetry blocks
                        // further retries until a renderer reaches ON_READY.
                        if (actualRenderer == null && delta > 1000 * 30 && !healthCheckerRetry) {
                            LOGGER.log(Level.SEVERE, "ERROR EN EL HEALTH CHECKER... 15 segundos sin renderers");
                            healthCheckerRetry = true;
                            nextAd();
                        }

                        if (actualRenderer != null && delta > 1000 * 45 && !healthCheckerRetry) {
                            LOGGER.log(Level.SEVERE, "ERROR EN EL HEALTH CHECKER... 30 segundos de inactividad");
                            healthCheckerRetry = true;
                            nextAd();
                        }

                        // On the main component, 90000 ms without activity ends the process
                        // whatever the retry state.
                        if (delta > 1000 * 90 && component.getMain()) {//1 minuto y medio
                            LOGGER.log(Level.SEVERE, "ERROR EN EL HEALTH CHECKER... SALIENDO....");
                            System.exit(0);
                        }
                    }
                } catch (Exception e) {
                    // Exceptions are caught here because one escaping a scheduleAtFixedRate task
                    // would suppress all later runs.
                    LOGGER.log(Level.SEVERE, "ERROR EN EL HEALTH CHECKER EXCEPTION", e);
                    e.printStackTrace();
                }
            }
        }, 300, 1, TimeUnit.SECONDS);
    }

    @Override
    public MultipleSampleSource getMultipleSampleSource() {
        return multipleSampleSource;
    }

    @Override
    public void setComponent(Component c) {
        // Replaces the component and reloads the sample source's ads from the new component.
        this.component = c;
        getMultipleSampleSource().setAnuncios(c.getAds());
    }

    public void close() {
        // Stops future health checks only; the current renderer is left as it is.
        this.exec.shutdown();
    }

    private void cancelListeners() {
        // Detaches this controller from the current renderer so its events no longer arrive here.
        if (actualRenderer != null) {
            actualRenderer.removeRendererListener(this);
        }
    }

    public Integer getVolume() {
        // Reads the live renderer's volume when there is one, falling back to the stored default.
        if (actualRenderer != null) {
            return this.actualRenderer.getVolume();
        } else {
            return this.volume;
        }
    }

    public void setVolume(Integer volume) {
        // Stored for future renderers and applied to the current one.
        this.volume = volume;
        if (actualRenderer != null) {
            this.actualRenderer.setVolume(volume);
        }
    }

    public void setFullscreenMode() {
        this.FULLSCREEN = true;
        if (actualRenderer != null) {
            this.actualRenderer.fullscreenMode();
        }
    }

    public void setNormalscreenMode() {
        this.FULLSCREEN = false;
        if (actualRenderer != null) {
            this.actualRenderer.normalMode();
        }
    }

    public void changeChannel(int numCanal) {
        if (actualRenderer != null) {
            this.actualRenderer.changeChannel(numCanal);
        }
    }

    public Integer getScreenmode() {
        return screenmode;
    }

    public void setScreenmode(Integer screenmode) {
        this.screenmode = screenmode;
    }

    @Override
    public Boolean getOnPause() {
        return onPause;
    }

    public Long getPausedRemainingSeconds() {
        // Returns whole seconds elapsed since the last pause, or 0 if never paused; integer
        // division truncates, so 2500 ms gives 2.
        if (pausedDate == null) {
            return 0L;
        } else {
            Long nowMillis = new Date().getTime();
            Long pausedMillis = pausedDate.getTime();
            return (nowMillis - pausedMillis) / 1000;//returns seconds
        }
    }

    @Override
    public Date getLastPlayDate() {
        return playDate;
    }

    private void logInfo(String message) {
        // Looks up the logger with the same name as LOGGER and logs at INFO level.
        Logger.getLogger(SimpleController.class.getSimpleName()).log(Level.INFO, message);
    }

}
