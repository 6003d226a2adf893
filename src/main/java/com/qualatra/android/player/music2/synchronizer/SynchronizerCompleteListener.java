/*
 * Callback invoked when a synchronizer completion broadcast is received.
 */
package com.qualatra.android.player.music2.synchronizer;

public interface SynchronizerCompleteListener {
	void onSynchronizerComplete();
}
