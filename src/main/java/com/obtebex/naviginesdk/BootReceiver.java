/*
 * Reacts to a boot-completed or package-replaced broadcast. If the stored service-enabled
 * parameter is true, it sets a wakeup alarm that sends a service-start broadcast to this app 60
 * seconds later. Other actions are only logged, and the receiver never starts the service itself.
 */
package com.obtebex.naviginesdk;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * This receiver is necessary to run Obtebex Service when Android device is booted up. The service
 * starts by alarm.
 */
public class BootReceiver extends BroadcastReceiver {
    public static final String TAG = "OBTEBEX_SDK.BootReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // The flag is read on every broadcast, before the action is checked, and
        // Default.OBTEBEX_SERVICE_ENABLED is passed as the fallback value.
        final boolean serviceEnabled = ObtebexSDK.getParameter(context,
                "obtebex_service_enabled", Default.OBTEBEX_SERVICE_ENABLED);
        Logger.d(TAG, 2, "Received " + action);
        if(action.equals(Intent.ACTION_BOOT_COMPLETED) ||
           action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
            if (!serviceEnabled) {
                Logger.d(TAG, 2, "ObtebexService will not be started!");
            } else {
                Logger.d(TAG, 2, "ObtebexService will be started in 60 seconds!");
                // setPackage keeps the broadcast inside this app. With request code 0 and
                // FLAG_UPDATE_CURRENT the same PendingIntent is reused, so a repeated boot or
                // upgrade replaces the pending alarm instead of adding another.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                    new Intent("com.obtebex.naviginesdk.ObtebexService.SERVICE_START").setPackage(context.getPackageName()),
                    PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager am = (AlarmManager )context.getSystemService(Context.ALARM_SERVICE);
                // Without an alarm service nothing is scheduled and no error is raised.
                if (am != null) {
                    long timeToStart = System.currentTimeMillis() + 60 * 1000; // 60 sec
                    am.set(AlarmManager.RTC_WAKEUP, timeToStart, pendingIntent);
                }
            }
        }
    }
}
