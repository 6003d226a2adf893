/*
 * Keeps a list of every fragment it has added to fragments_container, plus the one that is shown.
 * Subclasses add fragments through attach. showFragment and closeAllFragments prune the rest
 * through keepOnly, which removes them from the FragmentManager and from the list in one
 * transaction. bringShownToFront reads shown when its posted runnable runs, not when it is posted.
 */
package com.qualatra.android.player.music2.activities.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.view.View;

import com.qualatra.android.player.music2.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts the ad fragments in the player's fragments_container. A fragment is added first, laid out
 * behind what is on screen, and shown later; showing it removes every other one. Transactions are
 * committed allowing state loss, since the player posts them at any time.
 */
public abstract class FragmentHandler {

    protected final Activity activity;
    /**
     * Mirrors the fragments added and not yet removed. keepOnly works only from this list and
     * never asks the FragmentManager.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    /**
     * Null when nothing is shown; bringShownToFront then does nothing.
     */
    private Fragment shown;

    protected FragmentHandler(Activity activity) {
        this.activity = activity;
    }

    public abstract void addFragment(Fragment fragment);

    public void showFragment(Fragment fragment) {
        // Set before the posted raise runs, so that raise targets this fragment.
        shown = fragment;
        keepOnly(fragment);
        bringShownToFront();
    }

    /**
     * Called from background threads too, so the work goes to the UI thread.
     */
    public void closeAllFragments() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                shown = null;
                keepOnly(null);
            }
        });
    }

    protected void attach(Fragment fragment) {
        fragments.add(fragment);
        activity.getFragmentManager().beginTransaction().add(R.id.fragments_container, fragment).commitAllowingStateLoss();
    }

    protected void keepOnly(Fragment fragment) {
        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
        // Loops over a copy because the list shrinks inside the loop, and removing while iterating
        // it directly would throw ConcurrentModificationException. With a null argument, every
        // fragment is removed.
        for (Fragment other : new ArrayList<>(fragments)) {
            if (other != fragment) {
                transaction.remove(other);
                fragments.remove(other);
            }
        }
        // Committed even when nothing was removed.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Posted, so it runs once the pending transactions have given the fragments their views.
     */
    protected void bringShownToFront() {
        activity.findViewById(R.id.fragments_container).post(new Runnable() {
            @Override
            public void run() {
                View view = shown == null ? null : shown.getView();
                if (view != null) {
                    view.bringToFront();
                }
            }
        });
    }
}
