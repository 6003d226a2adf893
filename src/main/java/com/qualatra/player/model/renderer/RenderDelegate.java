/*
 * Hook that shows a ready renderer in place of DualController's own rendering.
 */
package com.qualatra.player.model.renderer;

public interface RenderDelegate {
    void render(RendererEvent rendererEvent, DualController touchableDualController);
}
