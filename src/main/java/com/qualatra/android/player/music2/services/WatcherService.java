/*
 * Runs when an intent reaches it, logs that it ran, and reopens MainActivity if the application
 * reports that it is not running.
 */
package com.qualatra.android.player.music2.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.qualatra.android.player.music2.activities.MainActivity;
import com.qualatra.android.player.music2.util.ConfigurationUtil;

public class WatcherService extends IntentService {
	
	public WatcherService() {
		super(WatcherService.class.getSimpleName());

	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.i(WatcherService.class.getSimpleName(), "WATCHER SERVICE::: EJECUTANDOSE");
		ConfigurationUtil app = ((ConfigurationUtil)getApplication());
		if (app.isRunning()==false){
			Intent returnIntent = new Intent(this,MainActivity.class);
			// Required because the activity is started from a service rather than from an activity
			// context.
			returnIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(returnIntent);
		}
	}
}
