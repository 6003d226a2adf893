/*
 * Checks when Synchronizer.hasChanges reports a change and what SynchronizerService downloads,
 * using the mock server. serverChanged answers the update-info call with a last-change time some
 * minutes before the server's clock. hasChanges is true when that time is later than the app's
 * last local sync, false on an HTTP error, and true when the dates cannot be parsed. Later tests
 * check that a repeat sync fetches no media again, that media served as HTML fails the sync and is
 * logged to the server, and that region ads get their thumbnails downloaded.
 */
package com.qualatra.player.synchronizer;

import android.content.Intent;

import com.qualatra.android.player.music2.AppTest;
import com.qualatra.android.player.music2.services.ConfigurationSvcImpl;
import com.qualatra.android.player.music2.services.ServiceFacadeImpl;
import com.qualatra.android.player.music2.synchronizer.SynchronizerService;
import com.qualatra.android.player.music2.util.ConfigurationUtil;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.mockwebserver.MockResponse;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** When the Synchronizer syncs, and what it downloads. */
public class SynchronizerTest extends AppTest {

    private static final long MINUTE = 60 * 1000;

    /**
     * The server's systemDate is the real now in the same format, so no clock difference enters
     * and only the given offset matters.
     */
    private void serverChanged(long minutesBeforeItsClock) {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        long now = System.currentTimeMillis();
        answer("POST /api/v2/devices/update-info/1001", json("{\"lastUpdate\":\"" + format.format(new Date(now - minutesBeforeItsClock * MINUTE))
                + "\",\"systemDate\":\"" + format.format(new Date(now)) + "\"}"));
    }

    @Test
    public void hasChangesComparesTheServersLastChangeWithTheLastLocalSync() {
        setupWithDevice("1001");
        ConfigurationSvcImpl configuration = new ConfigurationSvcImpl(app);
        Synchronizer synchronizer = Synchronizer.getInstance(ConfigurationUtil.getAdsFolder(), new ServiceFacadeImpl(configuration), configuration);
        // With no local sync recorded yet, a change is reported.
        assertTrue(synchronizer.hasChanges());

        serverChanged(30);
        // Worked case: the server changed 30 minutes ago; a local sync 40 minutes ago is older,
        // giving true, and one 20 minutes ago is newer, giving false.
        app.updateLastUpdate(new Date(System.currentTimeMillis() - 40 * MINUTE));
        assertTrue(synchronizer.hasChanges());
        app.updateLastUpdate(new Date(System.currentTimeMillis() - 20 * MINUTE));
        assertFalse(synchronizer.hasChanges());

        answer("POST /api/v2/devices/update-info/1001", new MockResponse().setResponseCode(404));
        // A 404 answer counts as no changes rather than as an error.
        assertFalse(synchronizer.hasChanges());
        answer("POST /api/v2/devices/update-info/1001", json("{\"lastUpdate\":\"yesterday\",\"systemDate\":\"today\"}"));
        // Unparsable dates count as a change, so the device syncs anyway.
        assertTrue(synchronizer.hasChanges());
    }

    @Test
    public void unchangedFilesAreNotFetchedAgainAndMediaServedAsTextIsRefused() throws Exception {
        synchronizeDevice();
        // The last server change is an hour old, older than the sync just done, so the service
        // finds nothing pending.
        serverChanged(60);
        handle(SynchronizerService.class, new Intent(app, SynchronizerService.class));
        assertTrue(SynchronizerService.result.isSuccessfulSynchronization());
        assertFalse(SynchronizerService.result.isPendingChanges());

        // Clearing the recorded requests makes the media check below see only this run.
        REQUESTS.clear();
        SynchronizerService.synchronizeNow();
        handle(SynchronizerService.class, new Intent(app, SynchronizerService.class));
        // A forced sync reports pending changes, yet no media file is fetched again because none
        // changed.
        assertTrue(SynchronizerService.result.isPendingChanges());
        assertTrue(requests("GET /media/").isEmpty());

        // One image URL is swapped for one that answers with an HTML page; the sync must fail and
        // post an error log line to the server.
        answer("POST /api/v2/devices/1001", json(sampleJson("devices/1001.json").replace("/media/red.png", "/media/firewall.png")));
        answer("GET /media/firewall.png", new MockResponse().setHeader("Content-Type", "text/html").setBody("<html>blocked</html>"));
        SynchronizerService.synchronizeNow();
        handle(SynchronizerService.class, new Intent(app, SynchronizerService.class));
        assertFalse(SynchronizerService.result.isSuccessfulSynchronization());
        assertFalse(requests("POST /api/v2/devices/log?description=ERROR%20AL%20SINCRONIZAR").isEmpty());
    }

    @Test
    public void regionsAreSynchronizedWithoutTopLevelAdsAndThumbnailsAreDownloaded() throws Exception {
        String media = "http://localhost:" + SERVER.getPort() + "/media/";
        // A device with no top-level ads, one region holding an image ad with a thumbnail, and an
        // empty region 8.
        answer("POST /api/v2/devices/1001", json("{\"id\":\"1001\",\"interactive\":false,\"regions\":[{\"id\":\"7\",\"ads\":["
                + "{\"id\":\"71\",\"title\":\"Imagen\",\"type\":\"MEDIA\",\"presentations\":[{\"id\":\"711\",\"type\":\"IMAGEN\","
                + "\"extension\":\"png\",\"fullview\":\"" + media + "red.png\",\"thumbnail\":\"" + media + "blue.png\"}]}]},{\"id\":\"8\"}]}"));
        synchronizeDevice();
        assertTrue(SynchronizerService.result.isSuccessfulSynchronization());
        assertFalse(requests("GET /media/blue.png").isEmpty());
    }
}
