/*
 * Shared base for the player's renderers: it keeps the EnhancedPlayer that hosts each renderer's
 * fragment, registers that player as listener of renderer events, and tracks ready and hidden
 * state. Subclasses build a fragment in load and show it in render. ready here passes to the
 * parent at most once, and hide only sets a flag that subclasses check before finishing on timers
 * or completion callbacks.
 */
package com.qualatra.android.player.music2.activities.renderers;

import android.app.Fragment;
import android.util.Log;

import com.qualatra.android.player.music2.activities.EnhancedPlayer;
import com.qualatra.player.model.inner.Ad;
import com.qualatra.player.model.inner.Component;
import com.qualatra.player.model.renderer.AbstractRenderer;
import com.qualatra.player.model.renderer.Controller;
import com.qualatra.player.model.renderer.Renderer;

public abstract class BaseRenderer extends AbstractRenderer {

    private EnhancedPlayer player;
    private Boolean isReady = false;
    private Boolean hidden = false;

    public BaseRenderer(Component component, Ad ad, Controller controller, EnhancedPlayer player) {
        super(component, ad, controller);
        this.player = player;
        addRendererListener(player);
    }

    public EnhancedPlayer getPlayer() {
        return player;
    }

    public void setPlayer(EnhancedPlayer player) {
        this.player = player;
    }

    @Override
    protected synchronized void ready() {
        // Synchronized together with this flag, so repeated or concurrent calls, such as a timer
        // and a page callback both firing, reach super.ready() only on the first call.
        if (!isReady) {
            Log.i(WebRenderer.class.getSimpleName(), "Se ha mandado a llamar el READY!");
            this.isReady = true;
            super.ready();
        }
    }

    @Override
    public void hide() {
        this.hidden = true;
    }

    public Boolean getHidden() {
        return hidden;
    }

    public abstract Fragment getFragment();

    public Boolean isReady() {
        return isReady;
    }


    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void close(Renderer renderer) {
        System.out.println("Cerrando fragment... " + renderer);

        // A null renderer means close everything: all fragments in the player are closed before
        // this renderer closes itself.
        if (renderer == null) {
            player.closeAllFragments();
        }

        close();
    }

}
