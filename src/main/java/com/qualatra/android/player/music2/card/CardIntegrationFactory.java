/*
 * Maps a hardware version string to its card integration. The match is case-sensitive, and unknown
 * versions get NotSupportedCardIntegration.
 */
package com.qualatra.android.player.music2.card;

import com.qualatra.android.player.music2.util.ConfigurationUtil;

public class CardIntegrationFactory {

	public static CardIntegration createCardIntegration(String hardwareVersion, ConfigurationUtil application) {
		// A null hardwareVersion throws NullPointerException in a string switch instead of
		// reaching default.
		switch (hardwareVersion) {
			case "RK218":
				return new Rk218CardIntegration(application);
			case "A10":
				return new A10CardIntegration(application);
			case "A20":
				return new A20CardIntegration(application);
			case "IMX6":
				return new IMXCardIntegration(application);
			case "RK3188":
				return new Rk3188CardIntegration(application);
			case "RK3288":
				return new Rk3288CardIntegration(application);
			default:
				return new NotSupportedCardIntegration(application);
		}
	}
}
