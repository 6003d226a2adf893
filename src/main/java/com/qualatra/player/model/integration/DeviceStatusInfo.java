/*
 * Declares a class with no fields or methods, so its instances carry no data.
 */
package com.qualatra.player.model.integration;

public class DeviceStatusInfo {
}
