/*
 * Checks which integration class CardIntegrationFactory returns for each reported board name,
 * passing a null Context because only the class is inspected. The names are matched exactly, so
 * lower-case rk3288 and any unknown name both fall back to NotSupportedCardIntegration.
 */
package com.qualatra.android.player.music2.card;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Which board integration each reported system version gets. */
public class CardIntegrationFactoryTest {

    @Test
    public void eachBoardGetsItsIntegrationAndAnyOtherNoneThatActs() {
        assertEquals(Rk218CardIntegration.class, CardIntegrationFactory.createCardIntegration("RK218", null).getClass());
        assertEquals(A10CardIntegration.class, CardIntegrationFactory.createCardIntegration("A10", null).getClass());
        assertEquals(A20CardIntegration.class, CardIntegrationFactory.createCardIntegration("A20", null).getClass());
        assertEquals(IMXCardIntegration.class, CardIntegrationFactory.createCardIntegration("IMX6", null).getClass());
        assertEquals(Rk3288CardIntegration.class, CardIntegrationFactory.createCardIntegration("RK3288", null).getClass());
        CardIntegration rk3188 = CardIntegrationFactory.createCardIntegration("RK3188", null);
        assertEquals(Rk3188CardIntegration.class, rk3188.getClass());
        // RK3188 has its own class, but it must also be an Rk218CardIntegration and so inherit
        // that board's behaviour.
        assertTrue(rk3188 instanceof Rk218CardIntegration);
        assertEquals(NotSupportedCardIntegration.class, CardIntegrationFactory.createCardIntegration("NOT FOUND", null).getClass());
        assertEquals(NotSupportedCardIntegration.class, CardIntegrationFactory.createCardIntegration("rk3288", null).getClass());
    }
}
