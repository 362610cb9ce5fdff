/*
 * A disabled "obtebex_service_enabled" parameter turns any received action into a stop, so the
 * alarms are removed on the next wake after the SDK is switched off. Otherwise START arms the
 * repeating alarm, and both START and WAKE check the hourly timetable before starting the service.
 */
package com.obtebex.naviginesdk;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

/**
 * Receives ObtebexService's SERVICE_START / SERVICE_WAKE / SERVICE_STOP broadcasts. START sets a
 * repeating SERVICE_WAKE alarm every "obtebex_service_wakeup_interval" seconds (its pending
 * broadcast is what ObtebexService.isStarted finds); START and WAKE run ObtebexService when the
 * hour's character of "obtebex_service_timetable" is '+'. STOP cancels both pending broadcasts.
 */
public class ObtebexServiceReceiver extends BroadcastReceiver
{
    public static final String TAG = "OBTEBEX_SDK.ObtebexServiceReceiver";
    
    public static final String SERVICE_START = "com.obtebex.naviginesdk.ObtebexService.SERVICE_START";
    public static final String SERVICE_WAKE  = "com.obtebex.naviginesdk.ObtebexService.SERVICE_WAKE";
    public static final String SERVICE_STOP  = "com.obtebex.naviginesdk.ObtebexService.SERVICE_STOP";
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        Logger.d(TAG, 2, "Received " + action);
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        boolean enabled = ObtebexSDK.getParameter(context, "obtebex_service_enabled", Default.OBTEBEX_SERVICE_ENABLED);
        
        // A disabled SDK is handled like STOP whatever the action, so a WAKE arriving after the
        // switch-off removes its own alarm.
        if (SERVICE_STOP.equals(action) || !enabled)
        {
            for (String pending : new String[] { SERVICE_START, SERVICE_WAKE })
            {
                // FLAG_NO_CREATE returns the existing pending broadcast only when one matches this
                // request code 0 and intent, and never creates one; any other code or intent here
                // would find nothing to cancel.
                PendingIntent operation = PendingIntent.getBroadcast(context, 0,
                    new Intent(pending).setPackage(context.getPackageName()), PendingIntent.FLAG_NO_CREATE);
                if (operation == null) continue;
                if (am != null) am.cancel(operation);
                // Cancelling the PendingIntent itself, not only the alarm, makes later
                // FLAG_NO_CREATE lookups of it return null.
                operation.cancel();
            }
        }
        else if (SERVICE_START.equals(action) || SERVICE_WAKE.equals(action))
        {
            if (SERVICE_START.equals(action) && am != null)
            {
                // The parameter is in seconds: a value of 300 gives 300000 ms, and the first wake
                // comes one interval after now.
                long interval = 1000L * ObtebexSDK.getParameter(context, "obtebex_service_wakeup_interval",
                    Default.OBTEBEX_SERVICE_WAKEUP_INTERVAL);
                // FLAG_UPDATE_CURRENT reuses the same pending broadcast on each START, so
                // setRepeating replaces the earlier alarm instead of adding a second one.
                PendingIntent wake = PendingIntent.getBroadcast(context, 0,
                    new Intent(SERVICE_WAKE).setPackage(context.getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT);
                am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, interval, wake);
            }
            String timetable = ObtebexSDK.getParameter(context, "obtebex_service_timetable", Default.OBTEBEX_SERVICE_TIMETABLE);
            // The timetable is indexed by local hour 0 to 23: at 14:xx the character at index 14
            // decides, and a string shorter than 24 leaves the later hours off.
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            if (hour < timetable.length() && timetable.charAt(hour) == '+')
            {
                try
                {
                    context.startService(new Intent(context, ObtebexService.class));
                }
                catch (IllegalStateException e)
                {
                    // Android 8+ refuses to start a service for an app in the background
                    Logger.d(TAG, 1, "ObtebexService not started: " + e.getMessage());
                }
            }
        }
    }
}
