/*
 * Keeps a local database table of custom objects in step with the server by polling on a Timer.
 * onStartCommand builds one shared request and starts a 10-second timer while the stored
 * objects-data preference is empty, or an hourly one otherwise. Each timer tick only posts a
 * Runnable to a Handler, so getObjectsData runs on the thread that built the service.
 * getObjectsData picks an authorization value and a connectivity check, and
 * makeCustomObjectsRequest replaces the stored objects on a non-empty OK reply, tells the home
 * screen by local broadcast and swaps the fast timer for the hourly one. An "unregister" broadcast
 * cancels both timers and starts the service again.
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
import com.evtelin.activity.HomeActivity;
import com.evtelin.apiTraking.RestApiHitResult;
import com.evtelin.apiTraking.RestApiStatistics;
import com.evtelin.retrofit.CommunicationApi;
import com.evtelin.retrofit.service.SmartOfficeService;
import com.evtelin.roomdatabase.YotaDataBase;
import com.evtelin.server_request.CheckSMSResponse;
import com.evtelin.server_request.CustomObjectsDictionaryResponse;
import com.evtelin.server_request.FloorRequest;
import com.evtelin.utils.Preference;
import com.evtelin.utils.Utility;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.impl.auth.BasicScheme;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class FetchingCustomObjectsDictionaryData extends Service {
    public static final String TAG = "FetchingCustomObjectsDictionaryData";
    /**
     * Period of the slow timer in milliseconds: 1000 * 60 * 60 = 3,600,000.
     */
    public static final long NOTIFY_INTERVAL = 1000 * 60 * 60;  // 1 hours
    /**
     * Period of the fast timer, used only until the first objects arrive: 10 * 1000 = 10,000 ms.
     */
    public static final long NOTIFY_INTERVAL2 = 10 * 1000;  // 10 seconds

    /**
     * Both Handlers are created in field initializers, so they bind to the looper of the thread
     * that constructs the service; TimerTasks post through them instead of fetching on the Timer's
     * own thread.
     */
    private Handler mHandler = new Handler();
    private Handler mHandler1 = new Handler();
    // timer handling
    public Timer mTimer = null;
    /**
     * mTimer1 is the fast timer and mTimer the hourly one; null means "not running", and the null
     * checks before scheduling keep a repeated start command from adding a second timer of the
     * same kind.
     */
    public Timer mTimer1 = null;

    /**
     * Action the broadcastReceiver listens on; only a "data" extra of "unregister" makes it act.
     */
    public static String RESPONSE_ACTION = "objects_data";
    /**
     * Assigned in onCreate and kept as fields so removeCallbacks can drop a post that is queued
     * but has not run yet.
     */
    Runnable runnable;
    Runnable runnable1 = null;

    /**
     * Shared by every tick; getObjectsData sets its token before each call and
     * makeCustomObjectsRequest sends it.
     */
    FloorRequest trackingUsersRequest;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service: binding yields no interface.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The request is rebuilt on every start command, replacing the object the already running
        // timer sends from then on.
        trackingUsersRequest = new FloorRequest();
        trackingUsersRequest.setId("-5000");
        trackingUsersRequest.setImagesByteArrayIncluded(true);
        trackingUsersRequest.setHtmlTextIncluded(true);
        // poll quickly until the first data arrives, hourly afterwards
        if (Preference.getObjectsData().equalsIgnoreCase("")) {
            // A delay of 0 makes the first fetch happen at once instead of after the first 10
            // seconds.
            if (mTimer1 == null) {
                mTimer1 = new Timer();
                mTimer1.scheduleAtFixedRate(new TimeDisplayTimerTaskWorkPlace2(), 0, NOTIFY_INTERVAL2);
            }
        } else {
            if (mTimer == null) {
                mTimer = new Timer();
                mTimer.scheduleAtFixedRate(new TimeDisplayTimerTaskWorkPlace(), 0, NOTIFY_INTERVAL);
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed, so
        // onStartCommand runs again and re-chooses the timer from the stored preference.
        return Service.START_STICKY;
    }


    /**
     * Registered in onCreate and unregistered in onDestroy, so it only hears broadcasts while this
     * instance is alive.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String msg_from_activity = intent.getStringExtra("data");
            // Any value other than "unregister" is ignored.
            if (msg_from_activity.equalsIgnoreCase("unregister")) {
                if (mTimer1 != null) {
                    mTimer1.cancel();
                    mTimer1 = null;
                    if (mHandler1 != null) {
                        // Cancelling the Timer stops future ticks; removing the callback also
                        // drops a tick already queued on the Handler.
                        mHandler1.removeCallbacks(runnable1);
                    }
                }

                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                    if (mHandler != null) {
                        mHandler.removeCallbacks(runnable);
                    }
                }
                // With both timers cleared, stopSelf followed by startService lets onStartCommand
                // run afresh and choose the fast or hourly timer again.
                stopSelf();
                Intent intent2 = new Intent(FetchingCustomObjectsDictionaryData.this, FetchingCustomObjectsDictionaryData.class);
                startService(intent2);
            }
        }
    };

    /**
     * Called once from onCreate.
     */
    public void registerBroadCast() {
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter(RESPONSE_ACTION));
    }

    public void unRegisterBRoadcast() {
        if (broadcastReceiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering first keeps a late "unregister" broadcast from restarting the service
        // while it is being destroyed.
        unRegisterBRoadcast();
        if (mTimer1 != null) {
            mTimer1.cancel();
            mTimer1 = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mHandler1.removeCallbacks(runnable1);
        mHandler.removeCallbacks(runnable);
    }

    // Service cycle
    @Override
    public void onCreate() {
        super.onCreate();
        registerBroadCast();

        if (mTimer != null)
            mTimer.cancel();

        if (mTimer1 != null)
            mTimer1.cancel();

        // Both runnables do the same fetch; separate instances let each Handler remove only its
        // own pending posts.
        runnable1 = new Runnable() {
            public void run() {
                getObjectsData();
            }
        };

        runnable = new Runnable() {
            public void run() {
                getObjectsData();
            }
        };
    }

    /**
     * Task for the 10-second schedule; it runs on the Timer's background thread and only hands off
     * to mHandler1.
     */
    class TimeDisplayTimerTaskWorkPlace2 extends TimerTask {
        public void run() {
            mHandler1.post(runnable1);
        }
    }

    /**
     * Task for the hourly schedule, handing off to mHandler.
     */
    class TimeDisplayTimerTaskWorkPlace extends TimerTask {
        public void run() {
            mHandler.post(runnable);
        }
    }

    /**
     * Does nothing while the app URL preference is empty. A Retrofit client is built on every
     * call. With stored user data, category "1" accepts any connection while every other category
     * needs Wi-Fi, and a missing connection sends the "error_wifi" broadcast. Without user data a
     * fixed header is used and an offline device is skipped silently.
     */
    private void getObjectsData() {
        if (!Preference.getAPPURL().equalsIgnoreCase("")) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Preference.getAPPURL())
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(CommunicationApi.getDefaultOkHttpClient())
                    .build();
            SmartOfficeService smartOfficeApi = retrofit.create(SmartOfficeService.class);
            String authorization_string = "";
            if (!Preference.getUserData().equalsIgnoreCase("")) {
                CheckSMSResponse checkSMSResponse = new GsonBuilder().create().fromJson(Preference.getUserData(), CheckSMSResponse.class);
                // BasicScheme.authenticate returns a Header whose value is "Basic " plus the
                // Base64 of "uid:uid" in UTF-8; false selects a server header rather than a proxy
                // one.
                authorization_string = BasicScheme.
                        authenticate(new UsernamePasswordCredentials(checkSMSResponse.getUid(),
                                checkSMSResponse.getUid()), "UTF-8", false).getValue();
                // Set on the shared request before each call, so a changed token is picked up on
                // the next tick.
                trackingUsersRequest.setTokenUUID(Preference.getTokenUUID());
                if (checkSMSResponse.getCategory().equalsIgnoreCase("1")) {
                    if (Utility.isInternetConnected(this)) {
                        makeCustomObjectsRequest(smartOfficeApi, authorization_string);
                    } else {
                        sendError();
                    }
                } else {
                    if (Utility.isInternetConnectedWifi(this)) {
                        makeCustomObjectsRequest(smartOfficeApi, authorization_string);
                    } else {
                        sendError();
                    }
                }
            } else {
                // Fixed header used when no user is stored; this branch sends no error broadcast
                // when offline.
                authorization_string = "Basic cmVwbGljYXRvcjpyZXBsaWNhdG9y";
                if (Utility.isInternetConnected(this)) {
                    makeCustomObjectsRequest(smartOfficeApi, authorization_string);
                }
            }
        }
    }

    /**
     * Tells the home screen that the required connection is missing.
     */
    private void sendError() {
        Intent intent21 = new Intent();
        intent21.putExtra("data", "error_wifi");
        intent21.setAction(HomeActivity.RESPONSE_ACTION);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent21);
    }

    /**
     * The call is queued asynchronously, and Retrofit on Android delivers these callbacks on the
     * main thread, where the timer switch below runs.
     */
    private void makeCustomObjectsRequest(SmartOfficeService smartOfficeApi, String authorization_string) {
        RestApiHitResult restApiHitResult = Utility.getRestApiHitResultObject("rest/getCustomObjectsDictionaryData");
        smartOfficeApi.getCustomObjectDictionary(authorization_string, trackingUsersRequest).enqueue(new Callback<CustomObjectsDictionaryResponse>() {
            @Override
            public void onResponse(Call<CustomObjectsDictionaryResponse> call, Response<CustomObjectsDictionaryResponse> response) {
                if (response.body() != null) {
                    // A reply with no body records no statistic at all; only transport failures
                    // reach onFailure.
                    RestApiStatistics.getInstance().addApi(restApiHitResult, true);
                    if (response.body().getRESULT_SUCCESS().equalsIgnoreCase("OK")) {
                        // An empty list leaves the stored rows and the preference untouched, so
                        // fast polling goes on.
                        if (response.body().getCustomObjects().size() > 0) {
                            // Delete then insert replaces the whole table with this reply's
                            // objects.
                            YotaDataBase.getYotaDatabase(getApplicationContext()).customObjectDictionaryDao().deleteAllCustomObjects();
                            YotaDataBase.getYotaDatabase(getApplicationContext()).customObjectDictionaryDao().insertAllCustomObjects(response.body().getCustomObjects());
                            sendObjectsData(response.body());
                            // first data received: switch from the fast timer to the hourly one
                            if (Preference.getObjectsData().equalsIgnoreCase("")) {
                                // Checking mTimer1 makes the switch happen once; the hourly timer
                                // is only started here when the fast one was running.
                                if (mTimer1 != null) {
                                    mTimer1.cancel();
                                    mTimer1 = null;
                                    if (mHandler1 != null) {
                                        mHandler1.removeCallbacks(runnable1);
                                    }

                                    if (mTimer == null) {
                                        mTimer = new Timer();
                                    }
                                    // With a delay of 0 the hourly timer fires at once, so one
                                    // more fetch follows straight after this one.
                                    mTimer.scheduleAtFixedRate(new TimeDisplayTimerTaskWorkPlace(), 0, NOTIFY_INTERVAL);
                                }
                            }
                            // Only the non-emptiness of this value is checked, which makes later
                            // start commands pick the hourly timer.
                            Preference.setObjectsData("Data");
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<CustomObjectsDictionaryResponse> call, Throwable t) {
                // Network or conversion failures are recorded as failed hits.
                RestApiStatistics.getInstance().addApi(restApiHitResult, false);
            }
        });
    }

    /**
     * The body argument is not put into the intent; the broadcast carries only the "object_data"
     * marker.
     */
    void sendObjectsData(CustomObjectsDictionaryResponse body) {
        Intent intent22 = new Intent();
        intent22.putExtra("data", "object_data");
        intent22.setAction(HomeActivity.RESPONSE_ACTION);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent22);
    }
}
