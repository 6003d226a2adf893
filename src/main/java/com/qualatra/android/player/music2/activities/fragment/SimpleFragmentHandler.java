/*
 * Adds the fragment and at once removes every other one, so at most one sits in the container.
 * showFragment then only records it and raises it.
 */
package com.qualatra.android.player.music2.activities.fragment;

import android.app.Activity;
import android.app.Fragment;

/**
 * One fragment at a time: the next one replaces the current one when it is added.
 */
public class SimpleFragmentHandler extends FragmentHandler {

    public SimpleFragmentHandler(Activity activity) {
        super(activity);
    }

    @Override
    public void addFragment(Fragment fragment) {
        attach(fragment);
        keepOnly(fragment);
    }
}
