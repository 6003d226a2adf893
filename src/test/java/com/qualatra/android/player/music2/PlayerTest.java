/*
 * Drives EnhancedPlayer on device 1001's synchronized sample content, using AppTest's helpers to
 * open screens, run timers at once, answer server calls and read private fields. Tests follow the
 * ad rotation and the interactive page with its timeouts. Others cover the statistics and
 * screenshot uploads, the volume set from the player's settings, and the reboots. In most tests
 * openPlayer synchronizes the device before the screen opens, so the player has content.
 */
package com.qualatra.android.player.music2;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qualatra.android.player.music2.activities.EnhancedPlayer;
import com.qualatra.android.player.music2.activities.fragments.Image;
import com.qualatra.android.player.music2.activities.fragments.Music;
import com.qualatra.android.player.music2.activities.fragments.Video;
import com.qualatra.android.player.music2.activities.fragments.Web;
import com.qualatra.android.player.music2.services.ReOpenQualatraService;
import com.qualatra.android.player.music2.synchronizer.SynchronizerService;
import com.qualatra.android.player.music2.util.ConfigurationUtil;
import com.qualatra.player.model.inner.Player;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the player, EnhancedPlayer, does with device 1001's sample content. */
public class PlayerTest extends AppTest {

    /**
     * Synchronizing comes first so that the player reads the stored content when it opens.
     */
    private EnhancedPlayer openPlayer() throws Exception {
        synchronizeDevice();
        EnhancedPlayer player = open(EnhancedPlayer.class);
        idle(0);
        return player;
    }

    /**
     * Also asserts that exactly one fragment is present, so a fragment that was added but is not
     * yet the only one fails here.
     */
    private static Fragment shown(EnhancedPlayer player) {
        List<Fragment> fragments = player.getFragmentManager().getFragments();
        assertEquals(1, fragments.size());
        return fragments.get(0);
    }

    /**
     * Returns the most recently added fragment, cast to the expected type, even while an older
     * fragment is still attached.
     */
    private static <T extends Fragment> T added(EnhancedPlayer player, Class<T> type) {
        List<Fragment> fragments = player.getFragmentManager().getFragments();
        return type.cast(fragments.get(fragments.size() - 1));
    }

    /**
     * Plays the web engine's part: both client callbacks are fired with the URL the view last
     * loaded.
     */
    private static void pageLoads(Fragment web) {
        WebView view = (WebView) web.getView();
        shadowOf(view).getWebViewClient().onPageStarted(view, shadowOf(view).getLastLoadedUrl(), null);
        shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl());
    }

    /**
     * Only ACTION_DOWN is sent, with no matching UP.
     */
    private static void touch(EnhancedPlayer player) {
        player.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        idle(0);
    }

    /**
     * The level asserted in the volume tests.
     */
    private int musicVolume() {
        return ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    @Test
    public void playsTheAdsInTurn() throws Exception {
        EnhancedPlayer player = openPlayer();
        // The first ad shown is an image.
        assertTrue(shown(player) instanceof Image);

        idle(5);
        // The next ad, a video, is only added; it is shown alone after its onPrepared fires.
        Video video = added(player, Video.class);
        shadowOf(video.getVideoView()).getOnPreparedListener().onPrepared(new MediaPlayer());
        idle(0);
        assertEquals(video, shown(player));

        // Finishing the video moves on to the music ad, whose view shows its title and whose
        // player is playing.
        shadowOf(video.getVideoView()).getOnCompletionListener().onCompletion(new MediaPlayer());
        idle(0);
        Music music = (Music) shown(player);
        assertEquals("Cancion", ((TextView) music.getView()).getText().toString());
        assertTrue(music.getMediaPlayer().isPlaying());

        idle(2);
        // The web ad loads a local file under ads/14/web, and it replaces the music only after its
        // page has loaded.
        Web web = added(player, Web.class);
        assertTrue(shadowOf((WebView) web.getView()).getLastLoadedUrl().matches("file://.*/ads/14/web/1.html"));
        pageLoads(web);
        idle(3);
        assertEquals(web, shown(player));

        idle(8);
        // The rotation then wraps around to an image, and entry 4 in the player's ad list carries
        // the title checked here.
        assertTrue(shown(player) instanceof Image);
        assertEquals("Imagen de la lista", ((Player) read(player, "player")).getAds().get(4).getTitle());
    }

    @Test
    public void aPlayerThatDoesNotFillTheScreenIsPlacedAtItsPosition() throws Exception {
        synchronizeDevice();
        Player stored = app.getAnunciante();
        // These settings change the stored player before the screen opens, so the activity reads
        // them in onCreate.
        stored.setFillScreen(false);
        stored.setWidth(640);
        stored.setHeight(360);
        stored.setX(20);
        stored.setY(10);
        EnhancedPlayer player = open(EnhancedPlayer.class);

        FrameLayout.LayoutParams place = (FrameLayout.LayoutParams) player.findViewById(R.id.fragments_container).getLayoutParams();
        // The container takes its size from width and height, and its left and top margins from x
        // and y.
        assertEquals(List.of(640, 360, 20, 10), List.of(place.width, place.height, place.leftMargin, place.topMargin));
    }

    @Test
    public void aTouchOpensTheInteractivePageAndTheAdsResumeAfterTwoMinutesWithoutATouch() throws Exception {
        EnhancedPlayer player = openPlayer();
        View ball = player.findViewById(R.id.bouncing_ball);
        assertEquals(View.VISIBLE, ball.getVisibility());
        Player config = (Player) read(player, "player");
        // With interactive set to null, a touch must not start the web page.
        config.setInteractive(null);
        touch(player);
        assertFalse((Boolean) read(player, "webActivityStarted"));
        config.setInteractive(true);

        touch(player);
        // With interactive true, a touch shows the interactive page fetched from the test server
        // as the only fragment. It also shows the loading dialog and hides the ball.
        Web page = (Web) shown(player);
        assertEquals(SERVER.url("/pages/interactive.html").toString(), shadowOf((WebView) page.getView()).getLastLoadedUrl());
        AlertDialog loading = (AlertDialog) read(player, "dialog");
        assertTrue(loading.isShowing());
        assertEquals(View.INVISIBLE, ball.getVisibility());
        pageLoads(page);
        assertFalse(loading.isShowing());

        // A last interaction 121 s ago is just past two minutes, so the next timer run leaves the
        // page and returns to the ads.
        write(player, "lastInteraction", System.currentTimeMillis() - 121000);
        runTimerNow(player, "scheduleTaskExecutor");
        idle(0);
        assertFalse((Boolean) read(player, "webActivityStarted"));
        assertTrue(added(player, Fragment.class) instanceof Video);
    }

    @Test
    public void theBallsAnimationStopsWithThePlayerAndRunsAgainWhenItStarts() throws Exception {
        synchronizeDevice();
        ActivityController<EnhancedPlayer> screen = Robolectric.buildActivity(EnhancedPlayer.class).setup();
        idle(0);
        // The executor is read before stopping, because start must replace it: a shut-down
        // executor cannot run again.
        ScheduledExecutorService animation = (ScheduledExecutorService) read(screen.get(), "scheduleVideoAnimation");
        screen.pause().stop();
        assertTrue(animation.isShutdown());
        screen.start();
        idle(0);
        assertFalse(((ScheduledExecutorService) read(screen.get(), "scheduleVideoAnimation")).isShutdown());
        screen.stop().destroy();
    }

    @Test
    public void aPageThatDoesNotLoadInAMinuteShowsTheErrorAndTheAdsResume() throws Exception {
        EnhancedPlayer player = openPlayer();
        touch(player);
        WebView view = (WebView) shown(player).getView();
        // Only onPageStarted fires and the page never finishes, so the one minute, matching the 60
        // passed to idle, runs out.
        shadowOf(view).getWebViewClient().onPageStarted(view, shadowOf(view).getLastLoadedUrl(), null);
        idle(60);

        assertTrue(((AlertDialog) read(player, "noInternetReachable")).isShowing());
        assertFalse((Boolean) read(player, "webActivityStarted"));
    }

    @Test
    public void withTheBrowserOptionTheInteractivePageOpensInTheBrowserAndTheAppComesBack() throws Exception {
        EnhancedPlayer player = openPlayer();
        app.getAppConfiguration().setOpenBrowserAsNewWindow(true);
        touch(player);

        // The page is sent out as an ACTION_VIEW intent carrying its URL, and
        // ReOpenQualatraService is started to bring the app back.
        Intent browser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(SERVER.url("/pages/interactive.html").toString(), browser.getDataString());
        assertEquals(ReOpenQualatraService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void eachFinishedAdIsCountedAndTheHourlySenderUploadsOldStats() throws Exception {
        EnhancedPlayer player = openPlayer();
        idle(5);
        // Finishing the first ad leaves exactly one stats file.
        waitFor(() -> new File(ConfigurationUtil.getStatsFolder()).listFiles().length == 1);
        File stat = new File(ConfigurationUtil.getStatsFolder()).listFiles()[0];
        assertTrue(stat.getName().endsWith("_pub11110.json"));
        String twoHoursAgo = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").format(new java.util.Date(System.currentTimeMillis() - 7200000));
        // The date in the file is rewritten to two hours ago, so the hourly sender treats the stat
        // as old enough to upload.
        String json = new String(java.nio.file.Files.readAllBytes(stat.toPath())).replaceFirst("\"date\":\"[^\"]*\"", "\"date\":\"" + twoHoursAgo + "\"");
        java.nio.file.Files.write(stat.toPath(), json.getBytes());
        answer("PUT /api/v2/stats", json("{\"id\":\"1\"}"));

        runTimerNow(player, "statsSenderSchedule");
        runStartedServices();

        assertTrue(requests("PUT /api/v2/stats").get(0).contains("\"count\":1"));
        // The upload carries a count of 1, and the file is deleted after it is sent.
        assertFalse(stat.exists());
    }

    @Test
    public void atTheIntervalAScreenshotIsSavedAndUploaded() throws Exception {
        EnhancedPlayer player = openPlayer();
        // The first call returns an upload URL on the test server, and the upload's response
        // supplies the stored object name.
        answer("GET /api/v2/files/create-url", json("{\"result\":\"" + SERVER.url("/upload/7") + "\"}"));
        answer("POST /upload/7", json("{\"blobInfo\":{\"gsObjectName\":\"/gs/player-uploads-bucket/7/screenshot.jpg\"},\"location\":\"stored\"}"));

        runTimerNow(player, "screenshotsSenderSchedule");
        assertTrue(new File(ConfigurationUtil.getBaseFolder() + "screenshot.jpg").isFile());
        runStartedServices();

        assertTrue(requests("POST /upload/7").get(0).contains("filename=\"screenshot.jpg\""));
        String registration = requests("PUT /api/v2/screenshots").get(0);
        // The node registered is the object name without its first two segments:
        // "/gs/player-uploads-bucket/7/screenshot.jpg" gives "7/screenshot.jpg".
        assertTrue(registration.contains("\"node\":\"7/screenshot.jpg\""));
        assertTrue(registration.contains("\"deviceId\":\"1001\""));
    }

    @Test
    public void whenThePlayersConditionsFailTheScreenshotTimerClosesTheAds() throws Exception {
        EnhancedPlayer player = openPlayer();
        // A cron minute 30 minutes away never matches now; for example, at minute 45 it becomes
        // (45 + 30) % 60 = 15.
        int otherMinute = (Calendar.getInstance().get(Calendar.MINUTE) + 30) % 60;
        ((Player) read(player, "player")).setCrons(List.of(otherMinute + " * * * *"));

        runTimerNow(player, "screenshotsSenderSchedule");
        idle(0);
        // When the conditions fail, the timer removes every ad fragment and saves no screenshot.
        assertTrue(player.getFragmentManager().getFragments().isEmpty());
        assertFalse(new File(ConfigurationUtil.getBaseFolder() + "screenshot.jpg").exists());
    }

    @Test
    public void newContentWhilePlayingReloadsThePlayerResetsTheVolumeAndReportsThePlayer() throws Exception {
        EnhancedPlayer player = openPlayer();
        // The starting level is 15 * 70 / 100 = 10 in integer arithmetic, from the sample's
        // systemVolume of 70.
        waitFor(() -> musicVolume() == 10);
        answer("POST /api/v2/devices/1001", json(sampleJson("devices/1001.json").replace("\"systemVolume\": 70", "\"systemVolume\": 40")));
        // Cleared so that the player-info wait below sees only requests made after the new
        // content.
        REQUESTS.clear();

        SynchronizerService.synchronizeNow();
        handle(SynchronizerService.class, new Intent(app, SynchronizerService.class));
        idle(0);

        assertEquals(Integer.valueOf(40), ((Player) read(player, "player")).getSystemVolume());
        // With systemVolume 40, the level is 15 * 40 / 100 = 600 / 100 = 6.
        assertEquals(6, musicVolume());
        waitFor(() -> !requests("PUT /api/v2/player-info").isEmpty());
    }

    @Test
    public void theScheduledRestartRebootsOnlyWhenTheBoxIsSetAndThePlayerRestartsDaily() throws Exception {
        EnhancedPlayer player = openPlayer();
        ((Player) read(player, "player")).setRestartsEveryDay(true);
        // Restarting every day is not enough on its own: no log request is sent.
        runTimerNow(player, "restartSchedule");
        assertTrue(requests("POST /api/v2/devices/log?description=El%20player").isEmpty());

        // Once the box is also set, the same timer sends one log request and runs the reboot
        // through the shell.
        app.getAppConfiguration().setRebootsEvery3Hours(true);
        runTimerNow(player, "restartSchedule");
        assertEquals(1, requests("POST /api/v2/devices/log?description=El%20player").size());
        waitFor(() -> logs("Shell").contains("reboot"));
    }

    @Test
    public void theSystemVolumeIsSetFromThePlayer() throws Exception {
        openPlayer();
        // 15 * 70 / 100 is 1050 / 100, which is 10 in integer division.
        waitFor(() -> musicVolume() == 15 * 70 / 100);
    }

    @Test
    public void aRemoteRestartInTheUpdateInfoRebootsThePlayer() throws Exception {
        synchronizeDevice();
        // A restartPlayer flag of true in the update-info answer is enough to trigger the log
        // request and the reboot.
        answer("POST /api/v2/devices/update-info/1001", json("{\"lastUpdate\":\"01/01/2026 00:00:00\",\"systemDate\":\"01/01/2026 00:00:00\",\"restartPlayer\":true}"));
        handle(SynchronizerService.class, new Intent(app, SynchronizerService.class));

        assertEquals(1, requests("POST /api/v2/devices/log?description=El%20player").size());
        waitFor(() -> logs("Shell").contains("reboot"));
    }
}
