/*
 * Turns ServiceFacade calls into blocking requests on a Retrofit proxy, filling in the device code
 * and service key from the ConfigurationSvc given at construction. Each working method builds one
 * Call, executes it on the caller's thread and returns the decoded body. Several interface methods
 * are empty or return null without contacting the server. The proxy lives in a static field that
 * the synchronized static getter builds on first use and shares across instances. App-update
 * lookups go to a separate absolute URL.
 */
package com.qualatra.android.player.music2.services;

import android.util.Log;

import com.qualatra.android.player.music2.util.ConfigurationUtil;
import com.qualatra.player.model.db.HourlyStat;
import com.qualatra.player.model.integration.AdTo;
import com.qualatra.player.model.integration.AddLogEventResponse;
import com.qualatra.player.model.integration.AppUpdateInfo;
import com.qualatra.player.model.integration.AudioVotedContainer;
import com.qualatra.player.model.integration.DeviceInfo;
import com.qualatra.player.model.integration.DeviceStatusInfo;
import com.qualatra.player.model.integration.FileUploadResultTo;
import com.qualatra.player.model.integration.Key;
import com.qualatra.player.model.integration.PlayerInfo;
import com.qualatra.player.model.integration.PlayerState;
import com.qualatra.player.model.integration.ScreenshotTo;
import com.qualatra.player.model.integration.Stat;
import com.qualatra.player.model.integration.StringResponse;
import com.qualatra.player.model.integration.UpdateInfo;
import com.qualatra.player.model.svc.ConfigurationSvc;
import com.qualatra.player.model.svc.ServiceFacade;
import com.qualatra.player.util.JsonDateDeserializer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * ServiceFacade over QualatraService. Every call blocks on execute(), so none may run on the main
 * thread, where Android throws NetworkOnMainThreadException. Failures are printed and give null or
 * nothing; they are never rethrown.
 */
public class ServiceFacadeImpl implements ServiceFacade {

    private final ConfigurationSvc configurationSvc;
    /**
     * Same property key that ConfigurationSvcImpl reads, but the proxy here is a separate static
     * field, so each class builds its own.
     */
    private static final String SERVICE_URL = ConfigurationUtil.getSystemProperty("com.qualatra.player.services.url");
    /**
     * Root of the app-update host; findAppUpdateInfo appends files/<playerType>.json to it.
     */
    private static final String UPDATES_URL = ConfigurationUtil.getSystemProperty("com.qualatra.player.updates.url");

    /**
     * Null until the first getQualatraService call, then reused by every later caller.
     */
    private static QualatraService SERVICE = null;

    public ServiceFacadeImpl(ConfigurationSvc configurationSvc) {
        this.configurationSvc = configurationSvc;
    }

    @Override
    public void clearDeviceQueue(Long deviceCode) {
    }

    @Override
    public UpdateInfo getDeviceUpdateInfo() {
        UpdateInfo updateInfo = null;
        try {
            // The literal "1" travels as user_key. An error status gives a null body, which is
            // returned as null, because execute() throws only on I/O problems.
            updateInfo = getQualatraService().getDeviceUpdateInfo(this.configurationSvc.getDeviceCode(), this.configurationSvc.getServiceKey(), "1").execute().body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return updateInfo;
    }

    @Override
    public AdTo findAdByDeviceIdAndYoutubeId(Long deviceId, String youtubeId, String adId) {
        return null;
    }

    @Override
    public void markAsDownloaded(Long adId) {
        try {
            // body() is read and dropped; a non-2xx status passes silently, and only IOException
            // is caught.
            getQualatraService().markAsDownloaded(this.configurationSvc.getDeviceCode(), adId, this.configurationSvc.getServiceKey()).execute().body();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void markGroupAsDownloaded(String youtubeId) {
        try {
            // The argument is sent as the key query parameter, not as a path segment.
            getQualatraService().markGroupAsDownloaded(youtubeId, this.configurationSvc.getServiceKey()).execute().body();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateDeviceStatus(DeviceStatusInfo deviceStatus) {
    }

    @Override
    public void addLog(String description) {
        // Created per call because SimpleDateFormat is not thread-safe; with the UTC zone set, the
        // trailing literal Z matches the time shown.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        try {
            getQualatraService().addLog(description, this.configurationSvc.getServiceKey(),
                    sdf.format(new Date()), this.configurationSvc.getDeviceCode(), "INFO", "1").execute().body();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void markSync() {
        try {
            // The service key comes first here, matching the interface's parameter order for
            // markSync.
            getQualatraService().markSync(this.configurationSvc.getServiceKey(),
                    this.configurationSvc.getDeviceCode(), "1").execute().body();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public AddLogEventResponse sendStat(HourlyStat hourlyStat) {
        return null;
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        DeviceInfo deviceInfo = null;
        try {
            deviceInfo = getQualatraService().getDeviceInfo(this.configurationSvc.getDeviceCode(), this.configurationSvc.getServiceKey(), "2017190900").execute().body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return deviceInfo;
    }

    @Override
    public void resetAudioVotes(Long deviceCode, Long adId, String playlist, Boolean global) {
        try {
            // playlist may be null, in which case Retrofit drops it from the query.
            getQualatraService().resetAudioVotes(this.configurationSvc.getDeviceCode(), adId, playlist, this.configurationSvc.getServiceKey()).execute().body();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public DeviceInfo getAdsByPublication(String url) {
        DeviceInfo ads = null;
        try {
            // Prefixes api/v2 to the given path; for example, /publications/7 becomes
            // api/v2/publications/7, resolved against the base URL. The argument must therefore
            // begin with a slash.
            url = "api/v2" + url;
            Log.i(ServiceFacadeImpl.class.getSimpleName(), "Obteniendo ads por URL: " + url);
            ads = getQualatraService().getAdsByPublication(url).execute().body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ads;
    }

    @Override
    public StringResponse createUploadUrl() {
        StringResponse response = null;
        try {
            response = getQualatraService().createUploadUrl().execute().body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    public void uploadScreenshot(ScreenshotTo screenshot) {
        try {
            getQualatraService().uploadScreenshot(screenshot).execute().body();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Stat sendStat(Stat stat) {
        try {
            // Returns the body directly: null on I/O failure or on a non-2xx status.
            return getQualatraService().sendStat(stat).execute().body();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public FileUploadResultTo uploadFile(String url, File file) {
        FileUploadResultTo response = null;
        // The whole file becomes the body of one form part named file, with the file's own name as
        // its filename; the file is read only when execute() writes the request.
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part fileUploadCall = MultipartBody.Part.createFormData("file", file.getName(), requestBody);
        try {
            response = getQualatraService().uploadFile(url, fileUploadCall).execute().body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    public void setDeviceState(Long deviceCode, String state) {

    }

    @Override
    public void sendSelectedPlaylists(Key key, List<String> selectedPlaylists) {
    }

    @Override
    public PlayerState getActualPlayerState(Long deviceNumber) {
        return null;
    }

    @Override
    public PlayerState updatePlayerState(Long deviceNumber, PlayerState playerState) {
        return null;
    }

    @Override
    public void sendPlayerInfo(PlayerInfo playerInfo) {
        try {
            // Only execute() is called; the response is ignored whether it succeeded or not.
            getQualatraService().sendPlayerInfo(playerInfo).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public AudioVotedContainer findVotedMusic(Long deviceCode) {
        AudioVotedContainer votedContainer = null;

        try {
            // Both the path segment and the query use the configured device code and service key.
            votedContainer = getQualatraService(10L).findVotedMusic(this.configurationSvc.getDeviceCode(), this.configurationSvc.getServiceKey()).execute().body();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return votedContainer;
    }

    @Override
    public AppUpdateInfo findAppUpdateInfo(String playerType) {
        AppUpdateInfo info = null;
        try {
            // An absolute URL bypasses the base URL; for example, playerType music gives
            // UPDATES_URL + files/music.json, so UPDATES_URL must end with a slash.
            info = getQualatraService().findAppUpdateInfo(UPDATES_URL + "files/" + playerType + ".json").execute().body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Convenience form used by most methods here; it passes 60.
     */
    public QualatraService getQualatraService() {
        return getQualatraService(60L);
    }

    /**
     * Synchronized so that concurrent first callers build only one proxy; after that, every caller
     * gets the same proxy and client settings.
     */
    public static synchronized QualatraService getQualatraService(Long timeOutInSecs) {
        if (SERVICE == null) {
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(Date.class, new JsonDateDeserializer())
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                    .create();

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // Read and connect timeouts are fixed at 60 seconds each.
            builder.readTimeout(60, TimeUnit.SECONDS);
            builder.connectTimeout(60, TimeUnit.SECONDS);
            OkHttpClient client = builder.build();

            // Retrofit requires the base URL to end with a slash for the relative endpoint paths
            // to resolve under it.
            Retrofit retrofit = new Retrofit.Builder()
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .baseUrl(SERVICE_URL)
                    .build();

            SERVICE = retrofit.create(QualatraService.class);
        }
        return SERVICE;
    }
}
