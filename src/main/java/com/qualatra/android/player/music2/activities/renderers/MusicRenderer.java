/*
 * Plays an audio ad through the Music fragment and tracks playback for whoever monitors activity.
 * load creates the fragment with listeners that forward its ready, completed and error events to
 * this renderer, so ready comes from the fragment and not from load. render first starts a
 * one-time background reset of audio votes through the service facade, then shows the fragment.
 * getLastKnownActivity polls the fragment's MediaPlayer, so a stalled position leaves the
 * timestamp old.
 */
package com.qualatra.android.player.music2.activities.renderers;

import android.app.Fragment;

import com.qualatra.android.player.music2.activities.EnhancedPlayer;
import com.qualatra.android.player.music2.activities.fragments.BaseFragment;
import com.qualatra.android.player.music2.activities.fragments.Music;
import com.qualatra.android.player.music2.services.ConfigurationSvcImpl;
import com.qualatra.android.player.music2.services.ServiceFacadeImpl;
import com.qualatra.android.player.music2.util.ConfigurationUtil;
import com.qualatra.player.model.inner.Ad;
import com.qualatra.player.model.inner.Component;
import com.qualatra.player.model.inner.Presentation;
import com.qualatra.player.model.renderer.Controller;

import java.util.Date;

public class MusicRenderer extends BaseRenderer {

    Music music;
    /**
     * Set only after a successful reset; once it is true, later renders start no thread.
     */
    private boolean audiosResetted = false;
    private boolean resetAudioVotesThreadRunning = false;
    /**
     * Static, so vote resets from all MusicRenderer instances run one at a time.
     */
    private static final Object LOCK = new Object();
    private int lastPosition = 0;
    private Date lastKnownActivity = new Date();

    public MusicRenderer(Component component, Ad ad, Controller controller, EnhancedPlayer player) {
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
        return music;
    }

    @Override
    public void load() {

        Presentation presentation = getAd().findVideoPresentacion();
        String url = null;
        if (presentation.getThumbnail() == null) {
            url = presentation.getFullview();
        } else {
            url = presentation.getThumbnail();
        }

        // The application object must be a ConfigurationUtil; the advertiser's volume setting is
        // handed to the fragment.
        ConfigurationUtil util = (ConfigurationUtil) getPlayer().getApplication();
        Integer volume = util.getAnunciante().getVolume();

        BaseFragment.FragmentReadyListener readyListener = new BaseFragment.FragmentReadyListener() {

            @Override
            public void onFragmentReady() {
                MusicRenderer.this.ready();
                lastKnownActivity = new Date();
            }
        };

        BaseFragment.FragmentCompletedListener completedListener = new BaseFragment.FragmentCompletedListener() {

            @Override
            public void onCompleted() {
                lastKnownActivity = new Date();
                // Completion refreshes the timestamp either way, but finishes the renderer only
                // while it is not hidden.
                if( !getHidden() ) MusicRenderer.this.finish();
            }
        };

        BaseFragment.FragmentErrorListener errorListener = new BaseFragment.FragmentErrorListener() {

            @Override
            public void onError() {
                MusicRenderer.this.error();
            }
        };

        music = Music.newInstance(url, volume, getAd().getTitle(), readyListener, completedListener, errorListener);
        lastKnownActivity = new Date();

        music.setFragmentReadyListener(readyListener);
        music.setFragmentCompletedListener(completedListener);
        music.setFragmentErrorListener(errorListener);

        getPlayer().addFragment(music);
    }

    public synchronized void resetAudioVotes() {
        // The synchronized method plus the running flag allow at most one reset thread per
        // renderer. A failure leaves audiosResetted false, so the next render tries again.
        if (!resetAudioVotesThreadRunning && !audiosResetted) {
            resetAudioVotesThreadRunning = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (LOCK) {
                        try {
                            Long componentId = Long.valueOf(MusicRenderer.this.getComponent().getId());
                            ConfigurationSvcImpl configurationSvc = new ConfigurationSvcImpl((ConfigurationUtil) MusicRenderer.this.getPlayer().getApplication());
                            ServiceFacadeImpl serviceFacade = new ServiceFacadeImpl(configurationSvc);
                            // Sends the component id, the ad id, the controller's playlist as a
                            // string and whether playback comes from the voted list.
                            serviceFacade.resetAudioVotes(componentId, Long.valueOf(MusicRenderer.this.getAd().getId()), MusicRenderer.this.getController().getMultipleSampleSource().getPlaylistAsString(), MusicRenderer.this.getController().getMultipleSampleSource().getPlayingFromVotedList());
                            MusicRenderer.this.audiosResetted = true;
                        } catch (Throwable e) {
                            // Any Throwable, runtime errors included, is absorbed here and only
                            // marks the reset as not done.
                            MusicRenderer.this.audiosResetted = false;
                        }
                    }
                    resetAudioVotesThreadRunning = false;
                }
            }).start();
        }
    }

    @Override
    public void render() {
        resetAudioVotes();
        getPlayer().showFragment(music);
    }

    @Override
    public Date getLastKnownActivity() {

        // Requires load to have run so that music is set. The timestamp moves only while playing
        // and when the position differs from the last poll: positions 5000 then 5200 update it,
        // but 5200 twice in a row does not.
        if (music.getMediaPlayer() != null
                && music.getMediaPlayer().isPlaying() && lastPosition != music.getMediaPlayer().getCurrentPosition()) {
            lastPosition = music.getMediaPlayer().getCurrentPosition();
            lastKnownActivity = new Date();
        }

        return lastKnownActivity;
    }
}
