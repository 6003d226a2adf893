/*
 * Plays a video ad in a Video fragment and reports its lifecycle to the player. load picks the
 * filling or non-filling fragment from the component's stretch setting, wires ready, completed and
 * error callbacks that also refresh the activity timestamp, and adds the fragment; render only
 * shows it. getLastKnownActivity lets a watcher tell live playback from a stall by comparing the
 * view's position between polls.
 */
package com.qualatra.android.player.music2.activities.renderers;

import android.app.Fragment;

import com.qualatra.android.player.music2.activities.EnhancedPlayer;
import com.qualatra.android.player.music2.activities.fragments.BaseFragment;
import com.qualatra.android.player.music2.activities.fragments.Video;
import com.qualatra.android.player.music2.activities.fragments.VideoNoFill;
import com.qualatra.android.player.music2.util.ConfigurationUtil;
import com.qualatra.player.model.inner.Ad;
import com.qualatra.player.model.inner.Component;
import com.qualatra.player.model.inner.Player;
import com.qualatra.player.model.inner.Presentation;
import com.qualatra.player.model.renderer.Controller;

import java.util.Date;

public class VideoRenderer extends BaseRenderer {

    Video video;
    int lastPosition = 0;
    Date lastKnownActivity = new Date();
    public VideoRenderer(Component component, Ad ad, Controller controller, EnhancedPlayer player) {
        super(component, ad, controller, player);
    }

    @Override
    public Fragment getFragment() {
        return video;
    }

    @Override
    public void fullscreenMode() {
    }

    @Override
    public void normalMode() {
    }

    @Override
    public void load() {

        Presentation presentation = getAd().findVideoPresentacion();
        String url = null;
        // When a thumbnail is set it is used as the video URL in preference to the full view.
        if (presentation.getThumbnail() == null) {
            url = presentation.getFullview();
        } else {
            url = presentation.getThumbnail();
        }

        ConfigurationUtil util = (ConfigurationUtil) getPlayer().getApplication();
        Integer volume = util.getAnunciante().getVolume();

        // The component must be a Player. A stretchToFill of true selects Video and false selects
        // VideoNoFill, whose instance is assignable to the Video field.
        Boolean stretchToFill = ((Player) getComponent()).getStretchToFill();
        if( stretchToFill )
            video = Video.newInstance(url, volume);
        else
            video = VideoNoFill.newInstance(url, volume);

        lastKnownActivity = new Date();
        
        
        video.setFragmentReadyListener(new BaseFragment.FragmentReadyListener() {

            @Override
            public void onFragmentReady() {
                lastKnownActivity = new Date();
                VideoRenderer.this.ready();
            }
        });

        video.setFragmentCompletedListener(new BaseFragment.FragmentCompletedListener() {

            @Override
            public void onCompleted() {
                lastKnownActivity = new Date();
                // The end of playback finishes the renderer only when it has not been hidden.
                if( !getHidden() ) VideoRenderer.this.finish();
            }
        });

        video.setFragmentErrorListener(new BaseFragment.FragmentErrorListener() {

            @Override
            public void onError() {
                lastKnownActivity = new Date();
                VideoRenderer.this.error();
            }
        });

        getPlayer().addFragment(video);
    }

    @Override
    public void render() {
        getPlayer().showFragment(video);
    }

    @Override
    public Date getLastKnownActivity() {

        // Needs load first so that video is set. A change in position while playing, such as 3000
        // to 4000 ms, updates the timestamp; a paused or frozen view keeps the old one.
        if( video.getVideoView() != null &&
                video.getVideoView().isPlaying() && lastPosition != video.getVideoView().getCurrentPosition()){
            lastPosition = video.getVideoView().getCurrentPosition();
            lastKnownActivity = new Date();
        }

        return lastKnownActivity;
    }
}
