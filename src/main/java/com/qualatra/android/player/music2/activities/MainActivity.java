/*
 * Drives the setup screen of a playback device: it loads the saved configuration into a
 * device-number field and option checkboxes, lets the operator save it, synchronize content and
 * open EnhancedPlayer, and offers maintenance actions such as device admin, root reboot, a screen
 * power cycle, stopping the watchdog and self-update. All state lives in the ConfigurationUtil
 * application object; the checkbox handlers change it in memory and save writes it out. The
 * synchronize and start buttons start disabled and are enabled by a check that runs 5 seconds
 * after creation, or by a successful save. Synchronization runs in SynchronizerService and reports
 * back through onSynchronizerComplete, which either opens the player or shows an error for a run
 * the user started. The update path downloads an APK on a worker thread, compares its signatures
 * with the installed package and installs it through a shell.
 */
package com.qualatra.android.player.music2.activities;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.qualatra.android.player.music2.R;
import com.qualatra.android.player.music2.activities.exception.CrashExceptionHandler;
import com.qualatra.android.player.music2.receiver.AdminReceiver;
import com.qualatra.android.player.music2.services.ConfigurationSvcImpl;
import com.qualatra.android.player.music2.services.ServiceFacadeImpl;
import com.qualatra.android.player.music2.synchronizer.SynchronizerBaseActivity;
import com.qualatra.android.player.music2.synchronizer.SynchronizerService;
import com.qualatra.android.player.music2.util.ConfigurationUtil;
import com.qualatra.player.model.integration.AppUpdateInfo;
import com.qualatra.player.model.svc.ServiceFacade;
import com.cydeno.Daemon;
import com.cydeno.GlobalFuns;

import eu.chainfire.libsuperuser.Shell;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class MainActivity extends SynchronizerBaseActivity {

    EditText etSpeakerCode;
    Button startPlaylistButton;
    Button saveButton;
    Button synchronizeButton;
    /**
     * The application object, cast in onCreate; it holds the configuration, the advertiser data
     * and the card integration that every handler here reads or changes.
     */
    ConfigurationUtil configurationUtil;
    /**
     * One error dialog, built in onCreate and reused; each failure path replaces its message
     * before showing it.
     */
    AlertDialog alertDialog;
    /**
     * Progress dialog shown by synchronize; it stays null until the first synchronization, hence
     * the null checks before each dismiss.
     */
    ProgressDialog dialog;
    /**
     * Set by synchronize and cleared only on a failed completion, so a failed synchronization the
     * user did not start here shows no error dialog.
     */
    boolean synchronizedPushed;
    ComponentName deviceAdminComponentName;
    /**
     * Request code for the device-admin prompt; onActivityResult matches on it to recognise that
     * result.
     */
    int REQUEST_CODE_ENABLE_ADMIN = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast only succeeds because the application class is a ConfigurationUtil; every later
        // call goes through this reference.
        this.configurationUtil = (ConfigurationUtil) this.getApplication();
        Log.i(MainActivity.class.getSimpleName(), "CREANDO MAIN ACTIVITY#####");
        setContentView(R.layout.activity_main);
        etSpeakerCode = super.findViewById(R.id.etSpeakerCode);
        saveButton = super.findViewById(R.id.saveButton);
        synchronizeButton = super.findViewById(R.id.synchronizeButton);
        startPlaylistButton = super.findViewById(R.id.startPlaylistButton);
        final Button activateDeviceAdmin = super.findViewById(R.id.activateDeviceAdmin);
        final CheckBox useSimpleControllerCheckbox = super.findViewById(R.id.useSimpleControllerCheckbox);
        final CheckBox disableHardwareAccelerationCheckbox = super.findViewById(R.id.disableHardwareAccelerationCheckbox);
        final CheckBox openBrowserAsNewWindowCheckbox = super.findViewById(R.id.openBrowserAsNewWindow);
        final CheckBox rebootDeviceEvery3HoursCheckbox = super.findViewById(R.id.rebootDeviceEvery3Hours);
        deviceAdminComponentName = new ComponentName(configurationUtil, AdminReceiver.class);
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setMessage("Ha ocurrido un error al completar la operación");
        builder.setTitle("Lo sentimos");
        this.alertDialog = builder.create();

        // The device number is null until one has been saved, and then the field stays empty.
        if (configurationUtil.getAppConfiguration().getDeviceNumber() != null) {
            etSpeakerCode.setText(this.configurationUtil.getAppConfiguration().getDeviceNumber().toString());
        }
        useSimpleControllerCheckbox.setChecked(this.configurationUtil.getAppConfiguration().getUseSimpleController());
        rebootDeviceEvery3HoursCheckbox.setChecked(this.configurationUtil.getAppConfiguration().getRebootsEvery3Hours());
        disableHardwareAccelerationCheckbox.setChecked(this.configurationUtil.getAppConfiguration().getDisableHardwareAcceleration());
        openBrowserAsNewWindowCheckbox.setChecked(this.configurationUtil.getAppConfiguration().getOpenBrowserAsNewWindow());
        // Below API 16 the simple-controller option is hidden; INVISIBLE keeps its space in the
        // layout.
        if (Build.VERSION.SDK_INT < 16) {
            useSimpleControllerCheckbox.setVisibility(View.INVISIBLE);
        }
        // Any failure to reach DevicePolicyManager is reported the same way as an inactive admin,
        // and the activate button stays visible.
        try {
            DevicePolicyManager mDPM = (DevicePolicyManager) configurationUtil.getSystemService(Context.DEVICE_POLICY_SERVICE);
            if (mDPM.isAdminActive(deviceAdminComponentName)) {
                activateDeviceAdmin.setVisibility(View.INVISIBLE);
            } else {
                Toast.makeText(MainActivity.this, "El dispositivo no tiene habilitado el administrador", Toast.LENGTH_LONG).show();
            }
        } catch (Throwable t) {
            Toast.makeText(MainActivity.this, "El dispositivo no tiene habilitado el administrador", Toast.LENGTH_LONG).show();
        }

        // Synchronize stays off until the delayed check in openEnhancedPlayer or a successful save
        // enables it; start is enabled only by the auto-start branch of that check.
        synchronizeButton.setEnabled(false);
        startPlaylistButton.setEnabled(false);
        // Replaces the process-wide default handler, so an uncaught exception on any thread,
        // including the one crashApp throws, reaches CrashExceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashExceptionHandler(this));

        openEnhancedPlayer();
    }

    /**
     * Runtime requests exist only above API 22 (LOLLIPOP_MR1); on older releases this does
     * nothing.
     */
    private void requestPermissions() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (checkIfAlreadyhavePermission()) {
            } else {
                requestForSpecificPermission();
            }
        }
    }
    /**
     * Only WRITE_EXTERNAL_STORAGE is checked, and that one result decides whether the whole set of
     * permissions is requested.
     */
    private boolean checkIfAlreadyhavePermission() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    private void requestForSpecificPermission() {
        // Asks for eight permissions at once under request code 101; the dialog is asynchronous,
        // so the caller goes on before the user answers.
        ActivityCompat.requestPermissions(MainActivity.this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET,  Manifest.permission.ACCESS_FINE_LOCATION,  Manifest.permission.ACCESS_COARSE_LOCATION,  Manifest.permission.SET_TIME, Manifest.permission.RECEIVE_BOOT_COMPLETED, Manifest.permission.REBOOT},
                101);
    }

    private void prepareAlertDialogClose() {
        Runnable closeDialogRunnable = new Runnable() {
            @Override
            public void run() {
                alertDialog.hide();
            }
        };
        // Looper.myLooper() is the main looper when this is called from a button handler, so the
        // hide runs on the UI thread.
        Handler handler = new Handler(Looper.myLooper());
        // Hides the dialog 5 seconds later; hide rather than dismiss lets the same dialog be shown
        // again on the next failure.
        handler.postDelayed(closeDialogRunnable, 5000L);
    }

    private void openEnhancedPlayer() {
        Runnable autoStartRunnable = new Runnable() {
            @Override
            public void run() {
                // Runs 5 seconds after onCreate. For example, a device number of 42 enables
                // synchronize; if AUTO_START is also set and the advertiser has at least one ad,
                // start is enabled and the player opens at once.
                if (configurationUtil.getAppConfiguration().getDeviceNumber() != null && configurationUtil.getAppConfiguration().getDeviceNumber() >  0L) {
                    synchronizeButton.setEnabled(true);
                }
                if (configurationUtil.getAppConfiguration().getDeviceNumber() != null && configurationUtil.getAppConfiguration().getDeviceNumber() > 0L && ConfigurationUtil.AUTO_START && configurationUtil.getAnunciante() != null && configurationUtil.getAnunciante().getAds() != null && !configurationUtil.getAnunciante().getAds().isEmpty()) {
                    startPlaylistButton.setEnabled(true);
                    startPlaylist(null);
                }
            }
        };
        Handler handler = new Handler(Looper.myLooper());
        handler.postDelayed(autoStartRunnable, 5000L);
    }

    private void saveConfiguration() {
        // Long.valueOf throws NumberFormatException for empty or non-numeric text, which is
        // reported like a failed save.
        try {
            Long id = Long.valueOf(etSpeakerCode.getText().toString());
            this.configurationUtil.getAppConfiguration().setDeviceNumber(id);
            // The service key is overwritten with this constant on every save.
            this.configurationUtil.getAppConfiguration().setServiceKey("TEST");
            this.configurationUtil.saveConfiguration();
            // Enabled only after the save succeeded, so synchronization never starts with an
            // unsaved device number.
            synchronizeButton.setEnabled(true);
        } catch (IOException | NumberFormatException e) {
            alertDialog.setMessage("Ha ocurrido un error al guardar la configuración: " + e.getMessage());
            alertDialog.show();
            prepareAlertDialogClose();
            e.printStackTrace();
        }
    }


    /**
     * The four checkbox handlers change only the in-memory configuration; nothing is written until
     * save calls configurationUtil.saveConfiguration.
     */
    public void onCheckboxClicked(View view) {
        // Is the view now checked?
        boolean checked = ((CheckBox) view).isChecked();
        this.configurationUtil.getAppConfiguration().setUseSimpleController(checked);
    }

    public void onRebootDeviceCheckboxClicked(View view) {
        // Is the view now checked?
        boolean checked = ((CheckBox) view).isChecked();
        this.configurationUtil.getAppConfiguration().setRebootsEvery3Hours(checked);
    }

    public void onDisableHardwareAccelerationClicked(View view) {
        // Is the view now checked?
        boolean checked = ((CheckBox) view).isChecked();
        this.configurationUtil.getAppConfiguration().setDisableHardwareAcceleration(checked);
    }

    public void onOpenChromeAsNewWindow(View view) {
        // Is the view now checked?
        boolean checked = ((CheckBox) view).isChecked();
        this.configurationUtil.getAppConfiguration().setOpenBrowserAsNewWindow(checked);
    }

    /**
     * Always returns false to the SynchronizerBaseActivity hook.
     */
    @Override
    protected boolean meetsCondition() {
        return false;
    }

    /**
     * Without the storage permission this only triggers the permission request, and the user has
     * to press save again once it is granted.
     */
    public void save(View view) {
        if (checkIfAlreadyhavePermission()) {
            saveConfiguration();
        } else {
            requestPermissions();
        }
    }

    /**
     * Opens the system prompt for enabling the AdminReceiver admin; the answer comes back to
     * onActivityResult under REQUEST_CODE_ENABLE_ADMIN.
     */
    public void activateDeviceAdmin(View view) {
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, deviceAdminComponentName);
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                "Agregar administracion del dispositivo para permitir a Melodix apagar y encender el equipo");
        startActivityForResult(intent, REQUEST_CODE_ENABLE_ADMIN);
    }

    public void restart(View view) {
        Log.i(MainActivity.class.getSimpleName(), "REINICIANDO");
        try {
            // Runs reboot through su; on a device without root the Throwable is swallowed and only
            // the log line remains.
            Shell.SU.run("reboot");
        } catch (Throwable ignored) {
        }
    }

    public void turnOffScreen(View view) {
        Log.i(MainActivity.class.getSimpleName(), "APAGANDO SCREEN");
        // Powers off at once on the UI thread, and a separate thread restores power so the UI is
        // not blocked.
        configurationUtil.getCardIntegration().powerOff();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Whether the 10-second sleep ends normally or is interrupted, powerOn is
                    // called, so the screen comes back on either way.
                    Thread.sleep(10000L);
                    configurationUtil.getCardIntegration().powerOn();
                } catch (InterruptedException e) {
                    configurationUtil.getCardIntegration().powerOn();
                }
            }
        });
        thread.start();
    }

    public void stopWatchdog(View view) {
        configurationUtil.stopWatchdog();
    }

    public void synchronize(View view) {
        this.synchronizedPushed = true;
        // Indeterminate progress dialog. It is dismissed in startPlaylist or on failure in
        // onSynchronizerComplete.
        dialog = ProgressDialog.show(this, "",
                "Sincronizando.... Esto puede tardar varios minutos", true);
        Intent serviceIntent = new Intent(this, SynchronizerService.class);
        // Called before startService, so it takes effect before the service handles this intent.
        SynchronizerService.synchronizeNow();
        startService(serviceIntent);
    }

    public void crashApp(View view) {
        Object dummy = null;
        // Dereferences null on purpose to throw a NullPointerException on the UI thread and
        // exercise the crash handler installed in onCreate.
        dummy.toString();
    }


    public void createMemoryLeak(View view) {
        List<Integer> infoList = new ArrayList<>();
        // Adds boxed integers up to Integer.MAX_VALUE on the UI thread, which grows the heap until
        // memory is exhausted.
        for (int i = 0; i < Integer.MAX_VALUE; i++) {
            infoList.add(i);
        }
    }

    public void startPlaylist(View view) {
        // Dismisses the progress dialog left by synchronize before the player covers this screen;
        // view is ignored, so code may pass null.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        this.startActivity(new Intent(this, EnhancedPlayer.class));

    }

    @Override
    public void onSynchronizerComplete() {
        // The player opens only when synchronization succeeded and at least one ad is loaded; any
        // other outcome falls through to the error branch.
        if (SynchronizerService.result.isSuccessfulSynchronization() && configurationUtil.getAnunciante() != null && configurationUtil.getAnunciante().getAds().size() > 0) {
            startPlaylist(null);
        } else {
            // The flag is reset before the dialog is shown, so each press of synchronize yields at
            // most one error dialog.
            if (this.synchronizedPushed) {
                synchronizedPushed = false;
                alertDialog.setMessage("Ha ocurrido un error al sincronizar, verifique bitacora web");
                alertDialog.show();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }
    }

    public void updateApk(View view) {
        Thread updateThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i(Daemon.class.getSimpleName(), "##################Checking Update...");
                // Any earlier download is removed first, so the existence check after
                // copyURLToFile sees only the new file.
                File file = new File(ConfigurationUtil.getBaseFolder() + "/update.apk");
                Log.i(Daemon.class.getSimpleName(), "##################Checking previous update");
                if (file.exists()) {
                    Log.i(Daemon.class.getSimpleName(), "##################Deleting existing update file...");
                    file.delete();
                }
                // The facade is built fresh on this worker thread; it supplies both the update
                // lookup and the remote log entries.
                ServiceFacade serviceFacade = new ServiceFacadeImpl(new ConfigurationSvcImpl(configurationUtil));
                AppUpdateInfo updateInfo = serviceFacade.findAppUpdateInfo(ConfigurationUtil.PLAYER_TYPE);
                PackageInfo version = null;
                try {
                    version = getApplication().getPackageManager().getPackageInfo(getApplication().getPackageName(), 0);
                    Log.i(Daemon.class.getSimpleName(), "##################Installed version " + version.versionName + ", server version: " + (updateInfo != null ? updateInfo.getVersion() : null));
                    // The download goes ahead whenever the server reports a positive version; the
                    // installed versionName only appears in the log line above.
                    if (updateInfo != null && updateInfo.getVersion() != null && updateInfo.getVersion() > 0) {
                        Log.i(Daemon.class.getSimpleName(), "##################Newer version available...");
                        serviceFacade.addLog("DESCARGANDO NUEVA VERSION...");
                        FileUtils.copyURLToFile(new URL(updateInfo.getUrl()), new File(ConfigurationUtil.getBaseFolder() + "/update.apk"));
                        File apkFile = new File(ConfigurationUtil.getBaseFolder() + "/update.apk");
                        // A file whose package name or signature set differs from the installed
                        // app is deleted and never installed.
                        if (apkFile.exists() && !isSignedLikeInstalledPackage(apkFile)) {
                            Log.i(Daemon.class.getSimpleName(), "##################Update package or signature does not match installed app");
                            serviceFacade.addLog("LA FIRMA DE LA NUEVA VERSION NO COINCIDE");
                            apkFile.delete();
                        } else if (apkFile.exists()) {
                            // Relaunch this activity shortly after the package has been replaced
                            Intent mStartActivity = new Intent(configurationUtil, MainActivity.class);
                            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            PendingIntent mPendingIntent = PendingIntent.getActivity(configurationUtil, 0, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
                            AlarmManager mgr = (AlarmManager) configurationUtil.getSystemService(Context.ALARM_SERVICE);
                            // The relaunch alarm is set before the install starts, 30000 ms ahead;
                            // for example, set at time T it fires at T plus 30 s and reopens this
                            // activity in a new task after the package has been replaced.
                            mgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 30000, mPendingIntent);
                            serviceFacade.addLog("INSTALANDO NUEVA VERSION...");
                            Log.i(Daemon.class.getSimpleName(), "##################Installing newer available...");
                            GlobalFuns.execShell("chmod 751 /data/local/");
                            // The trailing ampersand puts pm install in the background, so
                            // execShell returns without waiting for the install.
                            String cmd = "pm install -r " + apkFile.getAbsolutePath() + " &";
                            GlobalFuns.execShell(cmd);
                        }
                    } else {
                        Log.i(Daemon.class.getSimpleName(), "##################Apk updated to latest version...");
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    serviceFacade.addLog("ERROR AL DESCARGAR NUEVA VERSION: " + e.getMessage());
                } catch (IOException e) {
                    e.printStackTrace();
                    serviceFacade.addLog("ERROR AL DESCARGAR NUEVA VERSION: " + e.getMessage());
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        updateThread.start();
    }

    /**
     * Returns true only when the APK is for this package and its signature set equals the
     * installed one.
     */
    private boolean isSignedLikeInstalledPackage(File apkFile) {
        PackageManager pm = getApplication().getPackageManager();
        String packageName = getApplication().getPackageName();
        PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        // False when the archive can't be parsed, names another package or carries no signatures.
        if (archive == null || !packageName.equals(archive.packageName)
                || archive.signatures == null || archive.signatures.length == 0) {
            return false;
        }
        try {
            Signature[] installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            // Compared as sets, so order and duplicates do not matter; installed {A} against
            // archive {A} passes, while an archive with {A, B} fails.
            return installed != null && installed.length > 0
                    && new HashSet<>(Arrays.asList(installed)).equals(new HashSet<>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Log.i(MainActivity.class.getSimpleName(), "REQUEST CODE::: " + requestCode);
        Log.i(MainActivity.class.getSimpleName(), "RESULT CODE::: " + resultCode);
        Log.i(MainActivity.class.getSimpleName(), "Data::: " + data);
        // Only the device-admin request is handled, and only its outcome is logged.
        if (requestCode == REQUEST_CODE_ENABLE_ADMIN) {
            if (resultCode == RESULT_OK) {
                String value = data != null ? data.getStringExtra("result") : null;
                Log.i(MainActivity.class.getSimpleName(), "RESULT OK!!!!");
            }
            if (resultCode == RESULT_CANCELED) {
                Log.i(MainActivity.class.getSimpleName(), "RESULT NOT OK!!!!");
            }
        }
    }
}
