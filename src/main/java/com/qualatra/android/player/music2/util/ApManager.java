/*
 * A single static helper that switches the device to hotspot mode through reflection on
 * WifiManager.
 */
package com.qualatra.android.player.music2.util;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.lang.reflect.Method;

public class ApManager {

    /**
     * Turns Wi-Fi off, then the hotspot on through WifiManager's hidden setWifiApEnabled.
     */
    public static boolean configApState(Context context) throws Exception {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(false);
        Method method = wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
        // Passes a null WifiConfiguration and true, and unboxes the hidden method's Boolean
        // result. A missing method or a failed call propagates as the declared Exception.
        return (Boolean) method.invoke(wifiManager, null, true);
    }
}
