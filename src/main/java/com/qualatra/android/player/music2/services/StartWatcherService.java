/*
 * Long-running IntentService that starts the app's system threads through the ConfigurationUtil
 * application object, then checks every 60 seconds whether isRunning() still holds. When it turns
 * false, MainActivity is relaunched in a new task. onDestroy starts the service again, so ending
 * the handler leads to a fresh start.
 */
package com.qualatra.android.player.music2.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.qualatra.android.player.music2.activities.MainActivity;
import com.qualatra.android.player.music2.util.ConfigurationUtil;

public class StartWatcherService extends IntentService {

    ConfigurationUtil configurationUtil;

    public StartWatcherService() {
        super(StartWatcherService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        configurationUtil = (ConfigurationUtil) getApplication();
        configurationUtil.startSystemThreads();
        Log.i(StartWatcherService.class.getSimpleName(), "INICIALIZANDO WATCHER SERVICE SCHEDULERS");

        // Do-while loop: at least one 60-second sleep comes before the first isRunning check, and
        // an interrupt only cuts a sleep short before the loop continues.
        do {
            try {
                Thread.sleep(60000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Log.i(StartWatcherService.class.getSimpleName(), "EJECUTANDO WATCHER SERVICE");
        }
        while(configurationUtil.isRunning());

        Intent i = new Intent(this, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    @Override
    public void onDestroy() {
        Log.i(StartWatcherService.class.getSimpleName(), "DESTRUYENDO WATCHER SERVICE");
        Intent restartIntent = new Intent(this, StartWatcherService.class);
        startService(restartIntent);
        super.onDestroy();
    }
}
