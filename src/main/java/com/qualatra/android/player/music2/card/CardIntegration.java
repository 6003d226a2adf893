package com.qualatra.android.player.music2.card;

import android.view.Window;

/**
 * Hardware control for one board type. Instances come from CardIntegrationFactory.
 */
public interface CardIntegration {
	public void powerOn();

	public void powerOff();

	/**
	 * Starts the hardware watchdog.
	 */
	public void startWatchdog();

	/**
	 * Feeds the watchdog started by startWatchdog.
	 */
	public void kickWatchdog();

	/**
	 * Stops the hardware watchdog.
	 */
	public void stopWatchdog();

	public void reboot();

	/**
	 * Takes a screenshot of the current surface and saves it at
	 * ConfigurationUtil.getBaseFolder()
	 *
	 * @param window the currently active window
	 */
	public void takeScreenshot(Window window);

	/**
	 * Sets the volume of the card.
	 *
	 * @param percentaje volume as a percentage of the maximum
	 */
	public void setSystemVolume(Integer percentaje);
}
