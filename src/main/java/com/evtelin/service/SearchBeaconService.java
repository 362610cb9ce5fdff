/*
 * Runs as a foreground service that scans for iBeacons and passes each ranging update both to a
 * text log and to the UI-side listener registry. onCreate posts the notification built by
 * createNotification. Each onStartCommand replaces the ProximityManager, configures it, attaches
 * the listener from createIBeaconListener and calls startScanning. On every update the listener
 * appends the JSON list to SearchBeaconData/SearchBeacon.txt through saveBeaconSearchData, then
 * posts each beacon to the first registered OnBeaconDiscover. The context field is set in
 * onStartCommand before scanning starts, because the listener reads it.
 */
package com.evtelin.service;

import android.Manifest;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.gson.GsonBuilder;
import com.kontakt.sdk.android.ble.configuration.ActivityCheckConfiguration;
import com.kontakt.sdk.android.ble.configuration.ForceScanConfiguration;
import com.kontakt.sdk.android.ble.configuration.ScanMode;
import com.kontakt.sdk.android.ble.configuration.ScanPeriod;
import com.kontakt.sdk.android.ble.connection.OnServiceReadyListener;
import com.kontakt.sdk.android.ble.manager.ProximityManager;
import com.kontakt.sdk.android.ble.manager.ProximityManagerFactory;
import com.kontakt.sdk.android.ble.manager.listeners.IBeaconListener;
import com.kontakt.sdk.android.ble.manager.listeners.simple.SimpleIBeaconListener;
import com.kontakt.sdk.android.ble.manager.listeners.simple.SimpleScanStatusListener;
import com.kontakt.sdk.android.ble.rssi.RssiCalculators;
import com.kontakt.sdk.android.common.profile.IBeaconDevice;
import com.kontakt.sdk.android.common.profile.IBeaconRegion;
import com.evtelin.R;
import com.evtelin.activity.HomeActivity;
import com.evtelin.activity.OTPActivity;
import com.evtelin.callbacks.OnBeaconDiscover;
import com.evtelin.data.AppController;
import com.evtelin.utils.Preference;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Foreground service that scans for iBeacons with the Kontakt SDK.
 */
public class SearchBeaconService extends Service {

    /**
     * Application context, assigned at the start of every onStartCommand; the beacon listener
     * passes it to the permission check and to saveBeaconSearchData.
     */
    Context context;
    /**
     * Null until the first onStartCommand, replaced on each later start and set back to null in
     * onDestroy.
     */
    private ProximityManager proximityManager;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onCreate() {
        super.onCreate();
        // The service is promoted to foreground with notification id 1 once per instance, before
        // any scan is requested.
        startForeground(1, createNotification());
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private Notification createNotification() {
        Intent notificationIntent;
        PendingIntent contentIntent;

        Notification.Builder builder = new Notification.Builder(this);
        // A non-empty stored user-data string sends a tap on the notification to HomeActivity; an
        // empty one sends it to OTPActivity.
        if (!Preference.getUserData().equalsIgnoreCase("")) {
            notificationIntent = new Intent(getApplicationContext(), HomeActivity.class);
        } else {
            notificationIntent = new Intent(getApplicationContext(), OTPActivity.class);
        }

        // CLEAR_TOP with SINGLE_TOP brings an existing instance of the target activity forward,
        // finishing activities above it, instead of stacking a second copy.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        contentIntent = PendingIntent.getActivity(getApplicationContext(),
                0, notificationIntent,
                0);

        // setUsesChronometer makes the notification show the time elapsed since it was posted.
        builder.setColor(getResources().getColor(R.color.colorAccent))
                .setSmallIcon(R.drawable.ic_yota_guy_round_noti)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setUsesChronometer(true)
                .setContentIntent(contentIntent)
                .setContentTitle("YOTA")
                .setContentText("App running in background");
        return builder.build();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        context = getApplicationContext();
        // The previous manager is disconnected first, so a repeated start command does not leave
        // an earlier scanner connected next to the new one.
        if (proximityManager != null) {
            proximityManager.disconnect();
        }
        proximityManager = ProximityManagerFactory.create(this);
        // Balanced ranging with activity check and forced scanning turned off; the device-update
        // callback interval is 1000 ms (TimeUnit.SECONDS.toMillis(1)).
        proximityManager.configuration()
                .scanMode(ScanMode.BALANCED)
                .scanPeriod(ScanPeriod.RANGING)
                .activityCheckConfiguration(ActivityCheckConfiguration.DISABLED)
                .forceScanConfiguration(ForceScanConfiguration.DISABLED)
                .deviceUpdateCallbackInterval(TimeUnit.SECONDS.toMillis(1))
                .rssiCalculator(RssiCalculators.DEFAULT)
                .resolveShuffledInterval(3)
                .monitoringEnabled(true)
                .monitoringSyncInterval(10);
        proximityManager.setIBeaconListener(createIBeaconListener());
        proximityManager.setScanStatusListener(new SimpleScanStatusListener() {
            @Override
            public void onScanStart() {

            }

            @Override
            public void onScanStop() {

            }
        });
        // The stop-action check below runs after scanning is requested; stopSelf then leads to
        // onDestroy, which disconnects this manager.
        startScanning();

        //Stop foreground service on request
        if (intent != null && "com.evtelin.office.action.stopforeground".equals(intent.getAction())) {
            stopForeground(true);
            stopSelf();
        }
        // START_STICKY asks the system to recreate the service after it is killed and call
        // onStartCommand again, possibly with a null intent, which the null check above allows
        // for.
        return START_STICKY;
    }

    /**
     * This method is to stop  scannig  and disconnect the proximityManager.
     */
    @Override
    public void onDestroy() {
        proximityManager.disconnect();
        proximityManager = null;
        super.onDestroy();
    }


    /**
     * This method is to register a i beacon  listner for discovering the beacons.
     */
    private IBeaconListener createIBeaconListener() {
        // The discovery callback only posts an empty runnable; all forwarding and logging happen
        // in onIBeaconsUpdated.
        return new SimpleIBeaconListener() {
            @Override
            public void onIBeaconDiscovered(final IBeaconDevice ibeacon, IBeaconRegion region) {
                AppController.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }

            @Override
            public void onIBeaconsUpdated(List<IBeaconDevice> ibeacons, final IBeaconRegion region) {
                String beaconsDataForFile = "";

                // On API 23 and above the log is written only while WRITE_EXTERNAL_STORAGE is
                // granted at runtime; without it the update is still forwarded below but nothing
                // is logged.
                if (android.os.Build.VERSION.SDK_INT >= 23) {
                    int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    List<String> mPermissionsNeeded = new ArrayList<>();
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        mPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                    if (mPermissionsNeeded.isEmpty()) {
                        //when runtime permission granted then write data to file
                        beaconsDataForFile = new GsonBuilder().create().toJson(ibeacons);

                        saveBeaconSearchData(context, "SearchBeacon.txt", beaconsDataForFile);
                    }
                } else {
                    //When SDK version below 23 then system handelled when instll the app
                    beaconsDataForFile = new GsonBuilder().create().toJson(ibeacons);

                    saveBeaconSearchData(context, "SearchBeacon.txt", beaconsDataForFile);
                }
                Log.i("ibeaconsize", ibeacons.size() + "");
                // One runnable is posted per beacon, so the listener receives one
                // onIBeaconDiscover call for each beacon in the update.
                for (IBeaconDevice iBeaconDevice : ibeacons) {
                    // Copied into a final local so the anonymous Runnable can capture it.
                    final IBeaconDevice iBeaconDevice1 = iBeaconDevice;
                    AppController.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // only the first registered listener is notified
                            Iterator iterator = AppController.getInstance().getUIListeners(OnBeaconDiscover.class).iterator();
                            if (iterator.hasNext()) {
                                ((OnBeaconDiscover) iterator.next()).onIBeaconDiscover(iBeaconDevice1, region);
                            }
                        }
                    });
                }
                super.onIBeaconsUpdated(ibeacons, region);
            }
        };
    }

    /***
     * This method wrire data(Beacons data after scan) into the app's private storage in text format.
     *
     * @param context
     * @param fileName
     * @param jsonObject
     */
    private void saveBeaconSearchData(Context context, String fileName, String jsonObject) {
        // The timestamp is formatted in the Europe/Moscow zone with milliseconds and a numeric
        // zone offset.
        Calendar calendar = Calendar.getInstance(new Locale("ru"));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z");
        sdf.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
        String time = sdf.format(calendar.getTime());

        File root = null;
        FileWriter writer = null;
        try {
            // Both this service and SendingBeaconsData append to SearchBeacon.txt in this
            // directory under the app's internal files dir; mkdirs creates it on first use.
            root = new File(context.getFilesDir(), "SearchBeaconData");
            if (!root.exists()) {
                root.mkdirs();
            }
            File gpxfile = new File(root, fileName);
            // Append mode keeps earlier records; each call adds one line that starts with a
            // newline.
            writer = new FileWriter(gpxfile, true);
            writer.append("\nBeacon Discover DateTime:" + time + "--------------------Data-------------------" + jsonObject);
            writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only through start commands.
        return null;
    }

    /**
     * This method is used to (connect and) start the scaning the beacons for Proximity manager.
     */
    private void startScanning() {
        // connect is asynchronous; scanning is started from onServiceReady once the SDK reports
        // the service ready.
        proximityManager.connect(new OnServiceReadyListener() {
            @Override
            public void onServiceReady() {
                // When not scanning, a scan starts only if the manager reports connected; when a
                // scan is already running, the manager is disconnected and startScanning is called
                // on it.
                if (!proximityManager.isScanning()) {
                    if (proximityManager.isConnected()) {
                        proximityManager.startScanning();
                    }
                } else {
                    proximityManager.disconnect();
                    proximityManager.startScanning();
                }
            }
        });
    }
}
