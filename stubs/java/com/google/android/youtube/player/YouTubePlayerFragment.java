/*
 * Stand-in for the YouTube Android Player API's fragment, which no registry here serves. The
 * YouTube service is a Google service that is not rebuilt: initialize always reports that it is
 * missing.
 */
package com.google.android.youtube.player;

import android.app.Fragment;

public class YouTubePlayerFragment extends Fragment implements YouTubePlayer.Provider {

    public static YouTubePlayerFragment newInstance() {
        return new YouTubePlayerFragment();
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        // Ignores the key and calls back at once; the library answers asynchronously.
        listener.onInitializationFailure(this, YouTubeInitializationResult.SERVICE_MISSING);
    }
}
