/*
 * Callback through which renderers deliver RendererEvent notifications to their registered
 * listeners.
 */
package com.qualatra.player.model.renderer;

public interface RendererListener {

    public void onEvent(RendererEvent event);

}
