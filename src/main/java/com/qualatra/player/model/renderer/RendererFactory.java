/*
 * Builds renderers for an ad in a component, each tied to a controller: a main renderer, a
 * touch-screen renderer or a watermark renderer.
 */
package com.qualatra.player.model.renderer;

import com.qualatra.player.model.inner.Ad;
import com.qualatra.player.model.inner.Component;

public interface RendererFactory {

    Renderer getRendererInstance(Ad ad, Component comp, Controller controller);

    Renderer getTouchableScreenRenderer(Ad ad, Component geComp, Controller controller);

    Renderer getWatermarkRenderer(Ad ad, Component geComp, Controller controller);
}
