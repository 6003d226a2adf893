/*
 * Runs as a watchdog thread that keeps the CPU awake, waits five minutes, then checks every five
 * seconds how long ago the last playback and the last sync call happened. It asks the card
 * integration to reboot when either is overdue and getAnunciante().meetConditions() is true. After
 * requesting a reboot the thread returns; otherwise it loops for the life of the process.
 */
package com.cydeno;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

import com.qualatra.android.player.music2.card.CardIntegration;
import com.qualatra.android.player.music2.services.ConfigurationSvcImpl;
import com.qualatra.android.player.music2.services.ServiceFacadeImpl;
import com.qualatra.android.player.music2.util.ConfigurationUtil;
import com.qualatra.player.model.svc.ConfigurationSvc;

import java.util.Date;

public class HealthChecker extends Thread {

    private ConfigurationUtil configurationUtil;
    private CardIntegration integration;
    private ConfigurationSvc configurationSvc;
    private ServiceFacadeImpl serviceFacade;

    public HealthChecker(CardIntegration integration, ConfigurationUtil configurationUtil) {
        this.integration = integration;
        this.configurationUtil = configurationUtil;
        configurationSvc = new ConfigurationSvcImpl(configurationUtil);
        serviceFacade = new ServiceFacadeImpl(configurationSvc);
    }

    @Override
    public void run() {
        Log.i(HealthChecker.class.getSimpleName(), "Adquiriendo wake lock");
        try{
            PowerManager powerManager = (PowerManager) configurationUtil.getSystemService(Context.POWER_SERVICE);
            // Non-reference-counted, so a single release would drop it; the lock is never released
            // here, so it is held for the rest of the process. A failure is logged and the checks
            // still run.
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Qualatra");
            wakeLock.setReferenceCounted(false);
            wakeLock.acquire();
        } catch (Throwable t){
            Log.i(HealthChecker.class.getSimpleName(), "Ha ocurrido un error al adquirir wake lock", t);
        }
        Log.i(HealthChecker.class.getSimpleName(), "Sleeping....");
        try {
            // Checks begin only after 300000 ms; an interrupt just cuts this wait short.
            Thread.sleep(5 * 60 * 1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        while (true){
            Log.i(HealthChecker.class.getSimpleName(), "HEALTH CHECKER ESTA VIVO");
            try{
                // Reboot when playback or sync has stalled for too long
                if(new Date().getTime() - this.configurationUtil.getLastReproduction().getTime() > 1000 * 60 * 30
                        && this.configurationUtil.getAnunciante().meetConditions()) {
                    integration.reboot();
                    return;
                } else if(new Date().getTime() - this.configurationUtil.getLastSyncCall().getTime() > 1000 * 60 * 60
                        && this.configurationUtil.getAnunciante().meetConditions()) {
                    integration.reboot();
                    return;
                }
                Thread.sleep(5000);
            }catch (InterruptedException e){
                e.printStackTrace();
            } catch (Throwable t){

            }
        }
    }
}
