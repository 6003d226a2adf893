/*
 * Runs on its own thread. run() starts the card's watchdog once, then loops: it kicks the
 * watchdog, then sleeps. stopDaemon sets a volatile flag and interrupts the sleep, so the loop
 * ends after the current pass. Every card call is wrapped, so any Throwable is logged and the loop
 * keeps going.
 */
package com.cydeno;

import android.util.Log;

import com.qualatra.android.player.music2.card.CardIntegration;

/**
 * Watchdog feeder. It starts the card's watchdog once, then kicks it every few seconds until it is
 * stopped. A failed kick is logged and the next one goes ahead.
 */
public class Daemon extends Thread {

    private static final long KICK_INTERVAL_MILLIS = 5000L;

    private final CardIntegration cardIntegration;
    /**
     * Volatile because stopDaemon writes it from another thread while run reads it on every pass.
     */
    private volatile boolean stopped = false;

    public Daemon(CardIntegration cardIntegration) {
        super(Daemon.class.getSimpleName());
        this.cardIntegration = cardIntegration;
    }

    public void stopDaemon() {
        stopped = true;
        // The flag is set before the interrupt, so a sleep woken by it always finds stopped true.
        interrupt();
    }

    @Override
    public void run() {
        try {
            cardIntegration.startWatchdog();
        } catch (Throwable t) {
            Log.i(Daemon.class.getSimpleName(), "Error al iniciar watchdog", t);
        }
        while (!stopped) {
            try {
                cardIntegration.kickWatchdog();
            } catch (Throwable t) {
                Log.i(Daemon.class.getSimpleName(), "Error al alimentar watchdog", t);
            }
            try {
                Thread.sleep(KICK_INTERVAL_MILLIS);
            } catch (InterruptedException e) {
                // stopDaemon interrupts the sleep; the loop test decides whether to go on
            }
        }
    }
}
