/*
 * Enumerates nine fixed repetition intervals, from every minute to monthly.
 */
package com.qualatra.player.model.inner;

public enum Periodicity {
	EVERY_MINUTE, FIVE_MINUTES, TEN_MINUTES, FIFTEEN_MINUTES, HALF_HOUR, HOURLY, DAILY, WEEKLY, MONTHLY;
}
