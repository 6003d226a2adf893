/*
 * Holds three optional listeners that subclasses fire through notifyReady, notifyCompleted and
 * notifyError. Each notify does nothing while its listener is unset.
 */
package com.qualatra.android.player.music2.activities.fragments;

import android.app.Fragment;

/**
 * Base of the ad fragments: the listeners are set before the fragment is attached and told when
 * its content is ready, has completed or has failed.
 */
public class BaseFragment extends Fragment {

    public interface FragmentReadyListener {
        void onFragmentReady();
    }

    public interface FragmentCompletedListener {
        void onCompleted();
    }

    public interface FragmentErrorListener {
        void onError();
    }

    /**
     * Plain fields, not arguments. A fragment the system recreates starts with all three null and
     * notifies no one.
     */
    private FragmentReadyListener fragmentReadyListener;
    private FragmentCompletedListener fragmentCompletedListener;
    private FragmentErrorListener fragmentErrorListener;

    public void setFragmentReadyListener(FragmentReadyListener fragmentReadyListener) {
        this.fragmentReadyListener = fragmentReadyListener;
    }

    public void setFragmentCompletedListener(FragmentCompletedListener fragmentCompletedListener) {
        this.fragmentCompletedListener = fragmentCompletedListener;
    }

    public void setFragmentErrorListener(FragmentErrorListener fragmentErrorListener) {
        this.fragmentErrorListener = fragmentErrorListener;
    }

    /**
     * Music starts playback before calling this; Video sets the volume first.
     */
    protected void notifyReady() {
        if (fragmentReadyListener != null) {
            fragmentReadyListener.onFragmentReady();
        }
    }

    protected void notifyCompleted() {
        if (fragmentCompletedListener != null) {
            fragmentCompletedListener.onCompleted();
        }
    }

    protected void notifyError() {
        if (fragmentErrorListener != null) {
            fragmentErrorListener.onError();
        }
    }
}
