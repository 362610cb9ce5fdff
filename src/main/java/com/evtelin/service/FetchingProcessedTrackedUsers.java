/*
 * Polls the server on a repeating timer for processed tracking labels, replaces the local database
 * copy with each successful answer, and broadcasts the result locally to the home screen. onCreate
 * starts a static Timer whose task posts a runnable to a Handler. The runnable builds a fresh
 * request and calls makeFetchFloorRequest, which reads the saved server URL and user data, builds
 * a Basic authorization value, checks connectivity and enqueues the Retrofit call. A local
 * broadcast on RESPONSE_ACTION carrying "unregister" cancels the timer and the pending fetch,
 * stops this instance and starts the service again; onDestroy tears down the same timer, handler
 * callback and receiver.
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

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evtelin.activity.HomeActivity;
import com.evtelin.apiTraking.RestApiHitResult;
import com.evtelin.apiTraking.RestApiStatistics;
import com.evtelin.retrofit.CommunicationApi;
import com.evtelin.retrofit.service.SmartOfficeService;
import com.evtelin.roomdatabase.YotaDataBase;
import com.evtelin.server_request.CheckSMSResponse;
import com.evtelin.server_request.ProcessedUserResponse;
import com.evtelin.server_request.TrackingUsersRequest;
import com.evtelin.utils.Preference;
import com.evtelin.utils.Utility;
import com.evtelin.utils.Constants;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.impl.auth.BasicScheme;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class FetchingProcessedTrackedUsers extends Service {
    /**
     * Android creates services through a public no-argument constructor, so this stays empty and
     * all setup happens in onCreate.
     */
    public FetchingProcessedTrackedUsers() {
    }

    /**
     * Computed once when the class loads: the auto-refresh setting is scaled by 1000 into the
     * milliseconds the Timer expects, so 30 becomes 30000. Later changes to the setting never
     * reach this constant.
     */
    public static final long NOTIFY_INTERVAL = Preference.getAutoRefreshTime() * 1000;
    /**
     * Built on the thread that creates the service, so every posted fetch runs on that thread's
     * looper rather than on the Timer's thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Static, so it outlives one instance; onCreate, the receiver and onDestroy all replace or
     * clear this single shared timer.
     */
    public static Timer mTimer = null;
    Runnable runnable = null;
    public static String RESPONSE_ACTION = "processed_track_users";
    TrackingUsersRequest trackingUsersRequest;

    @Override
    public void onCreate() {
        // Cancelling a timer left by an earlier instance keeps two schedules from firing fetches
        // side by side.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = new Timer();
        } else {
            mTimer = new Timer();
        }
        registerBroadCast();

        // Each tick builds a new request object before fetching, so the token set in
        // makeFetchFloorRequest always lands on a fresh instance.
        runnable = new Runnable() {
            public void run() {
                trackingUsersRequest = new TrackingUsersRequest();
                makeFetchFloorRequest();
            }
        };
        // Both branches use the auto-refresh period: with empty settings it is the value frozen at
        // class load, otherwise the preference is read again now. The zero delay fires the first
        // fetch at once.
        if (Preference.getSettings().equalsIgnoreCase("")) {
            mTimer.scheduleAtFixedRate(new TimeDisplayTimerTask(), 0, NOTIFY_INTERVAL);
        } else {
            mTimer.scheduleAtFixedRate(new TimeDisplayTimerTask(), 0, Preference.getAutoRefreshTime() * 1000);
        }
    }

    public void registerBroadCast() {
        // Listen for requests to stop and restart the polling.
        LocalBroadcastManager.getInstance(FetchingProcessedTrackedUsers.this).registerReceiver(broadcastReceiver, new IntentFilter(RESPONSE_ACTION));
    }

    public void unRegisterBRoadcast() {
        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(FetchingProcessedTrackedUsers.this).unregisterReceiver(broadcastReceiver);
        }
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String value = intent.getStringExtra("data");
            // Only the case-insensitive value "unregister" acts, and only while a timer exists;
            // any other value is ignored.
            if (value.equalsIgnoreCase("unregister")) {
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                    if (mHandler != null) {
                        mHandler.removeCallbacks(runnable);
                    }
                    // Stops this instance first, then asks for the service again.
                    FetchingProcessedTrackedUsers.this.stopSelf();
                    startService(new Intent(FetchingProcessedTrackedUsers.this, FetchingProcessedTrackedUsers.class));

                }
            }
        }
    };

    @Override
    public void onDestroy() {
        // Cancels the shared timer, drops any fetch still queued on the handler and unregisters
        // the receiver, so nothing keeps firing after this instance is gone.
        super.onDestroy();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacks(runnable);
        }
        unRegisterBRoadcast();
    }

    /**
     * Does nothing while no server URL or user data is saved. The Retrofit client is rebuilt on
     * every tick, so a changed URL is used on the next fetch.
     */
    private void makeFetchFloorRequest() {
        if (!Preference.getAPPURL().equalsIgnoreCase("")) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Preference.getAPPURL())
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(CommunicationApi.getDefaultOkHttpClient())
                    .build();
            SmartOfficeService apiService = retrofit.create(SmartOfficeService.class);
            if (!Preference.getUserData().equalsIgnoreCase("")) {
                trackingUsersRequest.setTokenUUID(Preference.getTokenUUID());
                Gson gson = new GsonBuilder().create();
                // The saved user data is JSON for CheckSMSResponse; its uid serves as both user
                // name and password for the Basic authorization header value.
                CheckSMSResponse sms = gson.fromJson(Preference.getUserData(), CheckSMSResponse.class);
                UsernamePasswordCredentials creds = new UsernamePasswordCredentials(sms.getUid(), sms.getUid());
                String auhorizationString = BasicScheme.authenticate(creds, "UTF-8", false).getValue();
                // Category "1" may fetch over any connection, while every other category needs
                // Wi-Fi; without the required connection no request is made and the home screen
                // gets "error_wifi".
                if (sms.getCategory().equalsIgnoreCase("1")) {
                    if (Utility.isInternetConnected(FetchingProcessedTrackedUsers.this)) {
                        makeProcessedUserRequest(apiService, auhorizationString);
                    } else {
                        sendingError();
                    }
                } else {
                    if (Utility.isInternetConnectedWifi(FetchingProcessedTrackedUsers.this)) {
                        makeProcessedUserRequest(apiService, auhorizationString);
                    } else {
                        sendingError();
                    }
                }
            }
        }
    }

    private void sendingError() {
        Intent local = new Intent();
        local.putExtra("data", "error_wifi");
        local.setAction(HomeActivity.RESPONSE_ACTION);
        LocalBroadcastManager.getInstance(getApplicationContext()).
                sendBroadcast(local);
    }

    private void sendingInternetConnected() {
        Intent local = new Intent();
        local.putExtra("data", Constants.ERROR_NO_INTERNET);
        local.setAction("internet_data_fetch");
        LocalBroadcastManager.getInstance(getApplicationContext()).
                sendBroadcast(local);
    }

    private void makeProcessedUserRequest(SmartOfficeService apiService, String auhorizationString) {
        // Statistics record for this endpoint, marked as success or failure once in whichever
        // callback runs.
        final RestApiHitResult restApiHitResult = Utility.getRestApiHitResultObject("rest/getProcessedLabelsData");
        retrofit2.Call<ProcessedUserResponse> processedUserResponseCall = apiService.getProcessedUsers(auhorizationString, trackingUsersRequest);
        processedUserResponseCall.enqueue(new Callback<ProcessedUserResponse>() {
            @Override
            public void onResponse(Call<ProcessedUserResponse> call, Response<ProcessedUserResponse> response) {
                // Any non-null body counts as success, whatever its contents.
                if (response.body() != null) {
                    RestApiStatistics.getInstance().addApi(restApiHitResult, true);
                    // Deleting before inserting leaves the table holding only the latest labels; a
                    // null or empty list leaves it empty.
                    YotaDataBase.getYotaDatabase(FetchingProcessedTrackedUsers.this.getApplicationContext()).processedUserResponseDataDao().deleteAllProcessedUsers();
                    if (response.body().getProcessedTrackingLabels() != null && response.body().getProcessedTrackingLabels().size() > 0) {
                        YotaDataBase.getYotaDatabase(FetchingProcessedTrackedUsers.this.getApplicationContext()).processedUserResponseDataDao().insertAllProcessedUsers(response.body().getProcessedTrackingLabels());
                    }
                    sendDataToActivity(response.body());
                    Gson gson = new GsonBuilder().create();
                    // The whole response is also cached as JSON in preferences after the
                    // broadcast.
                    Preference.setOnlineUsers(gson.toJson(response.body()));

                } else {
                    RestApiStatistics.getInstance().addApi(restApiHitResult, false);
                    try {
                        // The error body is read as a JSON object with ERROR_CODE and
                        // RESULT_FAILURE strings for Utility.actionOnError; a missing body, bad
                        // JSON or absent key is caught and only printed.
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        String errorCode = jObjError.getString("ERROR_CODE");
                        String errorValue = jObjError.getString("RESULT_FAILURE");
                        Utility.actionOnError(FetchingProcessedTrackedUsers.this, errorCode, errorValue);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onFailure(Call<ProcessedUserResponse> call, Throwable t) {
                // A transport failure is marked failed and broadcast as "error", which the home
                // screen can tell apart from "error_wifi" for a missing connection.
                RestApiStatistics.getInstance().addApi(restApiHitResult, false);
                Intent local = new Intent();
                local.putExtra("data", "error");
                local.setAction(HomeActivity.RESPONSE_ACTION);
                LocalBroadcastManager.getInstance(FetchingProcessedTrackedUsers.this.getApplicationContext()).
                        sendBroadcast(local);
            }
        });

    }


    /**
     * Runs on the Timer's own thread and only posts the runnable, so the fetch itself runs on the
     * handler's thread.
     */
    class TimeDisplayTimerTask extends TimerTask {

        @Override
        public void run() {

            // hand the fetch over to the handler's thread
            mHandler.post(runnable);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Used only as a started service; binding yields no interface.
        return null;
    }

    /**
     * Tags the broadcast "markers" and sends the whole response under "online_users", which needs
     * ProcessedUserResponse to be Serializable or Parcelable for this putExtra call.
     */
    void sendDataToActivity( ProcessedUserResponse response) {
        Intent local = new Intent();
        local.putExtra("data", "markers");
        local.putExtra("online_users", response);
        local.setAction(HomeActivity.RESPONSE_ACTION);
        LocalBroadcastManager.getInstance(getApplicationContext()).
                sendBroadcast(local);
    }
}
