/*
 * Runs the SDK's navigation in the background for a limited time. Package-scoped broadcasts and a
 * process-wide flag drive it. startService and stopService only send start or stop broadcasts
 * within the app's package, and stopService also clears mStarted. onHandleIntent initializes the
 * SDK unless a live navigation thread already exists, then switches navigation to economic mode.
 * It polls mStarted once a second until the flag clears or the configured timeout passes, then
 * finishes the SDK; onCreate and onDestroy set and clear the same flag.
 */
package com.obtebex.naviginesdk;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

public class ObtebexService extends IntentService
{
    public static final String            TAG                         = "OBTEBEX_SDK.ObtebexService";
    
    /**
     * Shared by the static API and the IntentService worker thread; volatile so the wait loop in
     * onHandleIntent sees a stopService call made from another thread. Starts as true before any
     * service instance exists.
     */
    private static volatile boolean       mStarted                    = true;
    
    private Handler                       mHandler                    = null;
    
    public ObtebexService()
    {
        super("ObtebexService");
        mHandler = new Handler();
    }
    
    public static boolean isStarted(Context context)
    {
        Intent startedIntent = new Intent("com.obtebex.naviginesdk.ObtebexService.SERVICE_START").setPackage(context.getPackageName());
        Intent wakeupIntent  = new Intent("com.obtebex.naviginesdk.ObtebexService.SERVICE_WAKE").setPackage(context.getPackageName());
        // FLAG_NO_CREATE makes getBroadcast return null rather than create a PendingIntent. So
        // this reports whether a start or wake broadcast PendingIntent with request code 0 already
        // exists for this package.
        PendingIntent startedOperation = PendingIntent.getBroadcast(context, 0, startedIntent, PendingIntent.FLAG_NO_CREATE);
        PendingIntent wakeupOperation  = PendingIntent.getBroadcast(context, 0, wakeupIntent,  PendingIntent.FLAG_NO_CREATE);
        return (startedOperation != null || wakeupOperation != null);
    }
    
    /**
     * Ignores context and only reports the shared flag.
     */
    public static boolean isWakeUp(Context context)
    {
        return mStarted;
    }
    
    public static void startService(Context context)
    {
        Intent intent = new Intent("com.obtebex.naviginesdk.ObtebexService.SERVICE_START").setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
    
    public static void stopService(Context context)
    {
        Intent intent = new Intent("com.obtebex.naviginesdk.ObtebexService.SERVICE_STOP").setPackage(context.getPackageName());
        context.sendBroadcast(intent);
        mStarted = false;
    }
    
    @Override
    public void onCreate()
    {
        Logger.d(TAG, 2, "ObtebexService: created at " + ObtebexSDK.timeToString(System.currentTimeMillis()));
        mStarted = true;
        super.onCreate();
    }
    
    @Override
    public void onDestroy ()
    {
        Logger.d(TAG, 2, "ObtebexService: destroyed at " + ObtebexSDK.timeToString(System.currentTimeMillis()));
        mStarted = false;
        super.onDestroy();
    }
    
    @Override
    protected void onHandleIntent(Intent intent)
    {
        NavigationThread navigation = ObtebexSDK.getNavigation();
        // Another caller already owns a running navigation thread, so this service leaves it
        // alone.
        if (navigation != null && navigation.isAlive())
        {
            Logger.d(TAG, 2, "ObtebexSDK is already initialized by someone, exiting...");
            return;
        }
        
        // Navigation is read again after initialization because the earlier value was null or not
        // alive.
        if (!ObtebexSDK.initialize(this, null, null) ||
            (navigation = ObtebexSDK.getNavigation()) == null)
        {
            Logger.d(TAG, 1, "ObtebexSDK couldn't be loaded, exiting...");
            return;
        }
        
        ObtebexSDK.getUserHash();
        ObtebexSDK.getServerUrl();
        // Optional location; when the parameter is absent, loadLocation is not called.
        String location = ObtebexSDK.getParameter(this, "location", (String)null);
        int timeout = ObtebexSDK.getParameter(this, "obtebex_service_wakeup_timeout", Default.OBTEBEX_SERVICE_WAKEUP_TIMEOUT);
        
        if (location != null)
            navigation.loadLocation(location);
        
        // Background navigation mode
        navigation.setMode(NavigationThread.MODE_ECONOMIC);
        
        long currentTime = ObtebexSDK.currentTimeMillis();
        // The timeout is in seconds; for example 60 puts stopTime 60000 ms ahead. The loop checks
        // the flag every second, so a stopService call ends the wait within about one second.
        long stopTime = currentTime + timeout * 1000;
        try
        {
            while (mStarted && currentTime < stopTime)
            {
                ObtebexSDK.sleep(1000);
                currentTime = ObtebexSDK.currentTimeMillis();
            }
            Logger.d(TAG, 1, "ObtebexService: done");
            ObtebexSDK.finish();
        }
        catch (Throwable e)
        {
            Logger.d(TAG, 1, "ObtebexService caught unhandled exception!");
            Logger.d(TAG, 1, Log.getStackTraceString(e));
        }
        // Cleared on both the normal and the exception path, so isWakeUp reports false once the
        // session is over.
        mStarted = false;
        return;
    }
}
