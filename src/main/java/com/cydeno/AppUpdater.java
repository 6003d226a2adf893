/*
 * Runs on its own thread to report the installed player to the server. It then checks whether the
 * server lists a higher version for this player type. If so, it downloads that APK, checks that
 * its package name and signing set match the installed app, and installs it through a root shell.
 * run calls sendPlayerInfo first and checkUpdate second. Both read the installed versionName as a
 * plain integer. The download always goes to update.apk in the base folder.
 */
package com.cydeno;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.util.Log;

import com.qualatra.android.player.music2.activities.EnhancedPlayer;
import com.qualatra.android.player.music2.activities.MainActivity;
import com.qualatra.android.player.music2.services.ConfigurationSvcImpl;
import com.qualatra.android.player.music2.services.ServiceFacadeImpl;
import com.qualatra.android.player.music2.util.ConfigurationUtil;
import com.qualatra.player.model.integration.AppUpdateInfo;
import com.qualatra.player.model.integration.PlayerInfo;
import com.qualatra.player.model.svc.ConfigurationSvc;
import com.qualatra.player.model.svc.ServiceFacade;

import eu.chainfire.libsuperuser.Shell;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.commons.io.FileUtils;

public class AppUpdater extends Thread{

    /**
     * All three are set once in the constructor; sendPlayerInfo builds a second facade of its own
     * over the same configuration service.
     */
    private final ConfigurationSvc configurationSvc;
    private final ConfigurationUtil application;
    private final ServiceFacade serviceFacade;

    /**
     * The given object is the Context for package, alarm and system-service lookups, and it also
     * backs the configuration service that the facade talks to.
     */
    public AppUpdater(ConfigurationUtil application){
        this.application = application;
        this.configurationSvc = new ConfigurationSvcImpl(application);
        this.serviceFacade = new ServiceFacadeImpl(this.configurationSvc);
    }

    @Override
    public void run() {
        // sendPlayerInfo catches its own errors, so a failed report never stops the update check.
        // Anything else thrown here ends the thread with its stack trace printed.
        try{
            sendPlayerInfo();
            checkUpdate();
        }catch (Throwable t){
            t.printStackTrace();
        }

    }

    public void checkUpdate(){
        Log.i(Daemon.class.getSimpleName(), "##################Checking Update...");
        // A leftover APK from an earlier run is removed before anything else, so the file checked
        // and installed below is always the one downloaded in this call.
        File file = new File(ConfigurationUtil.getBaseFolder() + "/update.apk");
        Log.i(Daemon.class.getSimpleName(), "##################Checking previous update");
        if(file.exists()) {
            Log.i(Daemon.class.getSimpleName(), "##################Deleting existing update file...");
            file.delete();
        }
        // A null result or a null version in it falls through to the up-to-date branch.
        AppUpdateInfo lastVersion = serviceFacade.findAppUpdateInfo(ConfigurationUtil.PLAYER_TYPE);
        try {
            PackageInfo pinfo = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
            Log.i(Daemon.class.getSimpleName(), "##################Installed version " + pinfo.versionName + ", server version: " + (lastVersion != null ? lastVersion.getVersion() : null));
            // Versions compare as integers: with server version 42 and installed versionName "41",
            // 42 > 41 and the download starts, while 41 or lower does nothing. A non-numeric
            // versionName makes Integer.valueOf throw NumberFormatException, which none of the
            // catches below handle, so it ends in run's catch.
            if(lastVersion!=null && lastVersion.getVersion()!=null &&
                    lastVersion.getVersion().intValue() > Integer.valueOf(pinfo.versionName).intValue()) {
                Log.i(Daemon.class.getSimpleName(), "##################Newer version available...");
                serviceFacade.addLog("DESCARGANDO NUEVA VERSION...");
                // Blocks this thread until the whole file is written. A malformed URL string
                // raises MalformedURLException and a network or disk error raises IOException;
                // both are caught below and nothing is installed.
                FileUtils.copyURLToFile(new URL(lastVersion.getUrl()), new File(ConfigurationUtil.getBaseFolder() + "/update.apk"));
                File updateFile = new File(ConfigurationUtil.getBaseFolder() + "/update.apk");
                // An archive that cannot be parsed, names another package or carries a different
                // signing set is deleted and never handed to pm.
                if(updateFile.exists() && !isSignedLikeInstalled(updateFile)){
                    Log.i(Daemon.class.getSimpleName(), "##################Update package or signature does not match installed app");
                    updateFile.delete();
                } else if(updateFile.exists()){
                    // Relaunch the player shortly after the package manager replaces the app
                    Intent intent = new Intent(application, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The alarm is set before pm install runs because replacing the package stops
                    // this process; 30000 ms after now the system starts MainActivity again.
                    PendingIntent pendingIntent = PendingIntent.getActivity(application, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
                    AlarmManager alarmManager = (AlarmManager) application.getSystemService(Context.ALARM_SERVICE);
                    alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 30000l, pendingIntent);
                    serviceFacade.addLog("INSTALANDO NUEVA VERSION...");
                    Log.i(Daemon.class.getSimpleName(), "##################Installing newer available...");
                    // Both commands run through a root shell, one after the other; if the install
                    // does not take, update.apk stays until the next checkUpdate deletes it.
                    Shell.SU.run("chmod 751 /data/local/");
                    Shell.SU.run("pm install -r " + updateFile.getAbsolutePath());
                }
            } else{
                Log.i(Daemon.class.getSimpleName(), "##################Apk updated to latest version...");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns true only when the archive parses, has at least one signature, declares this app's
     * package name, and its signatures equal the installed ones as sets, so order and duplicates
     * do not matter. For example, archive {A,B} against installed {B,A} matches, while {A} against
     * {A,B} does not. It throws NameNotFoundException only if the lookup of this app's own package
     * fails.
     */
    private boolean isSignedLikeInstalled(File apk) throws PackageManager.NameNotFoundException {
        PackageManager pm = application.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !application.getPackageName().equals(archive.packageName)) {
            return false;
        }
        PackageInfo installed = pm.getPackageInfo(application.getPackageName(), PackageManager.GET_SIGNATURES);
        if (installed.signatures == null) {
            return false;
        }
        return new HashSet<Signature>(Arrays.asList(archive.signatures))
                .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
    }

    /**
     * Sends device code, platform, installed version as a long and SDK level through a fresh
     * facade. The catch also absorbs NumberFormatException from a non-numeric versionName, and any
     * failure of the facade calls.
     */
    private void sendPlayerInfo() {
        try {
            ServiceFacade facade = new ServiceFacadeImpl(configurationSvc);
            facade.addLog("INICIANDO PLAYER --- --");
            Log.i(EnhancedPlayer.class.getSimpleName(), "ENVIANDO INFORMACION DEL PLAYER");
            PlayerInfo playerInfo = new PlayerInfo();
            playerInfo.setCode(this.configurationSvc.getDeviceCode());
            playerInfo.setPlatform("ANDROID");
            playerInfo.setVersion(Integer.valueOf(application.getPackageManager().getPackageInfo(this.application.getPackageName(), 0).versionName).longValue());
            playerInfo.setSystemVersion(String.valueOf(Build.VERSION.SDK_INT));
            facade.sendPlayerInfo(playerInfo);
            facade.addLog("PLAYER INFO SENT");
            Log.i(EnhancedPlayer.class.getSimpleName(), "Informacion enviada");
            // getSysVer reads build.prop only on its first call in the process; later calls return
            // the cached label.
            Log.i(EnhancedPlayer.class.getSimpleName(), "Version del sistema operativo : " + GlobalFuns.getSysVer());
            Log.i(EnhancedPlayer.class.getSimpleName(), "Build device: " + Build.DEVICE);
        } catch (Throwable e) {
            Log.i(EnhancedPlayer.class.getSimpleName(), "Error al enviar la informacion", e);
        }
    }
}
