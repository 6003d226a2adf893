/*
 * Defines a one-method callback that takes one Ad through processAd.
 */
package com.qualatra.player.synchronizer;

import com.qualatra.player.model.inner.Ad;

public interface AdProcessor {

	public void processAd(Ad ad);

}
