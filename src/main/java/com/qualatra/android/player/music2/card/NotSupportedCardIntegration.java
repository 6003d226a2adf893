/*
 * Fallback for unrecognised hardware: power and watchdog calls do nothing, while reboot,
 * screenshot and volume keep the base class behavior.
 */
package com.qualatra.android.player.music2.card;

import com.qualatra.android.player.music2.util.ConfigurationUtil;

public class NotSupportedCardIntegration extends AbstractCardIntegration {

	public NotSupportedCardIntegration(ConfigurationUtil application) {
		super(application);
	}

	@Override
	public void powerOn() {
	}

	@Override
	public void powerOff() {
	}

	@Override
	public void startWatchdog() {
	}

	@Override
	public void kickWatchdog() {
	}

	@Override
	public void stopWatchdog() {
	}

}
