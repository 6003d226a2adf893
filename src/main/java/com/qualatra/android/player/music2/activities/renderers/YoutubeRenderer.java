/*
 * Plays a YouTube video ad with the YouTube player library and acts as its own initialization,
 * playback and state listener. The constructor pulls the video id from the ad link, and load
 * creates the player fragment, starts initialization with the application key and adds the
 * fragment to the host. On success the video is loaded and played: the first start reports ready,
 * the end finishes the renderer, and playback or initialization errors report an error.
 */
package com.qualatra.android.player.music2.activities.renderers;

import android.app.Fragment;
import android.util.Log;

import com.qualatra.android.player.music2.activities.EnhancedPlayer;
import com.qualatra.player.model.inner.Ad;
import com.qualatra.player.model.inner.Component;
import com.qualatra.player.model.renderer.Controller;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;

public class YoutubeRenderer extends BaseRenderer implements YouTubePlayer.OnInitializedListener,
        YouTubePlayer.PlaybackEventListener, YouTubePlayer.PlayerStateChangeListener {


    private static final String TAG = "YoutubeRenderer";
    private static final String APPLICATION_KEY = "YOUR_YOUTUBE_API_KEY";
    YouTubePlayerFragment youTubePlayerFragment;

    /**
     * Replaced by the id parsed from the ad link in the constructor.
     */
    String youTubeVideoId = "IhP3J0j9JmY";
    /**
     * Becomes true on the first video start, so ready is reported just once.
     */
    boolean firstTime = false;

    public YoutubeRenderer(Component component, Ad ad, Controller controller, EnhancedPlayer player) {
        super(component, ad, controller, player);

        // Link format: .../youtube/<videoId>/
        int startIndex = ad.getLink().indexOf("/youtube/");
        // 9 is the length of "/youtube/". A link ending in "/youtube/abc/x" gives "abc/x", and the
        // id is the part before the next slash, "abc". Without a slash after the id, the whole rest
        // is the id.
        String substring = ad.getLink().substring(startIndex + 9, ad.getLink().length());
        youTubeVideoId = substring.indexOf("/") < 0 ? substring : substring.substring(0, substring.indexOf("/"));
    }

    @Override
    public void fullscreenMode() {
    }

    @Override
    public void normalMode() {
    }

    @Override
    public Fragment getFragment() {
        return youTubePlayerFragment;
    }

    @Override
    public void load() {
        youTubePlayerFragment = YouTubePlayerFragment.newInstance();
        // Passing this makes onInitializationSuccess or onInitializationFailure the next step.
        youTubePlayerFragment.initialize(APPLICATION_KEY, this);
        getPlayer().addFragment(youTubePlayerFragment);
    }

    @Override
    public void render() {
        getPlayer().showFragment(youTubePlayerFragment);
    }

    /**
     * Ad, loading, buffering, pause, play, seek and stop events are ignored. Among player events,
     * only start, end and error affect the renderer.
     */
    @Override
    public void onAdStarted() {

    }

    @Override
    public void onLoaded(String videoId) {

    }

    @Override
    public void onVideoEnded() {
        // Unlike the other renderers, this finishes without checking the hidden flag.
        finish();
    }

    @Override
    public void onVideoStarted() {
        if (!firstTime) {
            firstTime = true;
            ready();
        }
    }

    @Override
    public void onLoading() {

    }

    @Override
    public void onBuffering(boolean isBuffering) {

    }

    @Override
    public void onPaused() {

    }

    @Override
    public void onPlaying() {

    }

    @Override
    public void onSeekTo(int newPositionMillis) {

    }

    @Override
    public void onStopped() {

    }

    @Override
    public void onError(YouTubePlayer.ErrorReason reason) {
        Log.i(TAG, "ERROR AL REPRODUCIR YOUTUBE: " + reason.name() + ", " + reason.toString());
        error();
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider p, YouTubeInitializationResult result) {
        Log.i(TAG, "Error al inicializar: [" + p.toString() + "] " + result.name());
        error();
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player,
                                        boolean wasRestored) {
        // loadVideo followed by play starts playback. The renderer then registers itself for
        // playback events and state changes, which drive ready, finish and error.
        player.loadVideo(youTubeVideoId);
        player.play();
        player.setPlaybackEventListener(this);
        player.setPlayerStateChangeListener(this);
    }
}
