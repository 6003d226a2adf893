/*
 * Defines a one-method callback that receives a SynchronizerEvent through onEvent.
 */
package com.qualatra.player.synchronizer;

public interface SynchronizerOnEventListener {
	        
	public void onEvent(SynchronizerEvent event);
	
}
