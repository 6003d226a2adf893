/*
 * Relays the synchronizer completion broadcast to registered listeners and ignores the intent's
 * contents.
 */
package com.qualatra.android.player.music2.synchronizer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class SynchronizerResponseReceiver extends BroadcastReceiver {

	private List<SynchronizerCompleteListener> listeners = new ArrayList<SynchronizerCompleteListener>();
	public static final String ACTION_RESP = "com.qualatra.intent.action.SYNCHRONIZER_COMPLETE";

	public void addListener(SynchronizerCompleteListener listener) {
		// contains uses equals, so registering the same listener twice keeps one entry and gives
		// one callback per broadcast.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(SynchronizerCompleteListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Listeners are called in the order they were added.
		for (SynchronizerCompleteListener listener : listeners) {
			listener.onSynchronizerComplete();
		}

	}

}
