/*
 * Pairs an event kind with the renderer that raised it, both held in final fields, so a listener
 * can react by type and compare the source renderer.
 */
package com.qualatra.player.model.renderer;

public class RendererEvent {

    private final RendererEventType eventType;
    private final Renderer renderer;

    public RendererEvent(RendererEventType eventType, Renderer renderer) {
        this.eventType = eventType;
        this.renderer = renderer;
    }

    public RendererEventType getEventType() {
        return eventType;
    }

    public Renderer getRenderer() {
        return renderer;
    }

    public enum RendererEventType {

        ON_BEGIN, ON_READY, ON_FINISH, ON_ERROR, ON_PAUSE, ON_SKIP;

    }

}
