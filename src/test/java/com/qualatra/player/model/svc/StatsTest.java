/*
 * Checks FileStatStoreSvcImpl and StatsSenderService against the stats folder. Plays of one ad in
 * one hour merge into a single JSON file holding the play count, the summed duration and the
 * hour's start in UTC, even when the default zone is GMT-5; an ad without a publisher leaves no
 * file. The sender sends only files dated more than ninety minutes back, drops unreadable ones,
 * and deletes a sent file only when the answer carries an id. The default zone a test changes is
 * restored after it.
 */
package com.qualatra.player.model.svc;

import android.content.Intent;

import com.qualatra.android.player.music2.AppTest;
import com.qualatra.android.player.music2.services.StatsSenderService;
import com.qualatra.android.player.music2.util.ConfigurationUtil;
import com.qualatra.player.model.inner.Ad;
import com.qualatra.player.model.integration.Key;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Play counts per ad and hour, and the hourly sender's rules. */
public class StatsTest extends AppTest {

    private final File folder = new File(ConfigurationUtil.getStatsFolder());
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * Writes a stat file dated millisAgo before now in the same UTC format, with count 1 and an id
     * made of 7_ and the file name.
     */
    private File stat(String name, long millisAgo) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String date = format.format(new Date(System.currentTimeMillis() - millisAgo));
        File file = new File(folder, name);
        Files.write(file.toPath(), ("{\"id\":\"7_" + name + "\",\"date\":\"" + date + "\",\"count\":1}").getBytes());
        return file;
    }

    private void sendStats() throws Exception {
        handle(StatsSenderService.class, new Intent(app, StatsSenderService.class));
    }

    @Test
    public void twoPlaysInAnHourAreOneStatWithTheirCountAndDurationsAdded() throws Exception {
        Ad ad = new Ad();
        ad.setPublicationKey("pub");
        ad.setPublishable(new Gson().fromJson("{\"id\":5}", Key.class));
        ad.setPublisher(new Gson().fromJson("{\"id\":7}", Key.class));
        Ad withoutPublisher = new Ad();
        withoutPublisher.setPublicationKey("pub");
        withoutPublisher.setPublishable(new Gson().fromJson("{\"id\":6}", Key.class));
        // GMT-5 makes the local and UTC hours differ, so the date check below proves the hour is
        // stored in UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-5"));
        FileStatStoreSvcImpl store = new FileStatStoreSvcImpl(ConfigurationUtil.getStatsFolder());
        store.reportReproduction(withoutPublisher, 5L);
        store.reportReproduction(ad, 10L);
        store.reportReproduction(ad, 20L);
        // Polls until one file exists and shows both plays of the same ad merged.
        waitFor(() -> folder.listFiles().length == 1 && new String(readStat()).contains("\"count\":2"));

        // 10 plus 20 gives the total of 30.
        assertTrue(new String(readStat()).contains("\"totalDuration\":30"));
        SimpleDateFormat utcHour = new SimpleDateFormat("yyyy-MM-dd'T'HH':00:00.000Z'");
        utcHour.setTimeZone(TimeZone.getTimeZone("UTC"));
        // For example, a play at 14:37 UTC must be stored under that day's 14:00:00.000Z.
        assertTrue(new String(readStat()).contains("\"date\":\"" + utcHour.format(new Date()) + "\""));
        sendStats();
        // A stat from the current hour is too recent to send, so no request is made and the file
        // stays.
        assertTrue(requests("PUT /api/v2/stats").isEmpty());
        assertEquals(1, folder.listFiles().length);
    }

    private byte[] readStat() {
        try {
            return Files.readAllBytes(folder.listFiles()[0].toPath());
        } catch (Exception e) {
            // An empty result while the file is missing or unreadable keeps the polling going.
            return new byte[0];
        }
    }

    @Test
    public void statsOlderThanNinetyMinutesAreSentAndDeletedOnceTheServerKeepsThem() throws Exception {
        // 80 minutes is under the ninety-minute cutoff and 100 is over it.
        File recent = stat("recent.json", 80 * 60 * 1000);
        File old = stat("old.json", 100 * 60 * 1000);
        File broken = new File(folder, "broken.json");
        Files.write(broken.toPath(), "{\"date\":".getBytes());

        // An empty JSON answer means the stat was not kept, so old stays for the next run, while
        // the truncated file is removed without being sent.
        answer("PUT /api/v2/stats", json("{}"));
        sendStats();
        assertEquals(1, requests("PUT /api/v2/stats").size());
        assertTrue(old.exists());
        assertFalse(broken.exists());

        answer("PUT /api/v2/stats", json("{\"id\":\"1\"}"));
        sendStats();
        assertFalse(old.exists());
        assertTrue(recent.exists());
        // Each run sends only old, so two PUTs in total, and recent is never sent.
        assertEquals(2, requests("PUT /api/v2/stats").size());
    }
}
