/*
 * Adds a fragment next to the others, then brings the shown one back to the front, so the newcomer
 * loads hidden until showFragment.
 */
package com.qualatra.android.player.music2.activities.fragment;

import android.app.Activity;
import android.app.Fragment;

/**
 * Keeps the next ad prepared behind the shown one until it is shown.
 */
public class DualFragmentHandler extends FragmentHandler {

    public DualFragmentHandler(Activity activity) {
        super(activity);
    }

    @Override
    public void addFragment(Fragment fragment) {
        attach(fragment);
        bringShownToFront();
    }
}
