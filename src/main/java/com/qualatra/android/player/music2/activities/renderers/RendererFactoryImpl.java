/*
 * Chooses which renderer type plays an ad and passes the shared EnhancedPlayer to each renderer it
 * creates. The checks run in a fixed order on the ad's title, type and video presentation. An ad
 * that matches no rule yields null, and the watermark and touchable-screen requests always yield
 * null.
 */
package com.qualatra.android.player.music2.activities.renderers;

import android.util.Log;

import com.qualatra.android.player.music2.activities.EnhancedPlayer;
import com.qualatra.player.model.inner.Ad;
import com.qualatra.player.model.inner.Component;
import com.qualatra.player.model.inner.Presentation;
import com.qualatra.player.model.renderer.Controller;
import com.qualatra.player.model.renderer.Renderer;
import com.qualatra.player.model.renderer.RendererFactory;

public class RendererFactoryImpl implements RendererFactory {

    EnhancedPlayer player;

    public RendererFactoryImpl(EnhancedPlayer player) {
        this.player = player;
    }

    @Override
    public Renderer getRendererInstance(Ad ad, Component component, Controller controller) {
        Log.i(RendererFactoryImpl.class.getSimpleName(), "Obteniendo renderer para anuncio: " + ad.getTitle());


        try {
            // Order matters: a full view of "clip.mp3" with type VIDEO becomes a MusicRenderer,
            // because the .mp3 test runs before the video test. The WEB_ prefix test is
            // case-sensitive, while the type and YOUTUBE comparisons are not.
            if ("YOUTUBE".equalsIgnoreCase(ad.getTitle())) {
                return null;
            } else if (ad.getTitle().startsWith("WEB_") || "WEB".equalsIgnoreCase(ad.getType())) {
                return new WebRenderer(component, ad, controller, player);
            } else {

                Presentation presentation = ad.findVideoPresentacion();
                if (presentation != null && presentation.getFullview() != null && presentation.getFullview().contains(".mp3")) {
                    return new MusicRenderer(component, ad, controller, player);
                } else if (presentation != null && presentation.isStillImage()) {
                    return new ImageRenderer(component, ad, controller, player);
                } else if (presentation.getFullview() != null &&
                        ("VIDEO".equalsIgnoreCase(ad.getType()) || presentation.getFullview().contains(".mp4")))
                    return new VideoRenderer(component, ad, controller, player);

                return null;
            }
        } catch (NullPointerException e) {
            // A NullPointerException anywhere in the checks, such as from a null title, yields no
            // renderer instead of an exception.
            return null;
        }
    }

    @Override
    public Renderer getWatermarkRenderer(Ad ad, Component component,
                                         Controller controller) {
        return null;
    }

    @Override
    public Renderer getTouchableScreenRenderer(Ad ad, Component component,
                                               Controller controller) {
        return null;
    }

}
