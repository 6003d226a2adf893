/*
 * Shows a still image ad for a fixed time. load builds the Image fragment from the ad's
 * presentation, adds it to the player and reports ready at once, without waiting for the image.
 * render shows the fragment and schedules finish after the presentation duration in seconds,
 * unless the renderer was hidden in the meantime.
 */
package com.qualatra.android.player.music2.activities.renderers;

import android.app.Fragment;
import android.os.Handler;

import com.qualatra.android.player.music2.activities.EnhancedPlayer;
import com.qualatra.android.player.music2.activities.fragments.Image;
import com.qualatra.player.model.inner.Ad;
import com.qualatra.player.model.inner.Component;
import com.qualatra.player.model.inner.Player;
import com.qualatra.player.model.inner.Presentation;
import com.qualatra.player.model.renderer.Controller;

public class ImageRenderer extends BaseRenderer {

    Image image;

    public ImageRenderer(Component component, Ad ad, Controller controller, EnhancedPlayer player) {
        super(component, ad, controller, player);
    }

    @Override
    public void fullscreenMode() {
    }

    @Override
    public void normalMode() {
    }

    @Override
    public Fragment getFragment() {
        return image;
    }

    @Override
    public void load() {

        Presentation presentation = getAd().findVideoPresentacion();
        String url = null;
        // The thumbnail is used whenever it is present; the full view is the fallback.
        if (presentation.getThumbnail() == null) {
            url = presentation.getFullview();
        } else {
            url = presentation.getThumbnail();
        }

        // The component must be a Player for this cast; its stretch flag is passed on to the
        // fragment.
        Boolean stretchToFill = ((Player) getComponent()).getStretchToFill();
        image = Image.newInstance(url, getComponent().getWidth(), getComponent().getHeight(), stretchToFill);
        getPlayer().addFragment(image);
        ready();
    }

    @Override
    public void render() {
        getPlayer().showFragment(image);

        // The Handler is created inside runOnUiThread so it binds to the main looper. For a
        // duration of 15 the hidden check and finish run 15000 ms later.
        getPlayer().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if( !getHidden() ) finish();
                    }
                }, getAd().findVideoPresentacion().getDuracion() * 1000);
            }
        });
    }

}
