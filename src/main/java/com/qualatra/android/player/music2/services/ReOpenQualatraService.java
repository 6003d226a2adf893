/*
 * IntentService that, for each intent, waits 60 seconds on its worker thread and then launches
 * MainActivity in a new task; intents queued in the meantime are handled one after another, each
 * with its own delay.
 */
package com.qualatra.android.player.music2.services;

import android.app.IntentService;
import android.content.Intent;

import com.qualatra.android.player.music2.activities.MainActivity;
import com.qualatra.android.player.music2.util.ConfigurationUtil;

public class ReOpenQualatraService extends IntentService{

    ConfigurationUtil configurationUtil;

    public ReOpenQualatraService() {
        super(ReOpenQualatraService.class.getSimpleName());
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            Thread.sleep(60000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        Intent i = new Intent(this, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }
}
