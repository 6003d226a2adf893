/*
 * Declares an activity that takes part in synchronization and listens for renderer events, but
 * every override has an empty body or returns false, so it reacts to neither.
 */
package com.qualatra.android.player.music2.activities;

import com.qualatra.android.player.music2.synchronizer.SynchronizerBaseActivity;
import com.qualatra.player.model.renderer.RendererEvent;
import com.qualatra.player.model.renderer.RendererListener;

public class SurfacePlayer extends SynchronizerBaseActivity implements RendererListener {
    @Override
    protected boolean meetsCondition() {
        return false;
    }

    @Override
    public void onSynchronizerComplete() {

    }

    @Override
    public void onEvent(RendererEvent rendererEvent) {

    }
}
