package com.qualatra.player.model.renderer;

import com.qualatra.player.model.inner.Ad;

import java.util.Date;

/**
 *
 * Renderiza un ad.
 */
public interface Renderer {

    /**
     * SimpleController calls load() first. It calls render() and startTimer() only after this
     * renderer reports ON_READY.
     */
    void load();

    /**
     * Renderiza el contenido en pantalla
     */
    void render();

    /**
     * Elimina el contenido de la pantalla.
     */
    void close();

    void close(Renderer renderer);

    public void render(boolean inicial);

    /**
     * Agrega el RendererListener
     *
     * @param listener Listener con las acciones
     */
    void addRendererListener(RendererListener listener);

    /**
     * Elimina el RendererListener
     *
     * @param listener Listener con las acciones
     */
    void removeRendererListener(RendererListener listener);

    /**
     * Events from a renderer that reports closed are ignored by SimpleController.
     */
    Boolean isClosed();

    Date getCreationTime();

    boolean getCompleted();

    /**
     * Indica que debe cambiar el canal actual de reproduccion
     *
     * @param numCanal numero del canal
     */
    void changeChannel(int numCanal);

    Integer getVolume();

    void setVolume(Integer volume);

    void normalMode();

    void fullscreenMode();

    void prepareClose();

    void stopTimer();

    void skip();

    void hide();

    /**
     * SimpleController passes this value to stats reporting when the ad finishes.
     */
    Long getAdDuration();

    /**
     * A date later than the controller's last play date pushes its health-check clock forward and
     * delays forced restarts.
     */
    Date getLastKnownActivity();

    void startTimer();

    Ad getAd();

}
