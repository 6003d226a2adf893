/*
 * newInstance packs the path, the optional size and the stretch flag into the arguments Bundle.
 * onCreateView reads them back, uses the screen's pixel size for a missing width or height, and
 * returns a plain ImageView holding the bitmap decoded by ImageUtil.
 */
package com.qualatra.android.player.music2.activities.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.qualatra.android.player.music2.util.ImageUtil;

/**
 * Shows a local image, decoded near the requested size, stretched or with its aspect ratio kept.
 */
public class Image extends BaseFragment {

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    private static final String ARG_PATH = "path";
    private static final String ARG_WIDTH = "width";
    private static final String ARG_HEIGHT = "height";
    private static final String ARG_STRETCH = "stretchToFill";

    public static Image newInstance(String path, Integer width, Integer height, Boolean stretchToFill) {
        Image fragment = new Image();
        Bundle args = new Bundle();
        args.putString(ARG_PATH, path);
        // Left out rather than stored as zero, so the getInt default (the display size) applies.
        if (width != null) {
            args.putInt(ARG_WIDTH, width);
        }
        if (height != null) {
            args.putInt(ARG_HEIGHT, height);
        }
        // A null flag counts as false.
        args.putBoolean(ARG_STRETCH, Boolean.TRUE.equals(stretchToFill));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        int width = args.getInt(ARG_WIDTH, getResources().getDisplayMetrics().widthPixels);
        int height = args.getInt(ARG_HEIGHT, getResources().getDisplayMetrics().heightPixels);
        ImageView imageView = new ImageView(getActivity());
        // FIT_XY fills the view's bounds and may distort the image. FIT_CENTER fits it inside the
        // view, keeping its aspect ratio.
        imageView.setScaleType(args.getBoolean(ARG_STRETCH) ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.FIT_CENTER);
        // An unreadable file decodes to a null bitmap, so the view stays empty. The sampled size
        // only bounds the decode; the scale type does the final fit.
        imageView.setImageBitmap(ImageUtil.decodeSampledBitmapFromFile(args.getString(ARG_PATH), width, height));
        return imageView;
    }
}
