/*
 * Checks the app updater against a served update offer. An offer of version 1 is not downloaded.
 * Version 2 signed with a different key is downloaded once, then removed without an install
 * command or alarm. Version 2 signed like the installed app is installed from the update path,
 * kept, and followed by an alarm that opens MainActivity.
 */
package com.cydeno;

import android.app.AlarmManager;
import android.content.Context;

import com.qualatra.android.player.music2.AppTest;
import com.qualatra.android.player.music2.activities.MainActivity;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The updater installs only a newer package signed like the installed app. */
public class AppUpdaterTest extends AppTest {

    private void serverOffers(int version) {
        // Answers the update check with version N and a URL to /files/player.apk on this server,
        // which the sample data then serves.
        answer("GET /files/music2.json", json("{\"version\":" + version + ",\"url\":\"" + SERVER.url("/files/player.apk") + "\"}"));
    }

    @Test
    public void anUpdateIsFetchedOnlyWhenNewerAndInstalledOnlyWhenSignedLikeTheApp() {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        serverOffers(1);
        new AppUpdater(app).checkUpdate();
        // Version 1 must not trigger any download.
        assertTrue(requests("GET /files/player.apk").isEmpty());

        serverOffers(2);
        // The installed app and the package get different key strings.
        String apk = signUpdate("0a0b", "0c0d");
        new AppUpdater(app).checkUpdate();
        assertEquals(1, requests("GET /files/player.apk").size());
        // The rejected package must not remain at the update path.
        assertFalse(new File(apk).exists());
        assertFalse(logs("Shell").contains("pm install"));
        assertNull(shadowOf(alarms).getNextScheduledAlarm());

        // Now both sides use the same key string, so the install command must run on the returned
        // path.
        signUpdate("0a0b", "0a0b");
        new AppUpdater(app).checkUpdate();
        assertTrue(logs("Shell").contains("pm install -r " + apk));
        assertFalse(logs("Shell").contains("chmod 777"));
        assertTrue(new File(apk).exists());
        // The alarm's pending intent must open MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
    }
}
