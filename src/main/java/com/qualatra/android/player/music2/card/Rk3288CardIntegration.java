/*
 * RK3288 boards are controlled by broadcasts. Power uses sleep and wakeup intents, and the
 * watchdog intent's val extra is 1 to start, 2 to kick and 0 to stop. Neither power method touches
 * isPoweredOff. takeScreenshot replaces the base view capture with the screencap command run
 * through su into screenshot.png.
 */
package com.qualatra.android.player.music2.card;

import android.content.Intent;
import android.view.Window;

import com.qualatra.android.player.music2.util.ConfigurationUtil;

import java.io.IOException;

public class Rk3288CardIntegration extends AbstractCardIntegration {

    public Rk3288CardIntegration(ConfigurationUtil application) {
        super(application);
    }

    @Override
    public void powerOff() {
        Intent intent = new Intent("android.action.adtv.sleep");
        // No device lock here; the sleep broadcast alone handles power-off.
        application.sendBroadcast(intent);
    }

    @Override
    public void powerOn() {
        Intent intent = new Intent("android.action.adtv.wakeup");
        application.sendBroadcast(intent);
    }

    @Override
    public void startWatchdog() {
        Intent intent = new Intent("android.intent.action.watchdog");
        intent.putExtra("val", 1);
        application.sendBroadcast(intent);
    }

    @Override
    public void kickWatchdog() {
        Intent intent = new Intent("android.intent.action.watchdog");
        intent.putExtra("val", 2);
        application.sendBroadcast(intent);
    }

    @Override
    public void stopWatchdog() {
        Intent intent = new Intent("android.intent.action.watchdog");
        intent.putExtra("val", 0);
        application.sendBroadcast(intent);
    }

    @Override
    public void takeScreenshot(Window window) {
        Process process;
        try {
            // The commands are written to the su process's input, and the trailing exit ends that
            // shell after screencap.
            process = Runtime.getRuntime().exec("/system/xbin/su");
            String command = "screencap " + ConfigurationUtil.getBaseFolder() + "screenshot.png\n" + "exit\n";
            // The method returns without waiting for the process, so the file may appear only
            // after it returns.
            process.getOutputStream().write(command.getBytes());
        } catch (IOException e) {
            // An IOException, such as when su can't be started, is only printed.
            e.printStackTrace();
        }
    }
}
