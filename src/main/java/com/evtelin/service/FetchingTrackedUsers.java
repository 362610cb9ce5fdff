/*
 * Polls the server on a timer for the list of tracked users, replaces the local Room user table
 * with each good answer and signals the home screen by local broadcast. onStartCommand picks a
 * timer: mTimer1 with TimeDisplayTimerTaskWorkPlace2 when no tracked users are stored, otherwise
 * mTimer with TimeDisplayTimerTaskWorkPlace. Each timer task posts a runnable to a Handler, so
 * makeFetchFloorRequest runs on the handler's thread, builds the Retrofit service and auth header,
 * then makeFetchUsersRequest sends the call. A good answer can move polling from mTimer1 to
 * mTimer, and an "unregister" broadcast cancels both timers and restarts the service.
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
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evtelin.activity.HomeActivity;
import com.evtelin.apiTraking.RestApiHitResult;
import com.evtelin.apiTraking.RestApiStatistics;
import com.evtelin.retrofit.CommunicationApi;
import com.evtelin.retrofit.service.SmartOfficeService;
import com.evtelin.roomdatabase.YotaDataBase;
import com.evtelin.server_request.CheckSMSResponse;
import com.evtelin.server_request.TrackingUsersRequest;
import com.evtelin.server_request.TrackingUsersResponse;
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

public class FetchingTrackedUsers extends Service {

    /**
     * Action this service's receiver listens for; a sender puts "unregister" under the "data"
     * extra to have both timers cancelled and the service restarted.
     */
    public static String RESPONSE_ACTION = "tracked_service";
    public static final String TAG = "FetchingTrackedUsers";

    Runnable runnable;
    /**
     * Both handlers are created with the service, which Android builds on the main thread, so
     * posted runnables run on the main looper.
     */
    private Handler mHandler = new Handler();
    private Handler mHandler1 = new Handler();
    /**
     * mTimer polls at the dictionary interval, mTimer1 is the first schedule; both are cancelled
     * and nulled in the receiver and in onDestroy.
     */
    public Timer mTimer = null;
    public Timer mTimer1 = null;
    Runnable runnable1 = null;
    /**
     * Seconds, not milliseconds; it is multiplied by 1000 when scheduled, so 30 becomes a 30000 ms
     * period.
     */
    public static final long NOTIFY_INTERVAL = 30;

    public void registerBroadCast() {
        LocalBroadcastManager.getInstance(FetchingTrackedUsers.this).registerReceiver(broadcastReceiver, new IntentFilter(RESPONSE_ACTION));
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the value "unregister" acts; any other "data" value is ignored.
            if (intent.getStringExtra("data").equalsIgnoreCase("unregister")) {

                // Each timer is cancelled before its handler's pending post is removed, so no new
                // tick can queue another request after the cleanup.
                if (mTimer1 != null) {
                    mTimer1.cancel();
                    mTimer1 = null;
                    if (mHandler1 != null) {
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
                // Once both timers are gone, the service asks to stop and then to be started
                // again, which delivers onStartCommand so a timer is chosen anew from current
                // preferences.
                stopSelf();
                startService(new Intent(FetchingTrackedUsers.this, FetchingTrackedUsers.class));
            }
        }
    };

    public void unRegisterBRoadcast() {
        if (broadcastReceiver != null) {

            LocalBroadcastManager.getInstance(FetchingTrackedUsers.this).unregisterReceiver(broadcastReceiver);

        }
    }

    /**
     * Built fresh on each onStartCommand and read by makeFetchUsersRequest on every poll;
     * makeFetchFloorRequest sets its token each time before the call.
     */
    TrackingUsersRequest trackingUsersRequest;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        trackingUsersRequest = new TrackingUsersRequest();
        trackingUsersRequest.setId("-5000");
        // An empty tracked-users preference selects the mTimer1 path; otherwise polling goes
        // straight to mTimer at the dictionary interval.
        if (Preference.getTrackedUsers().equalsIgnoreCase("")) {
            // The previous timer is cancelled so a repeated start doesn't leave two schedules
            // calling the server.
            if (mTimer1 != null) {
                mTimer1.cancel();
            }
            mTimer1 = new Timer();

            // With stored user data the first schedule uses the fixed 30 s; without it the
            // dictionary time is used, e.g. "45" gives a 45000 ms period, and a non-numeric value
            // makes Long.parseLong throw.
            if (!Preference.getUserData().equalsIgnoreCase("")) {

                mTimer1.scheduleAtFixedRate(new FetchingTrackedUsers.TimeDisplayTimerTaskWorkPlace2(), 0, NOTIFY_INTERVAL * 1000);

            } else {
                mTimer1.scheduleAtFixedRate(new FetchingTrackedUsers.TimeDisplayTimerTaskWorkPlace2(), 0, 1000 * Long.parseLong(Preference.getTrackedDictionaryTime()));
            }
        } else {
            if (mTimer != null) {
                mTimer.cancel();
            }
            mTimer = new Timer();
            mTimer.scheduleAtFixedRate(new FetchingTrackedUsers.TimeDisplayTimerTaskWorkPlace(), 0, 1000 * Long.parseLong(Preference.getTrackedDictionaryTime()));
        }
        // START_STICKY asks the system to recreate the service after it is killed; the intent
        // argument isn't read here, so a null restart intent changes nothing.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mTimer1 != null) {
            mTimer1.cancel();
        }

        registerBroadCast();
        // The two runnables do the same work but are separate objects, so removing one handler's
        // pending post leaves the other timer's posts alone.
        runnable1 = new Runnable() {
            @Override
            public void run() {
                makeFetchFloorRequest();
            }
        };
        runnable = new Runnable() {
            @Override
            public void run() {
                makeFetchFloorRequest();
            }
        };

    }

    /**
     * Runs on the Timer's own background thread; posting to mHandler moves the request onto the
     * handler's thread.
     */
    class TimeDisplayTimerTaskWorkPlace extends TimerTask {
        @Override
        public void run() {
            // hand the work over to the handler's thread
            mHandler.post(runnable);
        }
    }

    class TimeDisplayTimerTaskWorkPlace2 extends TimerTask {
        @Override
        public void run() {
            // hand the work over to the handler's thread
            mHandler1.post(runnable1);
        }
    }

    /**
     * Returns at once when no server URL is stored, and does nothing further when no user data is
     * stored; the Retrofit client is rebuilt on every tick, so a changed URL applies from the next
     * poll.
     */
    private void makeFetchFloorRequest() {

        SmartOfficeService officeService;
        String url;
        if (!Preference.getAPPURL().equalsIgnoreCase("")) {
            url = Preference.getAPPURL() + "";
        } else {
            return;
        }
        Retrofit restAdapter = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .client(CommunicationApi.getDefaultOkHttpClient())
                .build();
        officeService = restAdapter.create(SmartOfficeService.class);

        if (!Preference.getUserData().equalsIgnoreCase("")) {
            trackingUsersRequest.setTokenUUID(Preference.getTokenUUID());

            Gson gson1 = new GsonBuilder().create();
            CheckSMSResponse checkSMSResponse = gson1.fromJson(Preference.getUserData(), CheckSMSResponse.class);

            // The uid is both user name and password; BasicScheme.authenticate with false builds a
            // non-proxy Basic header whose value is "Basic " plus the Base64 of "uid:uid".
            UsernamePasswordCredentials creds = new UsernamePasswordCredentials(checkSMSResponse.getUid(), checkSMSResponse.getUid());
            String authtoken = BasicScheme.authenticate(creds, "UTF-8", false).getValue();

            // Category "1" accepts any connection, other categories need Wi-Fi; without the
            // required connection the home screen gets "error_wifi" and no request is sent.
            if (checkSMSResponse.getCategory().equalsIgnoreCase("1")) {
                if (Utility.isInternetConnected(FetchingTrackedUsers.this)) {
                    try {
                        makeFetchUsersRequest(officeService, authtoken);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    sendError();
                }
            } else {
                if (Utility.isInternetConnectedWifi(FetchingTrackedUsers.this)) {
                    try {
                        makeFetchUsersRequest(officeService, authtoken);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    sendError();
                }
            }
        }

    }

    /**
     * Tells the home screen, under its own action, that the required connection is missing.
     */
    private void sendError() {
        Intent intent = new Intent();
        intent.putExtra("data", "error_wifi");
        intent.setAction(HomeActivity.RESPONSE_ACTION);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Enqueues the call asynchronously and records a statistics entry: a hit on any non-null body,
     * a miss on transport failure.
     */
    private void makeFetchUsersRequest(SmartOfficeService officeService, String authToken) throws Exception  {
        final RestApiHitResult restApiHitResult = Utility.getRestApiHitResultObject("rest/getLabelsDictionaryData");
        officeService.getTrackedUsers(authToken, trackingUsersRequest).enqueue(new Callback<TrackingUsersResponse>() {
            @Override
            public void onResponse(Call<TrackingUsersResponse> call, Response<TrackingUsersResponse> response) {


                if (response.body() != null) {
                    RestApiStatistics.getInstance().addApi(restApiHitResult, true);
                    // The table is replaced only for an "ok" result (any case) with a non-empty
                    // label list; an empty list leaves the stored users untouched.
                    if (response.body().getRESULT_SUCCESS() != null && response.body().getRESULT_SUCCESS().equalsIgnoreCase("ok")) {

                        if (response.body().getTrackingLabels() != null && response.body().getTrackingLabels().size() > 0) {

                            Gson gson = new Gson();
                            String json = gson.toJson(response.body().getTrackingLabels());
                            Log.d("121212121", json);

                            // Delete then insert, so the table mirrors exactly the latest list;
                            // the signed-in user's own row is then marked by its id from stored
                            // user data.
                            YotaDataBase.getYotaDatabase(getApplicationContext()).checkUserResponseDao().deleteAllUsers();
                            YotaDataBase.getYotaDatabase(getApplicationContext()).checkUserResponseDao().insertAllUsers(response.body().getTrackingLabels());

                            Gson gson1 = new Gson();
                            CheckSMSResponse reponse2 = gson1.fromJson(Preference.getUserData(), CheckSMSResponse.class);
                            YotaDataBase.getYotaDatabase(getApplicationContext()).checkUserResponseDao().updateSelfUser(reponse2.getId());
                            sendDataToActivity(response.body());
                            // With no stored settings the switch happens only when the dictionary
                            // time is "30"; with settings it happens whenever user data exists.
                            // Either way it needs mTimer1 still set, so it runs once.
                            if (Preference.getSettings().equalsIgnoreCase("")) {
                                if (Preference.getTrackedDictionaryTime().equalsIgnoreCase("30")) {
                                    if (mTimer1 != null) {
                                        mTimer1.cancel();
                                        mTimer1 = null;
                                        if (mHandler1 != null) {
                                            mHandler1.removeCallbacks(runnable1);
                                        }

                                        if (mTimer == null) {
                                            mTimer = new Timer();
                                        }
                                        // The first run is delayed by one interval because a fetch
                                        // just finished; "30" gives both delay and period of 30000
                                        // ms.
                                        long NOTIFY_INTERVAL1 = 1000 * Long.parseLong(Preference.getTrackedDictionaryTime());

                                        mTimer.scheduleAtFixedRate(new FetchingTrackedUsers.TimeDisplayTimerTaskWorkPlace(), NOTIFY_INTERVAL1, NOTIFY_INTERVAL1);
                                    }
                                }
                            } else {
                                if (!Preference.getUserData().equalsIgnoreCase("")) {
                                    if (mTimer1 != null) {
                                        mTimer1.cancel();
                                        mTimer1 = null;
                                        if (mHandler1 != null) {
                                            mHandler1.removeCallbacks(runnable1);
                                        }

                                        if (mTimer == null) {
                                            mTimer = new Timer();
                                        }
                                        long NOTIFY_INTERVAL1 = 1000 * Long.parseLong(Preference.getTrackedDictionaryTime());

                                        mTimer.scheduleAtFixedRate(new FetchingTrackedUsers.TimeDisplayTimerTaskWorkPlace(), NOTIFY_INTERVAL1, NOTIFY_INTERVAL1);
                                    }
                                }
                            }

                        }
                    }
                }
            }

            // Transport failure: records a miss and sends "error" to the home screen; polling
            // continues on the next tick.
            @Override
            public void onFailure(Call<TrackingUsersResponse> call, Throwable t) {
                RestApiStatistics.getInstance().addApi(restApiHitResult, false);
                Intent intent = new Intent();
                intent.putExtra("data", "error");
                intent.setAction(HomeActivity.RESPONSE_ACTION);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            }
        });

    }

    /**
     * Only the marker "user" goes into the intent under "data".
     */
    void sendDataToActivity(TrackingUsersResponse getMsgResponse) {
        Intent intent = new Intent();
        intent.putExtra("data", "user");
        intent.setAction(HomeActivity.RESPONSE_ACTION);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Unregisters the receiver, cancels both timers and drops any posts still queued on the
     * handlers, so no request starts after the service is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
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

    /**
     * Started-only service; binding is not supported.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
