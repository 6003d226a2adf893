/*
 * newInstance stores the path, volume and title as arguments and sets the three listeners.
 * onCreateView builds a large centred title and creates a MediaPlayer whose callbacks feed the
 * BaseFragment notifications. It then prepares the player asynchronously, so playback starts from
 * onPrepared. onDestroy releases the player. getMediaPlayer returns null before the view exists
 * and after destruction.
 */
package com.qualatra.android.player.music2.activities.fragments;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Plays a local mp3 with a MediaPlayer and shows its title. Ready when prepared, completed at the
 * end, error on error.
 */
public class Music extends BaseFragment {

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    private static final String ARG_PATH = "path";
    private static final String ARG_VOLUME = "volume";
    private static final String ARG_TITLE = "title";

    private MediaPlayer mediaPlayer;

    public static Music newInstance(String path, Integer volume, String title, FragmentReadyListener readyListener,
                                    FragmentCompletedListener completedListener, FragmentErrorListener errorListener) {
        Music fragment = new Music();
        Bundle args = new Bundle();
        args.putString(ARG_PATH, path);
        // Volume is a percentage; null means 100, full level.
        args.putInt(ARG_VOLUME, volume == null ? 100 : volume);
        args.putString(ARG_TITLE, title);
        fragment.setArguments(args);
        fragment.setFragmentReadyListener(readyListener);
        fragment.setFragmentCompletedListener(completedListener);
        fragment.setFragmentErrorListener(errorListener);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView title = new TextView(getActivity());
        title.setText(getArguments().getString(ARG_TITLE));
        title.setTextSize(32);
        title.setGravity(Gravity.CENTER);
        // Dividing by 100f keeps the fraction: 40 gives 0.4f instead of the integer 0.
        float volume = getArguments().getInt(ARG_VOLUME) / 100f;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playback begins as soon as preparation ends, before the listener hears of it.
                mp.start();
                notifyReady();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                notifyCompleted();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                notifyError();
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        // setDataSource throws for a missing or unreadable file. That is reported through the same
        // notifyError path as playback errors, and the title view is still returned.
        try {
            mediaPlayer.setDataSource(getArguments().getString(ARG_PATH));
            mediaPlayer.setVolume(volume, volume);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            notifyError();
        }
        return title;
    }

    @Override
    public void onDestroy() {
        if (mediaPlayer != null) {
            // Frees the native player. Clearing the field keeps getMediaPlayer from handing out a
            // released one.
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }
}
