/*
 * RK218 boards drive their watchdog by broadcasting an intent with an integer val extra: start and
 * kick both send 2, and stop sends 0. powerOn only clears the flag, so powerOff keeps the base
 * screen lock.
 */
package com.qualatra.android.player.music2.card;

import android.content.Intent;

import com.qualatra.android.player.music2.util.ConfigurationUtil;
import com.cydeno.Daemon;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Rk218CardIntegration extends AbstractCardIntegration {

    public Rk218CardIntegration(ConfigurationUtil application) {
        super(application);
    }

    @Override
    public void powerOn() {
        // Without this reset, every later base powerOff would return immediately.
        isPoweredOff = false;
    }

    @Override
    public void startWatchdog() {
        Logger.getLogger(Daemon.class.getSimpleName()).log(Level.INFO, "Kicking wtd Rk218");
        // Start sends exactly the same broadcast as kick; the receiver of this action alone
        // interprets val.
        Intent intent = new Intent("android.56iq.intent.action.watchdog");
        intent.putExtra("val", 2);
        application.sendBroadcast(intent);
    }

    @Override
    public void kickWatchdog() {
        Logger.getLogger(Daemon.class.getSimpleName()).log(Level.INFO, "Kicking wtd Rk218");
        Intent intent = new Intent("android.56iq.intent.action.watchdog");
        intent.putExtra("val", 2);
        application.sendBroadcast(intent);
    }

    @Override
    public void stopWatchdog() {
        Logger.getLogger(Daemon.class.getSimpleName()).log(Level.INFO, "Stopping wtd Rk218");
        Intent intent = new Intent("android.56iq.intent.action.watchdog");
        // A val of 0 is the only value that differs from start and kick.
        intent.putExtra("val", 0);
        application.sendBroadcast(intent);
    }
}
