/*
 * When installed as an uncaught-exception handler, it logs the throwable and sets an RTC_WAKEUP
 * alarm three seconds ahead. The alarm opens MainActivity in a new task. The handler then kills
 * its own process, so the app comes back only through that alarm.
 */
package com.qualatra.android.player.music2.activities.exception;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.qualatra.android.player.music2.activities.MainActivity;

/**
 * Logs an uncaught exception, schedules MainActivity a few seconds later and ends the process.
 */
public class CrashExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Activity activity;

    public CrashExceptionHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(CrashExceptionHandler.class.getSimpleName(), "ERROR NO CONTROLADO, REINICIANDO", ex);
        Intent intent = new Intent(activity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_CANCEL_CURRENT drops any matching pending intent from an earlier crash, so the
        // alarm always carries this intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(activity.getApplicationContext(), 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 3000, pendingIntent);
        // The alarm is held by the system and outlasts the kill. The default handler is never
        // reached, because this one does not delegate to it.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
