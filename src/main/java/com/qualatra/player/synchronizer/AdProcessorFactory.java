/*
 * Defines a factory whose single method returns an AdProcessor for a given Ad.
 */
package com.qualatra.player.synchronizer;

import com.qualatra.player.model.inner.Ad;

public interface AdProcessorFactory {
	
	public AdProcessor getAdProcessInstance(Ad ad);

}
