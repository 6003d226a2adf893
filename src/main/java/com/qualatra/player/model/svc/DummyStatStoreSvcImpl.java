/*
 * A StatStoreSvc that ignores every reported play and stores nothing.
 */
package com.qualatra.player.model.svc;

import com.qualatra.player.model.inner.Ad;

public class DummyStatStoreSvcImpl implements StatStoreSvc {

    @Override
    public void reportReproduction(Ad ad, Long duration) {

    }

}
