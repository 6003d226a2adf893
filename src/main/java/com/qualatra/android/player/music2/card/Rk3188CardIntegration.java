/*
 * Adds nothing to Rk218CardIntegration. It only passes the application to that constructor, so
 * every watchdog call behaves exactly as there.
 */
package com.qualatra.android.player.music2.card;

import com.qualatra.android.player.music2.util.ConfigurationUtil;

/**
 * RK3188 boards (rk30sdk builds that also name rk3188) take the same watchdog broadcasts as the
 * RK218 ones.
 */
public class Rk3188CardIntegration extends Rk218CardIntegration {

    public Rk3188CardIntegration(ConfigurationUtil application) {
        super(application);
    }
}
