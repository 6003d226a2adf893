/*
 * Device-admin receiver whose only behavior is logging an info line when the app's admin rights
 * are turned on or off; DeviceAdminReceiver's defaults handle every other admin event.
 */
package com.qualatra.android.player.music2.receiver;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AdminReceiver extends DeviceAdminReceiver {



    @Override
    public void onDisabled(Context context, Intent intent) {
        Log.i(AdminReceiver.class.getSimpleName(), "DEVICE ADMIN HAS BEEN DISABLED!!!");
    }


    @Override
    public void onEnabled(Context context, Intent intent) {
        Log.i(AdminReceiver.class.getSimpleName(), "DEVICE ADMIN HAS BEEN ENABLED!!!");
    }

}
