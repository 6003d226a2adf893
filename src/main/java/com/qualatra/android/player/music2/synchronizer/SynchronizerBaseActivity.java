/*
 * Base activity that, while started, starts SynchronizerService every ten seconds and listens for
 * its completion broadcast. onStart sets the running flag, registers this activity with a
 * SynchronizerResponseReceiver and starts the scheduler. onStop clears the flag, stops the
 * scheduler and unregisters, so each onStart must be matched by an onStop.
 */
package com.qualatra.android.player.music2.synchronizer;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.qualatra.android.player.music2.util.ConfigurationUtil;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class SynchronizerBaseActivity extends Activity implements
		SynchronizerCompleteListener {

	private ConfigurationUtil application;
	private ScheduledExecutorService scheduleTaskExecutor;
	private SynchronizerResponseReceiver synchronizerResponseReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (ConfigurationUtil)getApplication();
	}

	/**
	 * The filter matches only intents with ACTION_RESP and the default category, which
	 * SynchronizerService sets on its broadcast. Each matching broadcast calls
	 * onSynchronizerComplete on this activity.
	 */
	protected void registerToSynchronizerService() {
		IntentFilter filter = new IntentFilter(
				SynchronizerResponseReceiver.ACTION_RESP);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		synchronizerResponseReceiver = new SynchronizerResponseReceiver();
		registerReceiver(synchronizerResponseReceiver, filter);
		synchronizerResponseReceiver.addListener(this);
	}

	protected void unRegisterFromSynchronizerService() {
		unregisterReceiver(synchronizerResponseReceiver);
		synchronizerResponseReceiver.removeListener(this);
	}

	protected void startSynchronizerService() {
		Intent synchronizerService = new Intent(this,
				SynchronizerService.class);
		startService(synchronizerService);

	}

	@Override
	protected void onStart() {
		super.onStart();
		ConfigurationUtil.IS_RUNNING = true;
		registerToSynchronizerService();
		startSynchronizerServiceScheduler();
	}

	@Override
	protected void onPause() {
		super.onPause();
		
	}

	@Override
	protected void onStop() {
		super.onStop();
		ConfigurationUtil.IS_RUNNING = false;
		// shutdownNow stops future runs, and the next onStart creates a new executor.
		if (scheduleTaskExecutor != null) {
			scheduleTaskExecutor.shutdownNow();
		}
		unRegisterFromSynchronizerService();
	}

	protected void startSynchronizerServiceScheduler() {
		scheduleTaskExecutor = Executors.newSingleThreadScheduledExecutor();
		// The first run comes after 10 seconds and then one every 10 seconds. Each run records the
		// synchronization time and queues another intent for the service.
		scheduleTaskExecutor.scheduleAtFixedRate(new Runnable() {
			public void run() {
				try {
					application.updateLastSynchronization();
					startSynchronizerService();
				} catch (Throwable t) {
					// errors are ignored so the scheduler keeps running
				}
			}
		}, 10, 10, TimeUnit.SECONDS);
	}

	protected abstract boolean meetsCondition();
}
