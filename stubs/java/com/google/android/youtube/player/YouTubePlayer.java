/*
 * Stand-in for the YouTube Android Player API, which no registry here serves: the player and its
 * listener types, exactly as YoutubeRenderer uses them.
 */
package com.google.android.youtube.player;

/**
 * Declares only these calls; the real interface also has pause, seekToMillis, cueVideo and
 * release.
 */
public interface YouTubePlayer {

    void loadVideo(String videoId);

    void play();

    void setPlaybackEventListener(PlaybackEventListener listener);

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    enum ErrorReason {
        /**
         * The only reason here; the real enum also names NETWORK_ERROR, NOT_PLAYABLE and more.
         */
        UNKNOWN
    }

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface PlaybackEventListener {
        void onPlaying();

        void onPaused();

        void onStopped();

        void onBuffering(boolean isBuffering);

        void onSeekTo(int newPositionMillis);
    }

    interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }
}
