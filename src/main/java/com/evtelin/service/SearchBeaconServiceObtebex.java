package com.evtelin.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;

import com.google.gson.Gson;
import com.obtebex.naviginesdk.DeviceInfo;
import com.evtelin.R;
import com.evtelin.activity.HomeActivity;
import com.evtelin.activity.OTPActivity;
import com.evtelin.obtebex_sdk.ObtebexManager;
import com.evtelin.roomdatabase.YotaDataBase;
import com.evtelin.roomdatabase.tables.ObtebexBeacons;
import com.evtelin.server_request.CheckSMSResponse;
import com.evtelin.utils.Preference;

/**
 * This class runs on frontground with smaller notificaton with counter like(00:00:00).
 * This class receives position updates from the obtebex sdk through a callback(ObtebexManager.UpdatePosition).
 * Each updated position is written into the local database and passed on to the registered listener.
 */
public class SearchBeaconServiceObtebex extends Service implements ObtebexManager.UpdatePosition {
    Context context;
    /**
     * Held statically, so a listener set before the service starts still applies and stays until
     * it is replaced; passing null detaches it.
     */
    private static UpdateBeaconListener beaconListener;
    YotaDataBase yotaDataBase;
    private volatile boolean destroyed;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onCreate() {
        yotaDataBase = YotaDataBase.getYotaDatabase(getBaseContext());
        super.onCreate();
        // Uses notification id 1, the same id as the foreground notification in
        // SearchBeaconService.
        startForeground(1, createNotification());
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private Notification createNotification() {
        Intent notificationIntent;
        PendingIntent contentIntent;

        Notification.Builder builder = new Notification.Builder(this);
        if (!Preference.getUserData().equalsIgnoreCase("")) {
            notificationIntent = new Intent(getApplicationContext(), HomeActivity.class);
        } else {
            notificationIntent = new Intent(getApplicationContext(), OTPActivity.class);
        }

        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        contentIntent = PendingIntent.getActivity(getApplicationContext(),
                0, notificationIntent,
                0);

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
        // Registers this service for position updates again on every start command.
        ObtebexManager.getInstance(context).positionUpdateListener(this);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * This method is called by the obtebex sdk on every position update.
     * This method stores the updated obtebex position in the local database.
     * @param x      coordinate x
     * @param y      coordinate y
     * @param deviceInfo  device info object
     * @param level floor map id of the current device position
     */
    @Override
    public void onUpdatePosition(float x, float y, DeviceInfo deviceInfo, int level) {
        if (destroyed)
            return;
        ObtebexBeacons obtebexBeacons=new ObtebexBeacons();
        // Gson yields null for an empty stored record, so positions that arrive while no user is
        // stored are neither saved nor forwarded.
        CheckSMSResponse checkSMSResponse = new Gson().fromJson(Preference.getUserData(), CheckSMSResponse.class);
        if(checkSMSResponse!=null) {
            // The int cast truncates toward zero, e.g. 3.9 becomes 3 and -2.7 becomes -2; the
            // unrounded metre values go to the ObtebexMeters fields.
            obtebexBeacons.setX((int) x);
            obtebexBeacons.setY((int) y);
            obtebexBeacons.setDeviceOperationSystem("ANDROID");
            obtebexBeacons.setFloorMapId(level);
            // The stored id must be a decimal integer string, e.g. "42" gives 42; any other value
            // makes parseInt throw NumberFormatException.
            obtebexBeacons.setLabelId(Integer.parseInt(checkSMSResponse.getId()));
            obtebexBeacons.setObtebexLocationId(deviceInfo.location);
            // This is the time the callback ran, in epoch milliseconds.
            obtebexBeacons.setTimestamp(System.currentTimeMillis());
            obtebexBeacons.setTokenUUID("");
            obtebexBeacons.setObtebexMetersAccuracy(deviceInfo.r);
            obtebexBeacons.setObtebexMetersX(deviceInfo.x);
            obtebexBeacons.setObtebexMetersY(deviceInfo.y);
            obtebexBeacons.setObtebexSublocationId(deviceInfo.subLocation);

            // The listener receives the row id returned by the insert, so it can refer to the
            // stored row.
            long id = yotaDataBase.obtebexBeaconDao().insertBeacon(obtebexBeacons);
            if (beaconListener != null)
            beaconListener.onBeaconUpdate(x, y, level, id);
        }
    }

    @Override
    public void onFailure() {
        if (beaconListener != null)
            beaconListener.onFailure();
    }

    public interface UpdateBeaconListener {
        void onBeaconUpdate(float x, float y, int level, long id);

        void onFailure();
    }

    public static void onBeaconUpdateListener(UpdateBeaconListener updateBeaconListener) {
        // Replaces any previous listener; only one listener is notified.
        beaconListener = updateBeaconListener;
    }


}
