/*
 * Implements ConfigurationSvc by reading the device number, screen size, service key, advertiser
 * and last-update date from the ConfigurationUtil given to the constructor. Hardware actions go to
 * a CardIntegration that CardIntegrationFactory picks from GlobalFuns.getSysVer() and that
 * configuration. Player state is held in one field that clearPlayerState replaces, and free space
 * is measured on the ads folder with StatFs. Log messages sent before a restart or on low space go
 * through a Retrofit proxy kept in a static field, built on first use and shared by every instance
 * of this class.
 */
package com.qualatra.android.player.music2.services;

import android.os.Build;
import android.os.StatFs;
import android.util.Log;

import com.qualatra.android.player.music2.card.CardIntegration;
import com.qualatra.android.player.music2.card.CardIntegrationFactory;
import com.qualatra.android.player.music2.util.ConfigurationUtil;
import com.qualatra.player.model.inner.Player;
import com.qualatra.player.model.integration.PlayerState;
import com.qualatra.player.model.svc.ConfigurationSvc;
import com.qualatra.player.util.JsonDateDeserializer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cydeno.GlobalFuns;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ConfigurationSvcImpl implements ConfigurationSvc {

    /**
     * Read once at class load and used as the Retrofit base URL; Retrofit requires it to end with
     * a slash so the interface's relative paths resolve under it.
     */
    private static final String SERVICE_URL = ConfigurationUtil.getSystemProperty("com.qualatra.player.services.url");

    /**
     * Shared by all instances. It is built lazily on the first getQualatraService call and never
     * rebuilt.
     */
    private static QualatraService SERVICE = null;

    private ConfigurationUtil configurationUtil;

    /**
     * Starts non-null and is only ever replaced by requestPlayerState results, so getPlayerState
     * normally hands back this object unchanged.
     */
    private PlayerState playerState = new PlayerState();

    /**
     * Chosen once per instance; restart, powerOff and powerOn all delegate to it.
     */
    private final CardIntegration cardIntegration;

    public ConfigurationSvcImpl(ConfigurationUtil configurationUtil) {
        this.configurationUtil = configurationUtil;
        this.cardIntegration = CardIntegrationFactory.createCardIntegration(GlobalFuns.getSysVer(), configurationUtil);
    }

    @Override
    public Long getDeviceCode() {
        return this.configurationUtil.getAppConfiguration().getDeviceNumber();
    }

    @Override
    public Player getAnunciante() {
        return configurationUtil.getAnunciante();
    }

    @Override
    public void setAnunciante(Player player) {
        configurationUtil.saveAnunciante(player);
    }

    @Override
    public Date getLastUpdated() {
        return configurationUtil.getLastUpdated();
    }

    @Override
    public Integer getWidth() {
        return this.configurationUtil.getAppConfiguration().getWidth();
    }

    @Override
    public Integer getHeight() {
        return this.configurationUtil.getAppConfiguration().getHeight();
    }

    @Override
    public String getServiceKey() {
        return this.configurationUtil.getAppConfiguration().getServiceKey();
    }

    @Override
    public PlayerState getPlayerState() {
        // Lazy fallback: a fresh state is created only if the field is null.
        if (this.playerState == null) {
            this.playerState = this.requestPlayerState();
        }
        return this.playerState;
    }

    @Override
    public PlayerState clearPlayerState() {
        // Replaces the object rather than resetting it, so a reference a caller kept from
        // getPlayerState still points at the old state.
        this.playerState = this.requestPlayerState();
        return this.playerState;
    }

    @Override
    public void updatePlayerState(PlayerState playerState) {
    }

    @Override
    public Long getFreeSpace() {
        // Default of 1 GB (1024 * 1024 * 1024 = 1,073,741,824 bytes), returned whenever real
        // figures can't be read.
        Long freeSpace = 1024L * 1024L * 1024L;
        try {
            StatFs stat = new StatFs(ConfigurationUtil.getAdsFolder());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // Available bytes are free blocks times block size; for example, 250,000 blocks of
                // 4,096 bytes give 1,024,000,000 bytes.
                freeSpace = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
            } else {
                // Older APIs lack the long-based StatFs getters; assume 1 GB
                freeSpace = 1024L * 1024L * 1024L;
            }
            Log.i(ConfigurationSvcImpl.class.getSimpleName(), "ESPACIO DISPONIBLE:: " + freeSpace);
        } catch (Throwable t) {
            // Any failure, including StatFs rejecting a path it can't stat, yields the 1 GB
            // default instead of an error.
            freeSpace = 1024L * 1024L * 1024L;
        }
        return freeSpace;
    }

    @Override
    public void notifyNoSpace() {
        // Formatted in UTC, which the literal Z marks.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        try {
            // Blocks on execute(), so this must run off the main thread; the body is discarded,
            // and any failure is printed and swallowed.
            getQualatraService(60L).addLog("ERROR [NO_SPACE]::No hay suficiente espacio en el disco duro", this.getServiceKey(),
                    sdf.format(new Date()), this.getDeviceCode(), "INFO", "1").execute().body();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void restart() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            getQualatraService(60L).addLog("El player reiniciará en unos segundos...", this.getServiceKey(),
                    sdf.format(new Date()), this.getDeviceCode(), "INFO", "1").execute().body();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // The reboot is requested even when the log call failed, because the catch above swallows
        // everything.
        this.cardIntegration.reboot();
    }

    @Override
    public void powerOff() {
         this.cardIntegration.powerOff();
    }

    @Override
    public void powerOn() {
         this.cardIntegration.powerOn();
         // Powering on is always followed by a reboot through the same integration.
         this.cardIntegration.reboot();
    }

    private PlayerState requestPlayerState() {
        // Always a fresh empty state; no server request is made.
        return new PlayerState();
    }

    /**
     * Synchronized so that concurrent first callers build only one proxy; every later caller gets
     * the cached proxy and the client settings of that first build.
     */
    public static synchronized QualatraService getQualatraService(Long timeOutInSecs) {
        if (SERVICE == null) {
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(Date.class, new JsonDateDeserializer())
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                    .create();

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // Both read and connect waits are fixed at 60 seconds for every request made through
            // this client.
            builder.readTimeout(60, TimeUnit.SECONDS);
            builder.connectTimeout(60, TimeUnit.SECONDS);
            OkHttpClient client = builder.build();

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
