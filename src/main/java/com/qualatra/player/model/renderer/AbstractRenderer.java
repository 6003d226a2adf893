/*
 * Base renderer that keeps the ad, component and controller and turns lifecycle calls into
 * listener events. ready, finish, skip, error and pause each send one event type to every
 * listener. They stay silent once the renderer is closed, and each of finish, skip and error fires
 * at most once. close marks the renderer closed and completed. Subclasses supply loading,
 * rendering and screen modes and call these hooks as playback progresses.
 */
package com.qualatra.player.model.renderer;

import com.qualatra.player.model.inner.Ad;
import com.qualatra.player.model.inner.Component;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class AbstractRenderer implements Renderer {

    private final Component component;
    private final Ad ad;
    private final Controller controller;
    protected Boolean completed = false;
    protected Boolean closed = false;
    /**
     * Duplicates are allowed, so a listener added twice gets each event twice.
     */
    private final List<RendererListener> listeners = new ArrayList<>();
    private final Date creationTime;
    private Date startDate;
    private Date endDate;
    private Boolean isReady = false;
    private Boolean isSkipped = false;
    private Boolean isOnError = false;
    private Boolean isFinished = false;
    protected Integer volume;

    public AbstractRenderer(Component component, Ad ad, Controller controller) {
        this.component = component;
        this.ad = ad;
        this.controller = controller;
        this.volume = 100;
        this.creationTime = new Date();
    }

    public Component getComponent() {
        return component;
    }

    @Override
    public void addRendererListener(RendererListener rendererListener) {
        this.listeners.add(rendererListener);
    }

    @Override
    public void removeRendererListener(RendererListener rendererListener) {
        this.listeners.remove(rendererListener);
    }

    @Override
    public Date getLastKnownActivity() {
        // Always returns the current time, so the controller's health check never sees this
        // version as inactive.
        return new Date();
    }

    protected void callListeners(RendererEvent.RendererEventType renderEventType) {
        // Each listener gets its own new RendererEvent.
        for (RendererListener rendererListener : listeners) {
            rendererListener.onEvent(new RendererEvent(renderEventType, this));
        }
    }

    @Override
    public Ad getAd() {
        return ad;
    }

    public Controller getController() {
        return controller;
    }

    @Override
    public void changeChannel(int channel) {
        throw new UnsupportedOperationException("Esta operacion no esta soportada por este renderer");

    }

    @Override
    public void render(boolean isPreviewing) {
        this.render();
    }

    @Override
    public abstract void load();

    @Override
    public abstract void fullscreenMode();

    @Override
    public abstract void normalMode();

    @Override
    public void setVolume(Integer volume) {
        this.volume = volume;
    }

    @Override
    public Integer getVolume() {
        return this.volume;
    }

    /**
     * Prints the state flags to standard output. Sends ON_READY at most once, and only before any
     * terminal state.
     */
    protected void ready() {
        System.out.println("Listo: " + isReady);
        System.out.println("completed: " + completed);
        System.out.println("closed: " + closed);
        System.out.println("isSkipped: " + isSkipped);
        System.out.println("isOnError: " + isOnError);
        System.out.println("isFinished: " + isFinished);
        // Modificacion para evitar que el controller reciba
        // un ready de un renderer cerrado o completado
        if (!isReady && !completed && !closed && !isSkipped && !isOnError && !isFinished) {
            isReady = true;
            this.callListeners(RendererEvent.RendererEventType.ON_READY);
        }
    }

    @Override
    public Date getCreationTime() {
        return creationTime;
    }

    protected void begin() {
        this.callListeners(RendererEvent.RendererEventType.ON_BEGIN);
    }

    protected void finish() {
        // Sets completed, so skip, error and pause stay silent afterwards.
        if (!closed && !completed && !isFinished) {
            this.completed = true;
            isFinished = true;
            this.callListeners(RendererEvent.RendererEventType.ON_FINISH);
        }
    }

    @Override
    public void skip() {
        if (!closed && !completed && !isSkipped) {
            this.completed = true;
            isSkipped = true;
            this.callListeners(RendererEvent.RendererEventType.ON_SKIP);
        }
    }

    protected void error() {
        if (!closed && !completed && !isOnError) {
            this.completed = true;
            isOnError = true;
            this.callListeners(RendererEvent.RendererEventType.ON_ERROR);
        }
    }

    protected void pause() {
        // Marks completed, so a paused renderer never later fires finish, skip or error;
        // DualController answers ON_PAUSE with a 60-second pause.
        if (!closed && !completed) {
            this.completed = true;
            this.callListeners(RendererEvent.RendererEventType.ON_PAUSE);
        }
    }

    @Override
    public boolean getCompleted() {
        return completed;
    }

    @Override
    public void close() {
        completed = true;
        closed = true;
    }

    @Override
    public void close(Renderer renderer) {
        close();
    }

    @Override
    public Boolean isClosed() {
        return closed;
    }

    @Override
    public void startTimer() {
        this.startDate = new Date();
    }

    @Override
    public void stopTimer() {
        this.endDate = new Date();
    }

    @Override
    public Long getAdDuration() {
        if (endDate == null || startDate == null) {
            return 0L;
        }
        return endDate.getTime() - startDate.getTime();
    }

    @Override
    public void prepareClose() {
    }
}
