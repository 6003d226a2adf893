/*
 * newInstance puts the URL and the hardware-acceleration switch in the arguments. The client and
 * the exposed object are plain fields. onCreateView applies them only when it builds the WebView,
 * so they must be set before that. It then loads the URL and returns the view.
 */
package com.qualatra.android.player.music2.activities.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a web page, remote or downloaded, with JavaScript and DOM storage on, the given client and
 * the given object exposed to the page as "Android".
 */
public class Web extends BaseFragment {

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    private static final String ARG_URL = "url";
    private static final String ARG_DISABLE_HARDWARE_ACCELERATION = "disableHardwareAcceleration";

    /**
     * Not in the Bundle, so a fragment the system recreates has neither a client nor an interface.
     */
    private WebViewClient webClient;
    private Object javascriptInterface;

    public static Web newInstance(String url, Boolean disableHardwareAcceleration) {
        Web fragment = new Web();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        // A null flag counts as false.
        args.putBoolean(ARG_DISABLE_HARDWARE_ACCELERATION, Boolean.TRUE.equals(disableHardwareAcceleration));
        fragment.setArguments(args);
        return fragment;
    }

    public void setWebClient(WebViewClient webClient) {
        this.webClient = webClient;
    }

    public void setJavascriptInterface(Object javascriptInterface) {
        this.javascriptInterface = javascriptInterface;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Lets downloaded pages load from local file paths.
        settings.setAllowFileAccess(true);
        if (getArguments().getBoolean(ARG_DISABLE_HARDWARE_ACCELERATION)) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // Without a client, the WebView's default handling applies.
        if (webClient != null) {
            webView.setWebViewClient(webClient);
        }
        if (javascriptInterface != null) {
            // Added before loadUrl, since an added object is visible only to pages loaded
            // afterwards.
            webView.addJavascriptInterface(javascriptInterface, "Android");
        }
        webView.loadUrl(getArguments().getString(ARG_URL));
        return webView;
    }
}
