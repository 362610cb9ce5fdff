/*
 * Collects iBeacon sightings pushed through onIBeaconDiscover, merges them per beacon, and
 * periodically uploads a sorted batch to the server. Sightings accumulate in beaconStoreMap. A
 * Timer started in onCreate posts work to the main-thread Handler on every period. That work swaps
 * the map out under reentrantLock, turns each container into a BeaconsData built from
 * Kalman-filtered values and merges it into the pending beaconsData list. The list is logged,
 * sorted strongest RSSI first and passed to makeFetchFloorRequest, which caps its length, checks
 * connectivity and sends it with Retrofit; a server response resets the list. An "unregister"
 * broadcast cancels the timer and restarts the service.
 */
package com.evtelin.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.GsonBuilder;
import com.kontakt.sdk.android.common.profile.IBeaconDevice;
import com.kontakt.sdk.android.common.profile.IBeaconRegion;
import com.kontakt.sdk.android.common.profile.IEddystoneDevice;
import com.kontakt.sdk.android.common.profile.IEddystoneNamespace;
import com.evtelin.activity.HomeActivity;
import com.evtelin.apiTraking.RestApiHitResult;
import com.evtelin.apiTraking.RestApiStatistics;
import com.evtelin.callbacks.OnBeaconDiscover;
import com.evtelin.data.AppController;
import com.evtelin.pojo.BeaconContainer;
import com.evtelin.pojo.BeaconKey;
import com.evtelin.retrofit.CommunicationApi;
import com.evtelin.retrofit.service.SmartOfficeService;
import com.evtelin.server_request.BeaconsData;
import com.evtelin.server_request.CheckSMSResponse;
import com.evtelin.server_request.OTPResponse;
import com.evtelin.server_request.PutBeaconsRequest;
import com.evtelin.server_request.SettingResponse;
import com.evtelin.utils.Preference;
import com.evtelin.utils.Utility;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.impl.auth.BasicScheme;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * In this  service all the beacons reported through OnBeaconDiscover are collected and merged per beacon.
 * On every timer period the collected beacons data is sorted by rssi and sent to the server.
 * An "unregister" broadcast stops the timer and restarts this service.
 */
public class SendingBeaconsData extends Service implements OnBeaconDiscover {

    /**
     * Local broadcast action that broadcastReceiver listens for; senders put the command in the
     * "data" extra.
     */
    public static String RESPONSE_ACTION = "beacons_data";
    /**
     * Created with the service, so it uses the Looper of the thread that constructed it, which for
     * a Service is the main thread; timer ticks are posted here so map and list work runs there.
     */
    private Handler mHandler = new Handler();
    CheckSMSResponse checkSMSResponse;
    /**
     * Shared request object: created by onIBeaconDiscover if absent and replaced on each tick that
     * has user data; makeFetchFloorRequest fills it and makeBeaconSendingRequest sends it.
     */
    PutBeaconsRequest putBeaconsRequest;
    /**
     * The last runnable posted by the timer task, kept so the unregister broadcast can remove it
     * if it is still queued.
     */
    Runnable runnable = null;
    /**
     * Pending batch that persists across ticks; it is sorted before each send and replaced with an
     * empty list when a server response arrives.
     */
    ArrayList<BeaconsData> beaconsData = new ArrayList<>();
    /**
     * Held while beaconStoreMap is swapped for a fresh map in the timer runnable.
     */
    private ReentrantLock reentrantLock = new ReentrantLock();
    /**
     * Sightings since the last tick, one BeaconContainer per BeaconKey.
     */
    private Map<BeaconKey, BeaconContainer> beaconStoreMap = new HashMap<>();

    /**
     *  This method  register the broadcast receiver and starts the timer for sending beacons data to sever.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        registerBroadCast();
        // Registering here lets SearchBeaconService's updates reach onIBeaconDiscover, since it
        // notifies only the first registered OnBeaconDiscover.
        AppController.getInstance().addUIListener(OnBeaconDiscover.class, this);

        checkSMSResponse = new GsonBuilder().
                create().fromJson(Preference.getUserData(), CheckSMSResponse.class);
        // mTimer is static, so a timer left by an earlier instance is cancelled first; both
        // branches end with a fresh Timer, which fires at once and then every
        // getPeriodBeconSendingTIme seconds, e.g. 5 gives 5 * 1000 = 5000 ms.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = new Timer();
        } else {
            mTimer = new Timer();
        }
        //scheduling the timer instance
        mTimer.scheduleAtFixedRate(new TimeDisplayTimerTask(), 0, Preference.getPeriodBeconSendingTIme() * 1000);
    }

    /**
     * This method is to register the boradcast
     */
    public void registerBroadCast() {
        // Uses LocalBroadcastManager, so only in-process broadcasts with action RESPONSE_ACTION
        // reach broadcastReceiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter(RESPONSE_ACTION));
    }

    /**
     * This method is to unregister the broadcast.
     */
    public void unRegisterBRoadcast() {
        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        }
    }

    /**
     * This  class is used to check and fetch the timer record after every timer period creates the object for making a rest api request.
     */
    class TimeDisplayTimerTask extends TimerTask {

        @Override
        public void run() {
            // The TimerTask runs on the Timer's own thread, so the real work is wrapped in a
            // Runnable and posted to mHandler to run on the main thread.
            Runnable runnableCode = new Runnable() {
                @Override
                public void run() {
                    // The current map is taken and an empty one installed while the lock is held,
                    // so sightings arriving from now on go to the next tick's map instead of the
                    // one being converted.
                    reentrantLock.lock();
                    final Map<BeaconKey, BeaconContainer> beaconMapTemp = beaconStoreMap;
                    try {
                        beaconStoreMap = new HashMap<>();
                    } finally {
                        reentrantLock.unlock();
                    }

                    // User data is re-read each tick; if it parses to null, nothing is built or
                    // sent and the swapped-out sightings are dropped.
                    checkSMSResponse = new GsonBuilder().
                            create().fromJson(Preference.getUserData(), CheckSMSResponse.class);
                    if (checkSMSResponse != null) {
                        putBeaconsRequest = new PutBeaconsRequest();
                        putBeaconsRequest.setLabelUid(checkSMSResponse.getUid());

                        for (Map.Entry<BeaconKey, BeaconContainer> entry : beaconMapTemp.entrySet()) {
                            BeaconKey beaconKey = entry.getKey();
                            BeaconContainer beaconContainer = entry.getValue();
                            // Containers with no recorded sightings are skipped.
                            if (beaconContainer != null && beaconContainer.getBeaconData().size() != 0) {
                                BeaconsData beaconData = new BeaconsData();
                                beaconData.setUid(beaconKey.getUuid());
                                beaconData.setMac(beaconKey.getMac());
                                beaconData.setMajor(beaconKey.getMajor());
                                beaconData.setMinor(beaconKey.getMinor());
                                // RSSI, distance and tx power come from the container's
                                // Kalman-filtered values; tx power is cast to int, dropping any
                                // fraction.
                                beaconData.setRssi(beaconContainer.getRssiFilteredByKalman());
                                beaconData.setDistance(beaconContainer.getDistanceFilteredByKalman());
                                beaconData.setTxPower((int) beaconContainer.getTxPowerFilteredByKalman());
                                // The unique id is taken from the first sighting in the container
                                // and the battery level from the last one.
                                beaconData.setKontaktIoId(beaconContainer.getBeaconData().get(0).getUniqueId());
                                beaconData.setBatteryPower(beaconContainer.getBeaconData().
                                        get(beaconContainer.getBeaconData().size() - 1).getBatteryPower());

                                // beaconsData is kept across ticks and reset only when a server
                                // response arrives, so entries from earlier ticks stay in it until
                                // then; a beacon heard again replaces its older entry.
                                for (int i = beaconsData.size() - 1; i >= 0; i--) {
                                    BeaconsData waiting = beaconsData.get(i);
                                    // Each stored entry is turned back into a BeaconKey from its
                                    // uid, major, minor and mac so that it can be compared with
                                    // the current key.
                                    if (beaconKey.equals(new BeaconKey(waiting.getUid(), waiting.getMajor(), waiting.getMinor(), waiting.getMac()))) {
                                        beaconsData.remove(i);
                                    }
                                }
                                beaconsData.add(beaconData);
                            }
                        }
                        // This log record is written on every tick that has user data, even when
                        // the pending list is empty.
                        saveBeaconSearchData(SendingBeaconsData.this, "SearchBeacon.txt", new GsonBuilder().create().
                                toJson(beaconsData), "Beacons Data Before sorting:");
                        // A request goes out only when something is pending; an empty tick sends
                        // nothing.
                        if (beaconsData.size() > 0) {
                            Collections.sort(beaconsData, dataSorting);
                            makeFetchFloorRequest();
                        }
                    }
                }
            };
            runnable = runnableCode;
            mHandler.post(runnableCode);
        }
    }
    /**
     * Static, so onCreate of a later instance and the unregister receiver can cancel a timer left
     * by an earlier instance.
     */
    public static Timer mTimer;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the timer is
        // set up in onCreate, not here.
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the "unregister" command is acted on; any other value of the data extra is
            // ignored.
            if (intent.getStringExtra("data").equalsIgnoreCase("unregister")) {
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                    // Removes the last posted tick if it has not run yet.
                    if (mHandler != null)
                        mHandler.removeCallbacks(runnable);
                }
                // After this instance is told to stop, a fresh start of the same service is
                // requested.
                stopSelf();
                startService(new Intent(SendingBeaconsData.this, SendingBeaconsData.class));
            }
        }
    };




    /**
     * Sorts by RSSI in descending order: for lhs -60 and rhs -80 the result is -80 - (-60) = -20,
     * so -60, the stronger signal, comes first.
     */
    public Comparator<BeaconsData> dataSorting = new Comparator<BeaconsData>() {
        @Override
        public int compare(BeaconsData lhs, BeaconsData rhs) {
            int rssiOne = lhs.getRssi();
            int rssiTwo = rhs.getRssi();
            return rssiTwo - rssiOne;
        }
    };

    /**
     * The same append-to-log routine as in SearchBeaconService, except that the label placed
     * before the timestamp is passed in as key.
     */
    private void saveBeaconSearchData(Context context, String fileName, String jsonObject, String key) {
        Calendar calendar = Calendar.getInstance(new Locale("ru"));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z");
        sdf.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
        String time = sdf.format(calendar.getTime());

        File root = null;
        FileWriter writer = null;
        try {
            root = new File(context.getFilesDir(), "SearchBeaconData");
            if (!root.exists()) {
                root.mkdirs();
            }
            File gpxfile = new File(root, fileName);
            writer = new FileWriter(gpxfile, true);
            writer.append("\n" + key + time + "--------------------Data-------------------" + jsonObject);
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

    /**
     * This method is to make rest api request with server
     * For making rest request thi api use retrofit
     */
    private void makeFetchFloorRequest() {
        // Nothing is sent while the stored app URL is empty.
        if (!Preference.getAPPURL().equalsIgnoreCase("")) {
            SettingResponse settingResponse = new GsonBuilder().
                    create().fromJson(Preference.getSettings(), SettingResponse.class);
            ArrayList<BeaconsData> beaconsDataArr = new ArrayList<>();
            if (settingResponse != null) {
                // With a max length of "10" and 14 pending entries, only the first 10 (the
                // strongest after sorting) go into a separate copy; otherwise the request refers
                // to the pending list itself.
                if (beaconsData.size() > Integer.parseInt(settingResponse.getBeaconsDataArrayMaxLength())) {
                    beaconsDataArr.clear();
                    beaconsDataArr.addAll(beaconsData.subList(0, Integer.parseInt(settingResponse.getBeaconsDataArrayMaxLength())));
                    putBeaconsRequest.setBeaconsData(beaconsDataArr);
                } else {
                    putBeaconsRequest.setBeaconsData(beaconsData);
                }
            } else {
                putBeaconsRequest.setBeaconsData(beaconsData);
            }
            putBeaconsRequest.setSdk("ANDROID");
            // A new Retrofit client is built on every send, using the base URL from preferences
            // and the shared OkHttp client.
            SmartOfficeService searchBeaconsService = new Retrofit.Builder()
                    .baseUrl(Preference.getAPPURL())
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(CommunicationApi.getDefaultOkHttpClient())
                    .build()
                    .create(SmartOfficeService.class);
            saveBeaconSearchData(this, "SearchBeacon.txt", new GsonBuilder().create().
                    toJson(putBeaconsRequest), "Beacons Sending Data Service To Server DateTime:");
            // Requests are sent only when user data is stored; its uid is used for Basic auth as
            // both username and password.
            if (!Preference.getUserData().equalsIgnoreCase("")) {
                String authString = "";
                putBeaconsRequest.setTokenUUID(Preference.getTokenUUID());
                CheckSMSResponse checkSMSResponse = new GsonBuilder().
                        create().fromJson(Preference.getUserData(), CheckSMSResponse.class);
                authString = BasicScheme.authenticate(new UsernamePasswordCredentials(checkSMSResponse.getUid(),
                        checkSMSResponse.getUid()), "UTF-8", false).getValue();
                // Users in category "1" send on any internet connection, while every other
                // category needs Wi-Fi; otherwise sendError is called and the pending list stays
                // for the next tick.
                if (checkSMSResponse.getCategory().equalsIgnoreCase("1")) {
                    if (Utility.isInternetConnected(this)) {
                        makeBeaconSendingRequest(searchBeaconsService, authString);
                    } else {
                        sendError();
                    }
                } else {
                    if (Utility.isInternetConnectedWifi(this)) {
                        makeBeaconSendingRequest(searchBeaconsService, authString);
                    } else {
                        sendError();
                    }
                }
            }
        }
    }

    private void makeBeaconSendingRequest(SmartOfficeService searchBeaconsService, String auth) {
        final String PATH = "rest/putBeaconData";
        // The result record for this path lets RestApiStatistics count the outcome of the call.
        final RestApiHitResult hitResult = Utility.getRestApiHitResultObject(PATH);
        // enqueue sends asynchronously; Retrofit on Android delivers the callbacks on the main
        // thread.
        Call<OTPResponse> response = searchBeaconsService.getBeaconsResponse(auth, putBeaconsRequest);
        response.enqueue(new Callback<OTPResponse>() {
            @Override
            public void onResponse(Call<OTPResponse> call, Response<OTPResponse> response) {
                // Any non-null response, successful or not, is recorded with its success flag and
                // empties the pending list; a failure only records false and keeps the list to be
                // sent again on a later tick.
                if (response != null) {
                    RestApiStatistics.getInstance().addApi(hitResult, response.isSuccessful());
                    new GsonBuilder().create().toJson(response.body());
                    beaconsData = new ArrayList<>(); // clear data when response receive.
                }
            }

            @Override
            public void onFailure(Call<OTPResponse> call, Throwable t) {
                RestApiStatistics.getInstance().addApi(hitResult, false);
            }
        });
    }

    /**
     * Broadcasts the WIfi Error to the Home Activity
     * for displaying the wifi error message.
     */
    private void sendError() {
        // Sent as a local broadcast with HomeActivity's action and data "error_wifi".
        Intent intent = new Intent();
        intent.putExtra("data", "error_wifi");
        intent.setAction(HomeActivity.RESPONSE_ACTION);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        // Teardown unregisters the receiver, cancels the static timer, drops every pending handler
        // callback and removes the listener so that no further sightings arrive.
        super.onDestroy();
        unRegisterBRoadcast();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mHandler.removeCallbacksAndMessages(null);
        AppController.getInstance().removeUIListener(OnBeaconDiscover.class, this);
    }

    @Override
    public void onIBeaconDiscover(IBeaconDevice iBeaconDevice, IBeaconRegion iBeaconRegion) {
        // The request may not exist yet before the first tick, so it is created here if needed.
        if (putBeaconsRequest == null) {
            putBeaconsRequest = new PutBeaconsRequest();
        }
        // User data is parsed on every sighting; without it the sighting is not stored.
        checkSMSResponse = new GsonBuilder().
                create().fromJson(Preference.getUserData(), CheckSMSResponse.class);
        if (checkSMSResponse != null) {
            putBeaconsRequest.setLabelUid(checkSMSResponse.getUid());
            double accuracy = Utility.calculateAccuracy(iBeaconDevice.getTxPower(), iBeaconDevice.getRssi());
            // Sightings are grouped by BeaconKey, so repeated sightings of the same beacon
            // accumulate in one container until the next tick swaps the map out.
            BeaconKey beaconKey = new BeaconKey(iBeaconDevice);
            BeaconContainer beaconContainer = beaconStoreMap.get(beaconKey);
            if (beaconContainer == null) {
                beaconContainer = new BeaconContainer();
                beaconStoreMap.put(beaconKey, beaconContainer);
            }
            beaconContainer.addBeacon(iBeaconDevice);
        }
    }

    /**
     * Eddystone sightings are not collected.
     */
    @Override
    public void onEBeaconDiscover(IEddystoneDevice iEddystoneDevice, IEddystoneNamespace iEddystoneNamespace) {

    }

}
