/*
 * Controller that queues every renderer event on the dispatch queue and handles it on the dispatch
 * thread. Non-error events are dropped while an ad is forced, while paused, or when their renderer
 * is closed. ON_READY shows the renderer, directly with a delayed close of older ones or through
 * the optional RenderDelegate. Skip, finish and error advance to the next ad and clear the forced
 * ad. ON_PAUSE starts a 60-second pause.
 */
package com.qualatra.player.model.renderer;

import com.qualatra.player.model.MultipleSampleSource;
import com.qualatra.player.model.inner.Component;
import com.qualatra.player.model.svc.ConfigurationSvc;
import com.qualatra.player.model.svc.StatStoreSvc;

import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DualController extends AbstractController {

    /**
     * When set, the delegate does the showing step, and this class neither starts the timer nor
     * closes older renderers.
     */
    private RenderDelegate renderDelegate;

    public DualController(RendererFactory rendererFactory, Component component, ConfigurationSvc configurationSvc, StatStoreSvc statStoreSvc, RenderDelegate renderDelegate) {
        this(rendererFactory, new MultipleSampleSource(component), component, configurationSvc, statStoreSvc, renderDelegate);
    }

    public DualController(RendererFactory rendererFactory, MultipleSampleSource multipleSampleSource, Component component, ConfigurationSvc configurationSvc, StatStoreSvc statStoreSvc, RenderDelegate renderDelegate) {
        super(rendererFactory, multipleSampleSource, component, configurationSvc, statStoreSvc);
        this.renderDelegate = renderDelegate;
    }

    @Override
    public synchronized void onEvent(final RendererEvent rendererEvent) {
        try {
            dispatchQueue.put(new Runnable() {

                @Override
                public void run() {
                    // ON_ERROR always passes this filter, so failures are handled even when
                    // forced, paused or closed.
                    if (!RendererEvent.RendererEventType.ON_ERROR.equals(rendererEvent.getEventType()) && (forcedAd != null || onPause || rendererEvent.getRenderer().isClosed())) {
                        logInfo("Ignorando evento " + rendererEvent.getEventType() + ", renderer:" + rendererEvent.getRenderer().getAd().getTitle() + ", forzado: " + forcedAd);
                        return;
                    }
                    logInfo("Ejecutando evento " + rendererEvent.getEventType() + ", renderer:" + rendererEvent.getRenderer().getAd().getTitle() + ", forzado: " + forcedAd);
                    switch (rendererEvent.getEventType()) {
                        case ON_PAUSE:
                            pauseTime(60);
                            break;
                        case ON_READY:
                            logInfo("Llamando a renderizar [" + rendererEvent.getRenderer().getAd().getTitle() + "]");
                            // A successful start re-arms the health check's single retry and
                            // restarts its stall timer.
                            healthCheckerRetry = false;
                            playDate = new Date();
                            actualRenderer = rendererEvent.getRenderer();
                            if (renderDelegate == null) {
                                rendererEvent.getRenderer().render();
                                rendererEvent.getRenderer().startTimer();
                                DualController.this.callDelayedClose(rendererEvent);
                            } else {
                                renderDelegate.render(rendererEvent, DualController.this);
                            }
                            ad = getMultipleSampleSource().getActiveSource().getAnuncio();
                            break;
                        case ON_SKIP:
                            logInfo("Saltando [" + rendererEvent.getRenderer().getAd().getTitle() + "]");
                            DualController.this.nextAd();
                            // Cleared after nextAd: play already clears forcedAd on a normal play,
                            // so this matters when nextAd stops before play, for example while
                            // paused.
                            forcedAd = null;
                            break;
                        case ON_FINISH:
                            logInfo("Finalizando [" + rendererEvent.getRenderer().getAd().getTitle() + "]");
                            DualController.this.nextAd();
                            forcedAd = null;
                            rendererEvent.getRenderer().stopTimer();
                            // Stats are sent only with free space above MB10 and when
                            // getAnunciante().getReportsStats() is true. The duration is 0 if the
                            // timer never started.
                            if (configurationSvc.getFreeSpace() > MB10 && DualController.this.configurationSvc.getAnunciante().getReportsStats()) {
                                DualController.this.statStoreSvc.reportReproduction(rendererEvent.getRenderer().getAd(), rendererEvent.getRenderer().getAdDuration());
                            }
                            break;
                        case ON_ERROR:
                            logInfo("Error en [" + rendererEvent.getRenderer().getAd().getTitle() + "]");
                            DualController.this.nextAd();
                            forcedAd = null;
                            break;

                    }

                }
            });
        } catch (InterruptedException ex) {
            Logger.getLogger(DualController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
