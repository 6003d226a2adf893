/*
 * Drives MainActivity, the setup screen, under Robolectric and checks what each control does. The
 * controls covered are saving the device number and option checkboxes, synchronizing against the
 * mock web server and opening EnhancedPlayer, the delayed start when ads are already stored, the
 * device-admin request, and the reboot, screen-off, watchdog, update and crash buttons. Helpers
 * inherited from AppTest do the shared work: open, idle, nextStarted, answer, requests, logs and
 * broadcasts. Several tests first call synchronizeDevice so content is already stored before the
 * screen opens. The unnamed action buttons are reached through clickButton by their visible text.
 */
package com.qualatra.android.player.music2;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.qualatra.android.player.music2.activities.EnhancedPlayer;
import com.qualatra.android.player.music2.activities.MainActivity;
import com.qualatra.android.player.music2.card.CardIntegration;
import com.qualatra.android.player.music2.card.CardIntegrationFactory;
import com.qualatra.android.player.music2.receiver.AdminReceiver;
import com.qualatra.android.player.music2.synchronizer.SynchronizerService;
import com.qualatra.android.player.music2.util.ConfigurationUtil;
import com.qualatra.player.model.inner.Player;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import okhttp3.mockwebserver.MockResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the setup screen, MainActivity, does. */
public class SetupScreenTest extends AppTest {

    /**
     * The four checkboxes the first test clicks once each and then expects checked after
     * reopening; since a click toggles a CheckBox, this holds only if each starts unchecked on a
     * fresh screen.
     */
    private static final int[] OPTIONS = {R.id.useSimpleControllerCheckbox, R.id.disableHardwareAccelerationCheckbox,
            R.id.openBrowserAsNewWindow, R.id.rebootDeviceEvery3Hours};

    @Test
    public void savedDeviceNumberAndOptionsShowWhenTheScreenOpensAgain() {
        MainActivity setup = open(MainActivity.class);
        setup.findViewById(R.id.saveButton).performClick();
        // Saving before any device number is typed must fail with an alert whose message contains
        // this text, ahead of the valid save below.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("error al guardar"));
        ((EditText) setup.findViewById(R.id.etSpeakerCode)).setText("1001");
        for (int option : OPTIONS) {
            setup.findViewById(option).performClick();
        }
        setup.findViewById(R.id.saveButton).performClick();

        // Values are read back through a new ConfigurationUtil rather than from the screen's
        // views.
        assertEquals(Long.valueOf(1001), new ConfigurationUtil().getAppConfiguration().getDeviceNumber());
        assertTrue(new ConfigurationUtil().getAppConfiguration().getOpenBrowserAsNewWindow());
        // A second open of MainActivity must refill the number field and all four checkboxes from
        // what was saved.
        MainActivity reopened = open(MainActivity.class);
        assertEquals("1001", ((EditText) reopened.findViewById(R.id.etSpeakerCode)).getText().toString());
        for (int option : OPTIONS) {
            assertTrue(((CheckBox) reopened.findViewById(option)).isChecked());
        }
    }

    @Test
    public void synchronizeDownloadsTheContentAndOpensThePlayer() throws Exception {
        MainActivity setup = setupWithDevice("1001");
        setup.findViewById(R.id.synchronizeButton).performClick();
        // The click only starts the synchronizer; runStartedServices executes it so the download
        // happens inside the test.
        runStartedServices();
        idle(0);

        assertEquals(EnhancedPlayer.class.getName(), nextStarted(setup).getComponent().getClassName());
        Player player = app.getAnunciante();
        List<String> titles = player.getAds().stream().map(ad -> ad.getTitle()).collect(Collectors.toList());
        // The ads keep the order of the served sample; the web ad sits at index 3, which the next
        // lines rely on.
        assertEquals(List.of("Imagen roja", "Video corto", "Cancion", "WEB_Oferta", "Imagen de la lista"), titles);
        assertTrue(new File(player.getAds().get(0).getPresentations().get(0).getFullview()).isFile());
        // The web ad's link is a local file path; its page must still reference the stylesheet
        // relatively, and that stylesheet must have been downloaded into the same folder.
        String page = new String(java.nio.file.Files.readAllBytes(new File(player.getAds().get(3).getLink()).toPath()));
        assertTrue(page.contains("href=\"style.css\""));
        assertTrue(new File(new File(player.getAds().get(3).getLink()).getParent(), "style.css").isFile());
        assertEquals("Lista de la tarde", player.getPlaylists().get(0).getName());
        // A successful sync also reports to the server through this POST.
        assertFalse(requests("POST /api/v2/devices/sync").isEmpty());
    }

    @Test
    public void aFailedSynchronizationShowsTheErrorInsteadOfOpeningThePlayer() throws Exception {
        synchronizeDevice();
        MainActivity setup = setupWithDevice("1001");
        // After a first successful sync, the device endpoint answers 500, so this second sync
        // fails even though content is already stored.
        answer("POST /api/v2/devices/1001", new MockResponse().setResponseCode(500));
        setup.findViewById(R.id.synchronizeButton).performClick();
        runStartedServices();
        idle(0);

        assertFalse(SynchronizerService.result.isSuccessfulSynchronization());
        // No activity may start; the error dialog takes the player's place.
        assertNull(nextStarted(setup));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("error al sincronizar"));
    }

    @Test
    public void withStoredAdsThePlayerOpensAfterFiveSecondsAndSyncRunsEveryTenSeconds() throws Exception {
        synchronizeDevice();
        MainActivity setup = open(MainActivity.class);
        // After idle(4) nothing has started yet, and one more idle(1) must start EnhancedPlayer,
        // which the test name puts at five seconds.
        idle(4);
        assertNull(nextStarted(setup));
        idle(1);
        assertEquals(EnhancedPlayer.class.getName(), nextStarted(setup).getComponent().getClassName());

        // runTimerNow fires the task of the screen's timer field named scheduleTaskExecutor at
        // once, and that task must start SynchronizerService.
        runTimerNow(setup, "scheduleTaskExecutor");
        assertEquals(SynchronizerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void startPlaylistButtonOpensThePlayer() throws Exception {
        synchronizeDevice();
        MainActivity setup = open(MainActivity.class);
        idle(5);
        // Consumes the automatically started player, so the next check sees only the start caused
        // by the button.
        nextStarted(setup);
        assertTrue(setup.findViewById(R.id.startPlaylistButton).isEnabled());
        setup.findViewById(R.id.startPlaylistButton).performClick();
        assertEquals(EnhancedPlayer.class.getName(), nextStarted(setup).getComponent().getClassName());
    }

    @Test
    public void activateDeviceAdminAsksTheSystemForTheAdminReceiver() throws Exception {
        MainActivity setup = open(MainActivity.class);
        setup.findViewById(R.id.activateDeviceAdmin).performClick();

        Intent request = nextStarted(setup);
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
        ComponentName admin = request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN);
        assertEquals(AdminReceiver.class.getName(), admin.getClassName());
        // The receiver's manifest entry must carry the android.app.device_admin metadata that
        // Android requires of a device-admin receiver.
        assertTrue(app.getPackageManager().getReceiverInfo(admin, PackageManager.GET_META_DATA).metaData.containsKey("android.app.device_admin"));
        // Handing RESULT_OK back for the request must lead the screen to log RESULT OK under its
        // own tag.
        shadowOf(setup).receiveResult(request, Activity.RESULT_OK, null);
        assertTrue(logs("MainActivity").contains("RESULT OK"));
        // The receiver's callbacks are called directly with an empty intent; each must log its own
        // line.
        new AdminReceiver().onEnabled(app, new Intent());
        new AdminReceiver().onDisabled(app, new Intent());
        assertTrue(logs("AdminReceiver").contains("ENABLED"));
        assertTrue(logs("AdminReceiver").contains("DISABLED"));
    }

    @Test
    public void rebootButtonRebootsThroughTheRootShell() {
        MainActivity setup = open(MainActivity.class);
        clickButton(setup, "Reiniciar");
        // The last line logged by the shell helper must end with the plain reboot command.
        assertTrue(logs("Shell").endsWith(": reboot"));
    }

    @Test
    public void screenOffButtonTurnsTheScreenOffForTenSeconds() throws Exception {
        MainActivity setup = open(MainActivity.class);
        clickButton(setup, "Apagar pantalla");
        // Only actions with this prefix are kept; the sleep broadcast must go out at once.
        assertEquals(List.of("android.action.adtv.sleep"), broadcasts("android.action.adtv"));
        // Eight seconds later the wakeup must still be pending; waitFor then polls until it
        // arrives as the second broadcast.
        Thread.sleep(8000);
        assertEquals(1, broadcasts("android.action.adtv").size());
        waitFor(() -> broadcasts("android.action.adtv").size() == 2);
        assertEquals("android.action.adtv.wakeup", broadcasts("android.action.adtv").get(1));

        // Separately, the RK218 integration must lock the keyguard on every powerOff, including
        // after the lock was cleared by hand and the board powered on again.
        CardIntegration lockingBoard = CardIntegrationFactory.createCardIntegration("RK218", app);
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        lockingBoard.powerOff();
        assertTrue(keyguard.isKeyguardLocked());
        shadowOf(keyguard).setKeyguardLocked(false);
        lockingBoard.powerOn();
        lockingBoard.powerOff();
        assertTrue(keyguard.isKeyguardLocked());
    }

    @Test
    public void stopWatchdogStopsTheFeederAndTheBoardWatchdog() throws Exception {
        app.startSystemThreads();
        // The feeder is started and the test waits until a value 2 appears among the recorded
        // watchdog values.
        waitFor(() -> watchdog().contains(2));
        MainActivity setup = open(MainActivity.class);
        clickButton(setup, "Detener watchdog");
        // Stopping must leave 0 as the last value written to the watchdog.
        assertEquals(Integer.valueOf(0), watchdog().get(watchdog().size() - 1));

        // Starting the threads again after the stop must add no value within six seconds.
        int kicks = watchdog().size();
        app.startSystemThreads();
        Thread.sleep(6000);
        assertEquals(kicks, watchdog().size());
    }

    @Test
    public void updateInstallsAPackageSignedLikeTheApp() throws Exception {
        synchronizeDevice();
        // Both arguments get the same value, the case the test name calls a package signed like
        // the app.
        String apk = signUpdate("01020304", "01020304");

        MainActivity setup = open(MainActivity.class);
        clickButton(setup, "Actualizar");
        // The install must run through the shell as pm install -r on the downloaded path, with no
        // chmod 777 issued.
        waitFor(() -> logs("Shell").contains("pm install -r " + apk));
        assertFalse(logs("Shell").contains("chmod 777"));

        // The package is downloaded exactly once, and an alarm is left whose PendingIntent reopens
        // MainActivity.
        assertEquals(1, requests("GET /files/player.apk").size());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        Intent relaunch = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
    }

    @Test
    public void crashButtonSchedulesARelaunchAndEndsTheProcess() {
        MainActivity setup = open(MainActivity.class);
        try {
            clickButton(setup, "Forzar error");
        } catch (RuntimeException crash) {
            // A device's looper hands it to the default handler, which the screen installed
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        }
        // Whether or not the click threw, an alarm relaunching MainActivity must be scheduled and
        // this process killed.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        Intent relaunch = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    private void clickButton(MainActivity setup, String text) {
        // The action buttons are found as Button children of the save button's parent, matched on
        // their exact visible text.
        android.view.ViewGroup buttons = (android.view.ViewGroup) setup.findViewById(R.id.saveButton).getParent();
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (buttons.getChildAt(i) instanceof android.widget.Button && text.contentEquals(((android.widget.Button) buttons.getChildAt(i)).getText())) {
                buttons.getChildAt(i).performClick();
                return;
            }
        }
        // Naming the missing label in the failure shows which button text no longer matches.
        throw new AssertionError("no button " + text);
    }

    private List<String> broadcasts(String prefix) {
        // Actions can be null, hence the check; order is kept so callers can index the sleep and
        // wakeup broadcasts.
        return broadcasts().stream().map(Intent::getAction)
                .filter(action -> action != null && action.startsWith(prefix)).collect(Collectors.toList());
    }
}
