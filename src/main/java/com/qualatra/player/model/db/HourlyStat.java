package com.qualatra.player.model.db;

/**
 * An hourly stat as stored on the device.
 */
public class HourlyStat {
}
