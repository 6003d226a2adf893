/*
 * Exercises the app's background work on the shared test base. Repeated requests to start the
 * system threads must give one player-info report, one watchdog start and one health checker.
 * Stalled playback or sync must make the checker reboot. The two watcher services must reopen the
 * setup screen. Both a sync and a direct garbage-collector call must delete only ad folders that
 * no longer serve.
 */
package com.qualatra.android.player.music2;

import android.app.IntentService;
import android.content.Intent;

import com.cydeno.HealthChecker;
import com.qualatra.android.player.music2.activities.MainActivity;
import com.qualatra.android.player.music2.services.StartWatcherService;
import com.qualatra.android.player.music2.services.WatcherService;
import com.qualatra.android.player.music2.util.ConfigurationUtil;
import com.qualatra.player.common.gc.GarbageCollector;
import com.qualatra.player.model.inner.Component;
import com.qualatra.player.model.inner.Player;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The system threads, the watcher services and the clean-up of unused ads. */
public class BackgroundTest extends AppTest {

    /**
     * 86,400,000 ms; folders are aged two days with it so they look stale.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Test
    public void systemThreadsStartOnceHoweverOftenTheyAreAsked() throws Exception {
        synchronizeDevice();
        // Requests from the initial sync are dropped, so the counts below cover only the system
        // threads.
        REQUESTS.clear();
        for (int i = 0; i < 3; i++) {
            app.startSystemThreads();
        }
        // A watchdog kick and an update-check request together show the threads are running and
        // past their first round.
        waitFor(() -> watchdog().contains(2));
        waitFor(() -> !requests("GET /files/music2.json").isEmpty());

        // Three start calls must still send only one player-info report and one watchdog start
        // broadcast.
        assertEquals(1, requests("PUT /api/v2/player-info").size());
        assertEquals(1, Collections.frequency(watchdog(), 1));
        // Counts live HealthChecker threads bound to this app through their configurationUtil
        // field; a thread whose field cannot be read counts as not matching.
        long checkers = Thread.getAllStackTraces().keySet().stream().filter(thread -> {
            try {
                return thread instanceof HealthChecker && read(thread, "configurationUtil") == app;
            } catch (Exception e) {
                return false;
            }
        }).count();
        assertEquals(1, checkers);
    }

    @Test
    public void theHealthCheckerRebootsWhenPlaybackOrSyncStalls() throws Exception {
        synchronizeDevice();
        // The last playback is set 31 minutes back, so playback looks stalled.
        write(app, "lastReproduction", new Date(System.currentTimeMillis() - 31 * 60 * 1000));
        stalledCheckerReboots();

        // Logs are cleared so the first reboot's log cannot satisfy the second check.
        ShadowLog.clear();
        // Playback time is refreshed, so only the sync set 61 minutes back can cause the second
        // reboot.
        app.updateLastReproduction();
        write(app, "lastSynchronization", new Date(System.currentTimeMillis() - 61 * 60 * 1000));
        stalledCheckerReboots();
    }

    private void stalledCheckerReboots() throws Exception {
        HealthChecker checker = new HealthChecker(app.getCardIntegration(), app);
        checker.start();
        checker.interrupt(); // ends its five-minute grace period
        checker.join(10000);
        // After the interrupt the checker thread must end within 10 seconds, and a reboot command
        // must appear in the Shell log.
        assertFalse(checker.isAlive());
        waitFor(() -> logs("Shell").contains("reboot"));
    }

    @Test
    public void theWatcherReopensTheSetupScreenWhenTheAppIsNotRunning() throws Exception {
        // With the app marked as running, the watcher must start no activity.
        ConfigurationUtil.IS_RUNNING = true;
        handle(WatcherService.class, new Intent(app, WatcherService.class));
        assertNull(shadowOf(app).getNextStartedActivity());

        ConfigurationUtil.IS_RUNNING = false;
        handle(WatcherService.class, new Intent(app, WatcherService.class));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theStartWatcherStartsTheSystemThreadsAndReopensTheAppWhenItStops() throws Exception {
        Intent intent = new Intent(app, StartWatcherService.class);
        IntentService service = Robolectric.buildService(StartWatcherService.class, intent).create().get();
        // Handled on its own thread because the service blocks in a wait, which leaves the test
        // thread free to poll and interrupt it.
        Thread worker = new Thread(() -> {
            try {
                onHandleIntent(service, intent);
            } catch (Exception e) {
                // Reflection exceptions are rethrown unchecked and end only the worker thread.
                throw new IllegalStateException(e);
            }
        });
        worker.start();
        // The watchdog start broadcast shows the system threads began before the wait.
        waitFor(() -> watchdog().contains(1));
        worker.interrupt(); // ends its minute's wait
        worker.join(10000);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Destroying the service must start it again.
        service.onDestroy();
        assertEquals(StartWatcherService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aSyncDeletesAdFoldersThatNoLongerServe() throws Exception {
        // Folder 99 is two days old and referenced by nothing, so the sync must delete it, while
        // folder 11 must remain a directory.
        File unused = new File(ConfigurationUtil.getAdsFolder(), "99");
        unused.mkdirs();
        unused.setLastModified(System.currentTimeMillis() - 2 * DAY);
        synchronizeDevice();

        assertFalse(unused.exists());
        assertTrue(new File(ConfigurationUtil.getAdsFolder(), "11").isDirectory());
    }

    @Test
    public void theGarbageCollectorKeepsCurrentRecentAndInteractiveFolders() {
        String ads = ConfigurationUtil.getAdsFolder();
        // A player with no ads and one component whose id is region1.
        Player player = new Player();
        player.setAds(Collections.emptyList());
        Component region = new Component();
        region.setId("region1");
        player.setComponents(List.of(region));
        for (String name : new String[]{"region1", "interactive", "old", "recent"}) {
            new File(ads, name).mkdirs();
            // Only recent is stamped with the current time; the other folders are two days old.
            new File(ads, name).setLastModified(System.currentTimeMillis() - (name.equals("recent") ? 0 : 2 * DAY));
        }
        // Expected outcome: region1 is kept as a component id, interactive by its name, recent by
        // its age, and old is deleted because none of these apply.
        GarbageCollector.deleteNotUsedAds(ads, player);

        assertTrue(new File(ads, "region1").exists());
        assertTrue(new File(ads, "interactive").exists());
        assertTrue(new File(ads, "recent").exists());
        assertFalse(new File(ads, "old").exists());
    }
}
