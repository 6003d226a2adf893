/*
 * Checks two screens besides the player. WebActivity should return to EnhancedPlayer exactly once
 * after a long time without a touch, and shut its timer down when it ends. SurfacePlayer should
 * start SynchronizerService from its timer.
 */
package com.qualatra.android.player.music2;

import android.webkit.WebView;

import com.qualatra.android.player.music2.activities.EnhancedPlayer;
import com.qualatra.android.player.music2.activities.SurfacePlayer;
import com.qualatra.android.player.music2.activities.WebActivity;
import com.qualatra.android.player.music2.synchronizer.SynchronizerService;
import com.qualatra.android.player.music2.util.ConfigurationUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.ExecutorService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** WebActivity and SurfacePlayer. */
public class OtherScreensTest extends AppTest {

    @Test
    public void theFormPageGoesBackToThePlayerOnceAfterThirtySecondsWithoutATouch() throws Exception {
        WebActivity form = open(WebActivity.class);
        assertTrue(shadowOf((WebView) form.findViewById(R.id.web_view)).getLastLoadedUrl().contains("/forms/"));

        // The last interaction is set 31 s in the past, so the next tick already finds it over the
        // limit.
        write(form, "lastInteraction", System.currentTimeMillis() - 31000);
        Thread.sleep(11000); // two ticks of its five-second timer

        assertEquals(EnhancedPlayer.class.getName(), nextStarted(form).getComponent().getClassName());
        // A second null shows the return to the player is started only once, although the timer
        // ticked twice.
        assertNull(nextStarted(form));

        // A fresh instance is taken through its whole lifecycle, to check that ending the screen
        // shuts down its timer executor.
        ActivityController<WebActivity> left = Robolectric.buildActivity(WebActivity.class).setup();
        left.pause().stop().destroy();
        assertTrue(((ExecutorService) read(left.get(), "scheduleTaskExecutor")).isShutdown());
    }

    @Test
    public void surfacePlayerSynchronizesInTheBackground() throws Exception {
        SurfacePlayer surface = open(SurfacePlayer.class);
        assertTrue(ConfigurationUtil.IS_RUNNING);

        // SynchronizerService should be the next service started once the timer has run.
        runTimerNow(surface, "scheduleTaskExecutor");
        assertEquals(SynchronizerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
