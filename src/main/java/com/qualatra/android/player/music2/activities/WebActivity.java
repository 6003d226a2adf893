/*
 * Shows a web form in a WebView with JavaScript and DOM storage on, and hands control back to
 * EnhancedPlayer once the user has been idle. Each touch or key press refreshes lastInteraction
 * through onUserInteraction; a scheduled task checks it every 5 seconds and, after 30 seconds of
 * idleness, opens the player and stops its own executor. onDestroy shuts the executor down in case
 * the idle path never ran.
 */
package com.qualatra.android.player.music2.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qualatra.android.player.music2.R;

import java.util.Calendar;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class WebActivity extends Activity {

    private WebView webView;
    /**
     * Set when the activity object is constructed, so the idle window counts from creation until
     * the first interaction.
     */
    private Long lastInteraction = Calendar.getInstance().getTimeInMillis();

    private ScheduledExecutorService scheduleTaskExecutor;

    /**
     * Android calls this for every touch, key or trackball event, which resets the idle clock.
     */
    public void onUserInteraction() {
        lastInteraction = Calendar.getInstance().getTimeInMillis();
        super.onUserInteraction();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        this.prepareTimers();
        webView = findViewById(R.id.web_view);
        // Opaque black behind the page while it loads.
        webView.setBackgroundColor(Color.BLACK);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                Log.d("Web", message + " -- From line " +
                        lineNumber + " of " + sourceID);
            }
        });
        webView.setWebViewClient(new WebViewClient());
        String urlString = "http://www.player.example/content-provider/forms/classic?" +
                "spreadsheetId=SPREADSHEET_ID_PLACEHOLDER&" +
                "brandingRange=branding!A2:B&" +
                "questionsRange=questions!A2:B&" +
                "answersRange=answers!A2:B&" +
                "resultRange=result!A2:G";
        webView.loadUrl(urlString);
    }


    public void prepareTimers() {
        this.scheduleTaskExecutor = Executors.newScheduledThreadPool(5);
        // Every 5 seconds, return to the player after 30 seconds without user interaction
        scheduleTaskExecutor.scheduleAtFixedRate(new Runnable() {
            public void run() {
                // For example, with the last touch at 0 s, the checks at 5 to 30 s see at most
                // 30000 ms, which is not greater, and the check at 35 s opens the player.
                if((Calendar.getInstance().getTimeInMillis() - lastInteraction) > 30000L) {

                    Intent newWindowIntent =
                            new Intent(WebActivity.this,
                                    EnhancedPlayer.class);
                    startActivity(newWindowIntent);
                    // shutdown lets no further runs start, so the player is opened only once from
                    // this activity.
                    scheduleTaskExecutor.shutdown();
                }
            }
        }, 5000, 5000, TimeUnit.MILLISECONDS);
    }

    @Override
    protected void onDestroy() {
        // shutdownNow also cancels the periodic check if the user leaves before the idle timeout,
        // so no stray task opens the player later.
        scheduleTaskExecutor.shutdownNow();
        super.onDestroy();
    }

}
