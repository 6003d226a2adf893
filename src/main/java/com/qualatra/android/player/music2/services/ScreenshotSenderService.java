/*
 * Uploads a screenshot file from the base folder in the background. For each intent, on the
 * IntentService worker thread, it asks the backend for an upload URL, posts the file there as
 * multipart, then registers the stored object's bucket, node, download URL and location with the
 * backend. The service facade and its configuration are built lazily from the Application object
 * on the first run and reused afterwards. Nothing happens when the file is absent.
 */
package com.qualatra.android.player.music2.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.qualatra.android.player.music2.synchronizer.SynchronizerService;
import com.qualatra.android.player.music2.util.ConfigurationUtil;
import com.qualatra.player.model.integration.FileUploadResultTo;
import com.qualatra.player.model.integration.ScreenshotTo;
import com.qualatra.player.model.integration.StringResponse;

import java.io.File;

public class ScreenshotSenderService extends IntentService {

    private ServiceFacadeImpl service;

    private ConfigurationSvcImpl configurationSvc;

    private ConfigurationUtil configurationUtil;

    public ScreenshotSenderService() {
        super(SynchronizerService.class.getSimpleName());
    }

    protected void sendScreenshot() {
        // getApplication() is cast to ConfigurationUtil, so the app's Application class must be
        // that type or this throws ClassCastException.
        if (this.service == null) {
            this.configurationUtil = (ConfigurationUtil) getApplication();
            this.configurationSvc = new ConfigurationSvcImpl(this.configurationUtil);
            this.service = new ServiceFacadeImpl(this.configurationSvc);
        }
        try {
            Log.i(ScreenshotSenderService.class.getSimpleName(), "#####ENVIANDO SCREENSHOT!!!");
            File fileToUpload = new File(ConfigurationUtil.getBaseFolder() + "screenshot.jpg");
            if (fileToUpload.exists()) {
                StringResponse response = this.service.createUploadUrl();
                // If createUploadUrl returned null, response.getResult() throws
                // NullPointerException, which the catch below turns into a silent skip.
                FileUploadResultTo result = this.service.uploadFile(response.getResult(), fileToUpload);
                if (result != null) {
                    ScreenshotTo screenshot = new ScreenshotTo();
                    screenshot.setDeviceId(this.configurationSvc.getDeviceCode().toString());
                    // The node is the stored object name with the /gs/ bucket prefix removed; for
                    // example, /gs/player-uploads-bucket/abc.jpg becomes abc.jpg, which is then
                    // placed into the public download URL.
                    String node = result.getBlobInfo().getGsObjectName().replace("/gs/player-uploads-bucket/", "");
                    String gcsDownloadUrl = "https://www.googleapis.com/download/storage/v1/b/player-uploads-bucket/o/" + node + "?alt=media";
                    screenshot.setBucket("player-uploads-bucket");
                    screenshot.setDownloadImageUrl(gcsDownloadUrl);
                    screenshot.setNode(node);
                    screenshot.setLocation(result.getLocation());
                    this.service.uploadScreenshot(screenshot);
                }
            }
        } catch (NullPointerException e) {
            // missing server data: the screenshot is skipped
        }

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        sendScreenshot();
    }
}
