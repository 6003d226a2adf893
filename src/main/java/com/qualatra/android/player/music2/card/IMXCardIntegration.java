/*
 * Card integration for IMX boards. powerOn does nothing, and powerOff calls
 * GlobalFuns.LcdWifi3GPower(2, 0) instead of the base screen lock, so isPoweredOff is never
 * touched. Start and stop run the same shell command that kills watchdogd, and kick feeds through
 * FeedImxWTD(128).
 */
package com.qualatra.android.player.music2.card;

import com.qualatra.android.player.music2.util.ConfigurationUtil;
import com.cydeno.GlobalFuns;

public class IMXCardIntegration extends AbstractCardIntegration {

    public IMXCardIntegration(ConfigurationUtil application) {
        super(application);
    }

    @Override
    public void powerOn() {
    }

    @Override
    public void powerOff() {
        GlobalFuns.LcdWifi3GPower(2, 0);
    }

    @Override
    public void startWatchdog() {
        GlobalFuns.system("/system/xbin/sy -c \"busybox killall -9 watchdogd\"");
    }

    @Override
    public void kickWatchdog() {
        GlobalFuns.FeedImxWTD(128);
    }

    @Override
    public void stopWatchdog() {
        GlobalFuns.system("/system/xbin/sy -c \"busybox killall -9 watchdogd\"");
    }
}
