/*
 * withArguments stores the path and volume in the Bundle. It is generic so that subclasses reuse
 * it with their own type. onCreateView wraps the VideoView from the overridable createVideoView in
 * a FrameLayout, links its callbacks to the BaseFragment notifications, and starts it. The volume
 * is applied only in onPrepared, once VideoView has a MediaPlayer.
 */
package com.qualatra.android.player.music2.activities.fragments;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

/**
 * Plays a local video file stretched to fill, at the given volume, starting by itself. Ready when
 * prepared, completed at the end, error on error.
 */
public class Video extends BaseFragment {

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    private static final String ARG_PATH = "path";
    private static final String ARG_VOLUME = "volume";

    private VideoView videoView;

    public static Video newInstance(String path, Integer volume) {
        return withArguments(new Video(), path, volume);
    }

    protected static <T extends Video> T withArguments(T fragment, String path, Integer volume) {
        Bundle args = new Bundle();
        args.putString(ARG_PATH, path);
        args.putInt(ARG_VOLUME, volume == null ? 100 : volume);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A VideoView that takes the whole size it is given instead of keeping the video's aspect.
     */
    protected VideoView createVideoView(Context context) {
        return new VideoView(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // With a size of 0, getDefaultSize returns the spec's size for AT_MOST and
                // EXACTLY, and 0 for UNSPECIFIED. Under the MATCH_PARENT parameters below, the
                // view takes the frame's full size whatever the video's aspect.
                setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Final so the prepared listener can capture it. The percentage maps to the 0–1 scale, so
        // 100 gives 1.0f.
        final float volume = getArguments().getInt(ARG_VOLUME) / 100f;
        FrameLayout layout = new FrameLayout(getActivity());
        videoView = createVideoView(getActivity());
        layout.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.setVolume(volume, volume);
                notifyReady();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                notifyCompleted();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                notifyError();
                // Returning true keeps VideoView from showing its own error dialog.
                return true;
            }
        });
        videoView.setVideoPath(getArguments().getString(ARG_PATH));
        // Calling start before preparation is allowed: VideoView records the request and plays
        // once prepared.
        videoView.start();
        return layout;
    }

    /**
     * Null until onCreateView has run.
     */
    public VideoView getVideoView() {
        return videoView;
    }
}
