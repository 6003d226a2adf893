/*
 * Contract for recording one play of an ad with its duration.
 */
package com.qualatra.player.model.svc;

import com.qualatra.player.model.inner.Ad;

public interface StatStoreSvc {
    public void reportReproduction(Ad ad, Long duration);
}
