/*
 * Reuses Video's arguments and callbacks. It overrides only the view factory, returning a stock
 * VideoView whose own measuring keeps the video's aspect inside the centred frame.
 */
package com.qualatra.android.player.music2.activities.fragments;

import android.content.Context;
import android.net.Uri;
import android.widget.VideoView;

/**
 * Plays a local video like Video, keeping the video's aspect ratio.
 */
public class VideoNoFill extends Video {

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    public static VideoNoFill newInstance(String path, Integer volume) {
        return withArguments(new VideoNoFill(), path, volume);
    }

    @Override
    protected VideoView createVideoView(Context context) {
        return new VideoView(context);
    }
}
