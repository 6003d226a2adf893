/*
 * Drives ad playback for one component. nextAd advances the sample source, and play builds, tracks
 * and loads a renderer for the active ad with this controller as its listener. Renderer events are
 * queued on dispatchQueue and run one at a time by the single consumer thread started in init.
 * Older renderers in previousRenderers stay open until callDelayedClose closes them. One scheduler
 * thread runs a health check every second after five minutes and, for the main component, a
 * playlist sync every minute. The pause flags, playDate and the container list are shared across
 * these threads.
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
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractController implements Controller, RendererListener {

    protected Ad ad;
    /**
     * Single-threaded, so the health check and the state sync never run at the same moment;
     * close() stops both.
     */
    protected final ScheduledExecutorService exec;
    protected Date playDate;
    protected Date creationDate;
    protected Thread pauseThread;
    /**
     * While true, nextAd only closes renderers instead of advancing, and DualController drops
     * non-error events.
     */
    protected Boolean onPause = false;
    /**
     * Set once the low-space notice is sent, so the health check reports it at most once per
     * controller.
     */
    protected Boolean spaceNotified = false;
    protected Date pausedDate;
    protected Renderer watermarkRenderer = null;
    protected Renderer actualRenderer;
    protected final MultipleSampleSource multipleSampleSource;
    /**
     * Copy-on-write, so the health check can iterate it while the dispatch thread and
     * delayed-close threads add and remove entries.
     */
    protected final List<Renderer> previousRenderers = new CopyOnWriteArrayList<Renderer>();
    /**
     * Extra renderer for interactive main components; nextAd creates it only when absent, and
     * pause and smoothPause close and clear it.
     */
    protected Renderer touchRenderer;
    /**
     * When true, the minute state sync resets the music-paused and background flags in the stored
     * state.
     */
    protected Boolean firstTime = false;
    protected RendererFactory rendererFactory;
    protected Integer volume = 100;
    protected Integer screenmode;
    /**
     * Unbounded FIFO of event tasks; its one consumer thread runs them in arrival order, never two
     * at once.
     */
    protected BlockingQueue<Runnable> dispatchQueue = new LinkedBlockingQueue<Runnable>();
    protected ConfigurationSvc configurationSvc;
    /**
     * True after nextAd found the conditions or the sources unfit; the health check restarts
     * playback once both allow it again.
     */
    protected Boolean onHalt;
    protected List<String> containers;
    protected StatStoreSvc statStoreSvc;
    /**
     * Static, so the screen mode is shared by every controller in the process.
     */
    public static Boolean FULLSCREEN = true;
    protected Component component;
    protected Ad forcedAd;
    /**
     * Allows the health check one recovery nextAd; it is reset to false only when a renderer
     * reports ON_READY.
     */
    protected Boolean healthCheckerRetry;
    /**
     * 10 × 1024 × 1024 = 10,485,760, compared with getFreeSpace for the no-space notice and for
     * stats reporting.
     */
    protected static final Long MB10 = 10L * 1024 * 1024;

    public AbstractController(RendererFactory rendererFactory, MultipleSampleSource multipleSampleSource, Component component, ConfigurationSvc configurationSvc, StatStoreSvc statStoreSvc) {
        this.rendererFactory = rendererFactory;
        this.multipleSampleSource = multipleSampleSource;
        containers = new ArrayList<String>();
        this.multipleSampleSource.setSelectedPlaylists(containers);

        this.component = component;
        this.configurationSvc = configurationSvc;
        this.creationDate = new Date();
        this.statStoreSvc = statStoreSvc;
        playDate = new Date();
        this.onHalt = false;
        this.healthCheckerRetry = false;

        // Must exist before the two scheduled tasks below are registered on it.
        exec = Executors.newSingleThreadScheduledExecutor();
        startHealthCheckThread();
        startStateCheckThread();
        // Starts the dispatch thread last, so queued events are handled from here on.
        init();
    }

    public AbstractController(RendererFactory rendererFactory, Component component, ConfigurationSvc configurationSvc, StatStoreSvc statStoreSvc) {
        // Builds a fresh MultipleSampleSource from the component.
        this(rendererFactory, new MultipleSampleSource(component), component, configurationSvc, statStoreSvc);
    }

    /**
     * Each container mutator edits the local list and writes it into the stored PlayerState;
     * otherwise the next state sync would replace the list with the stored value. A name added
     * twice is stored twice, and removeContainer drops only the first match.
     */
    public void addContainer(String containerName) {
        this.containers.add(containerName);
        PlayerState playerState = configurationSvc.getPlayerState();
        playerState.setSelectedPlaylists(containers);
        configurationSvc.updatePlayerState(playerState);
    }

    public void removeContainer(String containerName) {
        this.containers.remove(containerName);
        PlayerState playerState = configurationSvc.getPlayerState();
        playerState.setSelectedPlaylists(containers);
        configurationSvc.updatePlayerState(playerState);
    }

    public void removeAllContainers() {
        this.containers.clear();
        PlayerState playerState = configurationSvc.getPlayerState();
        playerState.setSelectedPlaylists(containers);
        configurationSvc.updatePlayerState(playerState);
    }

    public List<String> getContainers() {
        return containers;
    }

    public Component getComponent() {
        return component;
    }

    private void init() {
        // Sole consumer of dispatchQueue: take blocks until a task arrives, then the task runs on
        // this thread. An interrupt ends the whole process through System.exit(0).
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                while (true) {
                    try {
                        dispatchQueue.take().run();
                    } catch (InterruptedException ex) {
                        Logger.getLogger(DualController.class.getSimpleName()).log(Level.SEVERE, "ERROR AL DESPACHAR TAREA", ex);
                        System.exit(0);
                    }
                }
            }
        });
        thread.start();
    }

    @Override
    public void pause() {

        pausedDate = new Date();

        // A null keeper closes all renderers and does not trigger nextAd afterwards.
        closePreviousRenderers(null);
        onPause = true;
        if (touchRenderer != null) {
            touchRenderer.close();
            touchRenderer = null;
        }
        if(component.getMain()){
            try{
                PlayerState playerState = configurationSvc.getPlayerState();
                playerState.setIsMusicPaused(true);
                configurationSvc.updatePlayerState(playerState);
            }catch(Throwable t){
                
            }
        }
    }

    @Override
    public void smoothPause() {
        pausedDate = new Date();
        onPause = true;
        if (touchRenderer != null) {
            touchRenderer.close();
            touchRenderer = null;
        }
    }

    @Override
    public void continuePlay() {
        playDate = new Date();
        if (pauseThread != null && pauseThread.isAlive()) {
            pauseThread.interrupt();
        }
        if (onPause) {
            onPause = false;
            nextAd();
        }
        if(component.getMain()){
            PlayerState playerState = configurationSvc.getPlayerState();
            playerState.setIsMusicPaused(false);
            configurationSvc.updatePlayerState(playerState);
        }
    }

    @Override
    public void pauseTime(final Integer timeInSeconds) {
        pause();
        if (pauseThread != null && pauseThread.isAlive()) {
            pauseThread.interrupt();
        }
        pauseThread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(timeInSeconds * 1000);
                    if (onPause) {
                        continuePlay();
                    }
                } catch (InterruptedException ex) {
                }

            }
        });
        pauseThread.start();
    }

    public void play(Ad ad, RendererListener rendererListener) {
        // The factory also receives this controller, and later progress arrives as listener
        // events.
        Renderer renderer = this.rendererFactory.getRendererInstance(ad, getComponent(), this);
        
        // Dummy render, go to next
        if (renderer == null) {
            // A null renderer means this ad has nothing to show, so the next source is tried at
            // once.
            nextAd();
            return;
        }
        
        try {
            renderer.setVolume(volume);
            renderer.addRendererListener(rendererListener);
            logInfo("Cargando [" + ad.getTitle() + "]");
            // A listener other than this controller marks the ad as forced, and the shown renderer
            // stops notifying this controller. DualController then ignores non-error events until
            // a normal play clears forcedAd.
            if (rendererListener != this) {
                forcedAd = ad;
                cancelListeners();
            } else {
                forcedAd = null;
            }
            // Tracked before load, so it can be closed later and the health check sees it while it
            // loads.
            previousRenderers.add(renderer);
            renderer.load();
        } catch (Exception ex) {
            ex.printStackTrace();
            // A setup failure becomes a skip of this renderer, so playback can move on through its
            // listeners.
            renderer.skip();
        }
    }

    /**
     * Closes and untracks every renderer except rendererException, passing each the renderer that
     * replaces it. If the keeper is no longer tracked, nothing is left afterwards and nextAd
     * starts the next ad.
     */
    private synchronized void closePreviousRenderers(Renderer rendererException) {
        List<Renderer> toDelete = new ArrayList<Renderer>();
        for (int i = 0; i < previousRenderers.size(); i++) {
            Renderer renderer = previousRenderers.get(i);
            if (rendererException == null || !renderer.equals(rendererException)) {
                toDelete.add(renderer);
                renderer.close(rendererException);
            }
        }
        // Removal happens after the loop, so the indices stay stable while iterating.
        previousRenderers.removeAll(toDelete);
        if (previousRenderers.isEmpty() && rendererException != null) {
            nextAd();
        }
    }

    /**
     * Warns renderers that are about to be closed: all of them when given null, otherwise those
     * created before the keeper. && binds tighter than ||, so the age test only applies when a
     * keeper is given.
     */
    private void prepareClose(Renderer rendererException) {
        for (Renderer renderer : previousRenderers) {
            if (rendererException == null || !renderer.equals(rendererException) && renderer.getCreationTime().before(rendererException.getCreationTime())) {
                renderer.prepareClose();
            }
        }
    }

    @Override
    public synchronized void nextAd() {
        if (onPause) {
            closePreviousRenderers(null);
            return;
        }
        if (this.component.meetConditions() && this.multipleSampleSource.canReproduce()) {

            onHalt = false;
            this.multipleSampleSource.goToNextSource();

            this.play(this.multipleSampleSource.getActiveSource().getAnuncio(), this);
            if (touchRenderer == null) {
                // A null getInteractive counts as not interactive.
                if (this.component.getInteractive() != null && this.component.getInteractive() && this.component.getMain()) {
                    touchRenderer = this.rendererFactory.getTouchableScreenRenderer(this.multipleSampleSource.getActiveSource().getAnuncio(), component, this);
                    if (touchRenderer != null) {
                        touchRenderer.load();
                    }
                }
            }
        } else {// Si las condiciones no se cumplen, el componente deja de reproducir
            this.callDelayedClose(null);
            onHalt = true;
            // Only unmet component conditions power off; a source that cannot reproduce just
            // halts.
            if (this.component.getMain() && !this.component.meetConditions()) {
                this.configurationSvc.powerOff();
            }
        }
    }

    private void startStateCheckThread() {
        // Runs only for the main component: first after 10 s, then every 60 s. It copies the
        // stored selected playlists into containers when they differ.
        if (!component.getMain()) {
            return;
        }
        exec.scheduleAtFixedRate(new Runnable() {

            @Override
            public void run() {
                PlayerState state = configurationSvc.clearPlayerState();
                if (!containers.equals(state.getSelectedPlaylists())) {
                    // Cleared and refilled rather than reassigned, so containers stays the same
                    // list object that the constructor passed to the sample source.
                    containers.clear();
                    containers.addAll(state.getSelectedPlaylists());
                }
                if (firstTime) {
                    state.setIsMusicInSecondPlane(false);
                    state.setIsMusicPaused(false);
                    configurationSvc.updatePlayerState(state);
                }

            }
        }, 10, 60, TimeUnit.SECONDS);
    }

    private void startHealthCheckThread() {
        // First runs after 300 s, then every second. For the main component it sends the no-space
        // notice once and watches for stalls. Any halt is lifted as soon as conditions and sources
        // allow.
        exec.scheduleAtFixedRate(new Runnable() {

            @Override
            public void run() {
                // Exceptions are logged and swallowed; an exception escaping a scheduleAtFixedRate
                // task would cancel all its later runs.
                try {

                    if (component.getMain() && !spaceNotified) {
                        if (configurationSvc.getFreeSpace() < MB10) {
                            spaceNotified = true;
                            configurationSvc.notifyNoSpace();
                        }
                    }

                    if (onHalt && component.meetConditions() && multipleSampleSource.canReproduce()) {
                        onHalt = false;
                        nextAd();
                        if (component.getMain()) {
                            configurationSvc.powerOn();
                        }
                        return;
                    }
                    // Stall detection applies only to an unpaused main component that could play
                    // right now.
                    if (!onPause && component.getMain() && component.meetConditions() && multipleSampleSource.canReproduce()) {
                        boolean inactivity = false;
                        for (Iterator<Renderer> it = previousRenderers.iterator(); it.hasNext();) {
                            Renderer previous = it.next();
                            if (!previous.isClosed()) {
                                Long lastActivity = previous.getLastKnownActivity().getTime();
                                Long now = new Date().getTime();
                                // playDate moves forward to the newest activity seen, so diff
                                // below measures time since the last sign of life.
                                playDate = playDate.before(previous.getLastKnownActivity()) ? previous.getLastKnownActivity() : playDate;

                                // Example: activity 39 s ago ends this check at once; 41 s ago
                                // marks inactivity and scanning continues.
                                if (now - lastActivity < 40000) {
                                    return; // No tan rapido, si tiene actividad reciente (40 segundos)
                                } else {
                                    inactivity = true;
                                }
                            }
                        }
                        Long now = new Date().getTime();
                        // Example: idle renderers and playDate 50 s old give diff 50000, so one
                        // retry runs. Further retries wait for ON_READY, and once diff passes
                        // 90000 the process exits.
                        Long diff = now - playDate.getTime();

                        if (previousRenderers.isEmpty() && diff > 30000 && !healthCheckerRetry) {
                            Logger.getLogger(DualController.class.getSimpleName()).log(Level.SEVERE, "ERROR EN EL HEALTH CHECKER... 15 segundos sin renderers");
                            healthCheckerRetry = true;
                            nextAd();
                        }
                        if (inactivity && diff > 45000 && !healthCheckerRetry) {
                            Logger.getLogger(DualController.class.getSimpleName()).log(Level.SEVERE, "ERROR EN EL HEALTH CHECKER... 30 segundos de inactividad");
                            healthCheckerRetry = true;
                            nextAd();
                        }
                        if (diff > 90000 && component.getMain()) {
                            Logger.getLogger(DualController.class.getSimpleName()).log(Level.SEVERE, "ERROR EN EL HEALTH CHECKER... SALIENDO....");
                            System.exit(0);
                        }
                    }
                } catch (Exception ex) {
                    Logger.getLogger(DualController.class.getSimpleName()).log(Level.SEVERE, "ERROR EN EL HEALTH CHECKER EXCEPTION", ex);
                    ex.printStackTrace();
                }

            }
        }, 300, 1, TimeUnit.SECONDS);
    }

    public MultipleSampleSource getMultipleSampleSource() {
        return this.multipleSampleSource;
    }

    public void setComponent(Component component) {
        // Also replaces the sample source's ad list with the new component's ads.
        this.component = component;
        this.getMultipleSampleSource().setAnuncios(component.getAds());
    }

    public void close() {
        // Stops future health and state checks; the dispatch thread started by init is not stopped
        // here.
        exec.shutdown();
    }

    private void cancelListeners() {
        // Detaches this controller from the renderer last shown, so that renderer's end events no
        // longer advance playback.
        if (actualRenderer != null) {
            actualRenderer.removeRendererListener(this);
        }
    }

    public Integer getVolume() {
        // The live renderer's volume takes precedence over the stored value.
        if (actualRenderer != null) {
            return actualRenderer.getVolume();
        }
        return volume;
    }

    public void setVolume(Integer volume) {
        // Kept so play applies it to each renderer created later.
        this.volume = volume;
        if (actualRenderer != null) {
            actualRenderer.setVolume(volume);
        }
    }

    public void setFullscreenMode() {
        FULLSCREEN = true;
        if (actualRenderer != null) {
            actualRenderer.fullscreenMode();
        }
    }

    public void setNormalscreenMode() {
        FULLSCREEN = false;
        if (actualRenderer != null) {
            actualRenderer.normalMode();
        }
    }

    public void changeChannel(int channel) {

        // Does nothing when no renderer is shown; one built on AbstractRenderer without an
        // override throws UnsupportedOperationException.
        if (actualRenderer != null) {
            actualRenderer.changeChannel(channel);
        }
    }

    public Integer getScreenmode() {
        return screenmode;
    }

    public void setScreenmode(Integer screenmode) {
        this.screenmode = screenmode;
    }

    public Boolean getOnPause() {
        return onPause;
    }

    public Long getPausedRemainingSeconds() {
        // Whole seconds since the last pause began, truncated: 125,400 ms gives 125. Returns 0 if
        // no pause ever happened.
        if (pausedDate == null) {
            return 0l;
        }
        return (new Date().getTime() - pausedDate.getTime()) / 1000;
    }

    public void callDelayedClose(final RendererEvent rendererEventClose) {
        // Runs on a new thread. With a keeper, older renderers get prepareClose, stay open 2.5 s
        // after the keeper starts rendering, then close. With null, all close at once.
        new Thread(new Runnable() {
            @Override
            public void run() {

                final Renderer rendererClose = rendererEventClose == null ? null : rendererEventClose.getRenderer();
                try {
                    prepareClose(rendererClose);
                    if (rendererClose != null) {
                        Thread.sleep(2500);
                    }
                } catch (InterruptedException ex) {
                    Logger.getLogger(DualController.class.getName()).log(Level.SEVERE, null, ex);
                }
                try {
                    closePreviousRenderers(rendererClose);
                } catch (Exception e) {
                    // Any failure while closing retries the whole step on a fresh thread,
                    // repeating until it succeeds.
                    callDelayedClose(rendererEventClose);
                }
            }
        }).start();
    }

    /**
     * Advanced by ON_READY, by continuePlay and by renderer activity seen in the health check.
     */
    public Date getLastPlayDate() {
        return playDate;
    }

    protected void logInfo(String s) {
        Logger.getLogger(DualController.class.getSimpleName()).log(Level.INFO, s);
    }
}
