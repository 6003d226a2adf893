/*
 * Acts as the process-wide Application and owns shared state. Static helpers build folder paths
 * under external storage, creating the folders on each call, and read settings from JVM properties
 * or a bundled properties file. Instance methods lazily load and save the configuration and
 * advertiser JSON, track reproduction and sync times, and create the card integration once.
 * startSystemThreads and stopWatchdog coordinate the health checker, updater and Daemon under this
 * object's lock.
 */
package com.qualatra.android.player.music2.util;

import android.app.Application;
import android.os.Environment;
import android.util.Log;

import com.cydeno.AppUpdater;
import com.cydeno.Daemon;
import com.cydeno.GlobalFuns;
import com.cydeno.HealthChecker;
import com.qualatra.android.player.music2.card.CardIntegration;
import com.qualatra.android.player.music2.card.CardIntegrationFactory;
import com.qualatra.player.model.inner.Player;
import com.qualatra.player.model.integration.AppConfiguration;
import com.qualatra.player.model.renderer.SimpleController;
import com.qualatra.player.util.FileUtil;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Properties;

/**
 * The application: folders, settings, the stored configuration and player, and the system threads
 * (health checker, updater and watchdog feeder).
 */
public class ConfigurationUtil extends Application {

    public static final String PLAYER_TYPE = "music2";
    public static final boolean AUTO_START = true;
    /**
     * Static and volatile, so every thread reads the latest value. isRunning only returns it;
     * nothing in this class writes it.
     */
    public static volatile boolean IS_RUNNING = false;

    /**
     * The leading slash makes getResourceAsStream look at the classpath root, not at this class's
     * package.
     */
    private static final String PROPERTIES_FILE = "/player.properties";

    private AppConfiguration appConfiguration;
    private Player anunciante;
    /**
     * A separate flag because a missing anunciante.json leaves anunciante null; without it, every
     * call would read the file again.
     */
    private boolean anuncianteLoaded = false;
    /**
     * Volatile because they are written and read from different threads without the lock. Both
     * start at the time this object is created, never null.
     */
    private volatile Date lastReproduction = new Date();
    private volatile Date lastSynchronization = new Date();
    private CardIntegration cardIntegration;
    private HealthChecker healthChecker;
    private AppUpdater appUpdater;
    private Daemon daemon;
    /**
     * Once stopWatchdog sets it, it stays set, so startSystemThreads never starts another Daemon
     * in this process.
     */
    private boolean watchdogStopped = false;
    private SimpleController playerController;

    public static String getBaseFolder() {
        return folder(Environment.getExternalStorageDirectory().getAbsolutePath() + "/qualatra/");
    }

    public static String getAdsFolder() {
        return folder(getBaseFolder() + "ads/");
    }

    public static String getStatsFolder() {
        return folder(getBaseFolder() + "stats/");
    }

    private static String folder(String path) {
        // The mkdirs result is ignored. It is false when the folder already exists, and any real
        // failure shows up only when a file is written.
        new File(path).mkdirs();
        return path;
    }

    /**
     * The JVM system property, else the value in the properties file shipped with the app. Never
     * throws: it is read from static initialisers.
     */
    public static String getSystemProperty(String key) {
        String value = System.getProperty(key);
        if (value != null) {
            return value;
        }
        // A missing resource gives a null stream, which try-with-resources accepts. The empty
        // Properties then returns null for every key.
        try (InputStream in = ConfigurationUtil.class.getResourceAsStream(PROPERTIES_FILE)) {
            Properties properties = new Properties();
            if (in != null) {
                properties.load(in);
            }
            return properties.getProperty(key);
        } catch (Throwable t) {
            Log.i(ConfigurationUtil.class.getSimpleName(), "No se pudo leer " + PROPERTIES_FILE, t);
            return null;
        }
    }

    public synchronized AppConfiguration getAppConfiguration() {
        // Read only on the first call. A missing or unparsable file yields a default
        // AppConfiguration, which is cached and reaches disk only through saveConfiguration.
        if (appConfiguration == null) {
            appConfiguration = readJson("configuration.json", AppConfiguration.class);
            if (appConfiguration == null) {
                appConfiguration = new AppConfiguration();
            }
        }
        return appConfiguration;
    }

    public void saveConfiguration() throws IOException {
        // Writes the cached object, reading it first if it was never loaded.
        FileUtil.saveJson(getAppConfiguration(), getBaseFolder() + "configuration.json");
    }

    public synchronized Player getAnunciante() {
        if (!anuncianteLoaded) {
            // Null when the file is missing or bad, and that null is cached like a real value.
            anunciante = readJson("anunciante.json", Player.class);
            anuncianteLoaded = true;
        }
        return anunciante;
    }

    public synchronized void saveAnunciante(Player player) {
        anunciante = player;
        // Marks the player as loaded, so a later getAnunciante does not replace the given player
        // with the file's content.
        anuncianteLoaded = true;
        saveAnunciante();
    }

    public synchronized void saveAnunciante() {
        try {
            // Write errors are logged and swallowed, unlike saveConfiguration, which throws them.
            FileUtil.saveJson(anunciante, getBaseFolder() + "anunciante.json");
        } catch (IOException e) {
            Log.i(ConfigurationUtil.class.getSimpleName(), "Error al guardar el anunciante", e);
        }
    }

    private <T> T readJson(String fileName, Class<T> type) {
        File file = new File(getBaseFolder() + fileName);
        // An absent file returns null without logging. Parse and read failures are logged and also
        // return null, so callers cannot tell the cases apart.
        if (!file.exists()) {
            return null;
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            // Gson returns null for an empty file, which getAppConfiguration then replaces with a
            // default.
            return new Gson().fromJson(reader, type);
        } catch (Throwable t) {
            Log.i(ConfigurationUtil.class.getSimpleName(), "Error al leer " + fileName, t);
            return null;
        }
    }

    public Date getLastUpdated() {
        return getAppConfiguration().getLastUpdate();
    }

    public void updateLastUpdate(Date date) {
        // The cached configuration changes before the save, so a failed save leaves memory and
        // disk out of step until the next successful save.
        getAppConfiguration().setLastUpdate(date);
        try {
            saveConfiguration();
        } catch (IOException e) {
            Log.i(ConfigurationUtil.class.getSimpleName(), "Error al guardar la configuracion", e);
        }
    }

    public void updateLastReproduction() {
        lastReproduction = new Date();
    }

    public Date getLastReproduction() {
        return lastReproduction;
    }

    public void updateLastSynchronization() {
        lastSynchronization = new Date();
    }

    public Date getLastSyncCall() {
        return lastSynchronization;
    }

    public synchronized CardIntegration getCardIntegration() {
        if (cardIntegration == null) {
            // The factory picks the card type from the system version string. The one instance is
            // shared by the health checker and the Daemon.
            cardIntegration = CardIntegrationFactory.createCardIntegration(GlobalFuns.getSysVer(), this);
        }
        return cardIntegration;
    }

    /**
     * Starts what is not running yet: a health checker when none is alive, the updater once per
     * process, and the watchdog feeder unless the watchdog was stopped.
     */
    public synchronized void startSystemThreads() {
        try {
            // A health checker that is no longer alive is replaced by a new instance rather than
            // restarted.
            if (healthChecker == null || !healthChecker.isAlive()) {
                healthChecker = new HealthChecker(getCardIntegration(), this);
                healthChecker.start();
            }
            // Only null-checked, unlike the others, so an updater that has ended is not started
            // again in this process.
            if (appUpdater == null) {
                appUpdater = new AppUpdater(this);
                appUpdater.start();
            }
            if (!watchdogStopped && (daemon == null || !daemon.isAlive())) {
                daemon = new Daemon(getCardIntegration());
                daemon.start();
            }
        } catch (Throwable t) {
            Log.i(ConfigurationUtil.class.getSimpleName(), "Error al iniciar los hilos del sistema", t);
        }
    }

    public void stopWatchdog() {
        // The flag and the stop request share the lock, so a concurrent startSystemThreads cannot
        // start a new Daemon in between.
        synchronized (this) {
            watchdogStopped = true;
            if (daemon != null) {
                daemon.stopDaemon();
            }
        }
        // Runs outside the lock, after the Daemon has been told to stop.
        getCardIntegration().stopWatchdog();
    }

    public void setPlayerController(SimpleController playerController) {
        this.playerController = playerController;
    }

    public boolean isRunning() {
        return IS_RUNNING;
    }
}
