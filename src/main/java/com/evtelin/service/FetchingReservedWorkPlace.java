/*
 * Polls the server on a repeating timer for reserved workplaces, replaces the local table with
 * each accepted answer, marks the signed-in user's own reservation, and broadcasts the result
 * locally to the home screen. onCreate cancels any leftover static Timer, registers a local
 * receiver and schedules a task that posts a runnable to a Handler. The runnable calls
 * makeReservedWorkPlaceData, which checks the saved URL, user data and connectivity before
 * makeReserverWorkPlaceRequest enqueues the Retrofit call. An "unregister" broadcast on
 * RESPONSE_ACTION cancels the timer and pending fetch, stops this instance and starts the service
 * again.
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
import com.evtelin.server_request.FloorRequest;
import com.evtelin.server_request.ReservedWorkPlaceResponse;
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

public class FetchingReservedWorkPlace extends Service {
    /**
     * Services are created by Android through a public no-argument constructor, so this stays
     * empty and setup waits for onCreate.
     */
    public FetchingReservedWorkPlace() {
    }

    /**
     * Fixed at class load from the auto-refresh setting scaled to milliseconds, for example 15
     * becomes 15000; later setting changes do not update it.
     */
    public static final long NOTIFY_INTERVAL = Preference.getAutoRefreshTime() * 1000;
    /**
     * Created on the thread that builds the service, so posted fetches run on that thread's
     * looper, not on the Timer thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Static and shared across instances; a timer left by a previous instance is cancelled in
     * onCreate before a new one is made.
     */
    public static Timer mTimer = null;
    Runnable runnable = null;
    public static String RESPONSE_ACTION = "reserved_work";

    @Override
    public void onCreate() {
        super.onCreate();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = new Timer();
        } else {
            mTimer = new Timer();
        }
        registerBroadCast();

        // Unlike the processed-users service, no request object is kept between ticks;
        // makeReservedWorkPlaceData builds its own.
        runnable = new Runnable() {
            public void run() {
                makeReservedWorkPlaceData();
            }
        };
        // Both branches schedule at the auto-refresh period: the constant from class load when
        // settings are empty, otherwise a fresh read of the preference. Delay 0 runs the first
        // fetch immediately.
        if (Preference.getSettings().equalsIgnoreCase("")) {
            mTimer.scheduleAtFixedRate(new TimeDisplayTimerTask(), 0, NOTIFY_INTERVAL);
        } else {
            mTimer.scheduleAtFixedRate(new TimeDisplayTimerTask(), 0, Preference.getAutoRefreshTime() * 1000);
        }
    }

    /**
     * Runs on the Timer's thread and only posts the runnable, moving the fetch onto the handler's
     * thread.
     */
    class TimeDisplayTimerTask extends TimerTask {

        @Override
        public void run() {

            // hand the fetch over to the handler's thread
            mHandler.post(runnable);
        }
    }

    public void registerBroadCast() {
        // Listen for requests to stop and restart the polling.
        LocalBroadcastManager.getInstance(FetchingReservedWorkPlace.this).registerReceiver(broadcastReceiver, new IntentFilter(RESPONSE_ACTION));
    }

    public void unRegisterBRoadcast() {
        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(FetchingReservedWorkPlace.this).unregisterReceiver(broadcastReceiver);
        }
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reservedWorkPlaceData = intent.getStringExtra("data");
            // Only the case-insensitive value "unregister" acts, and only while the shared timer
            // is set; other values are ignored.
            if (reservedWorkPlaceData.equalsIgnoreCase("unregister")) {
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                    if (mHandler != null) {
                        mHandler.removeCallbacks(runnable);
                    }
                    // This instance stops first, then a start request for the same service
                    // follows.
                    FetchingReservedWorkPlace.this.stopSelf();
                    startService(new Intent(FetchingReservedWorkPlace.this, FetchingReservedWorkPlace.class));

                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Keeps the receiver and the schedule from outliving this instance.
        unRegisterBRoadcast();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        // Removes a fetch posted by the timer but not yet run.
        mHandler.removeCallbacks(runnable);
    }


    /**
     * Skipped entirely while no server URL or user data is saved; the Retrofit client is rebuilt
     * on each tick so a changed URL takes effect next time.
     */
    private void makeReservedWorkPlaceData() {
        if (!Preference.getAPPURL().equalsIgnoreCase("")) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Preference.getAPPURL())
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(CommunicationApi.getDefaultOkHttpClient())
                    .build();
            SmartOfficeService apiService = retrofit.create(SmartOfficeService.class);
            FloorRequest request = new FloorRequest();
            if (!Preference.getUserData().equalsIgnoreCase("")) {
                request.setTokenUUID(Preference.getTokenUUID());
                Gson gson = new GsonBuilder().create();
                // The saved user JSON is parsed into CheckSMSResponse; its uid is used as both
                // user name and password for the Basic authorization value.
                CheckSMSResponse userResponse = gson.fromJson(Preference.getUserData(), CheckSMSResponse.class);
                UsernamePasswordCredentials creds = new UsernamePasswordCredentials(userResponse.getUid(), userResponse.getUid());
                String auhorizationString = BasicScheme.authenticate(creds, "UTF-8", false).getValue();
                // Category "1" may use any connection; other categories must be on Wi-Fi, and
                // otherwise sendError reports "error_wifi" with no request made.
                if (userResponse.getCategory().equalsIgnoreCase("1")) {
                    if (Utility.isInternetConnected(FetchingReservedWorkPlace.this)) {
                        makeReserverWorkPlaceRequest(apiService, auhorizationString, request);
                    } else {
                        sendError();
                    }
                } else {
                    if (Utility.isInternetConnectedWifi(FetchingReservedWorkPlace.this)) {
                        makeReserverWorkPlaceRequest(apiService, auhorizationString, request);
                    } else {
                        sendError();
                    }
                }
            }
        }
    }

    /**
     * Broadcasts Constants.ERROR_NO_INTERNET under the "internet_data_fetch" action rather than to
     * the home screen.
     */
    private void sendingInternetConnected() {
        Intent local = new Intent();
        local.putExtra("data", Constants.ERROR_NO_INTERNET);
        local.setAction("internet_data_fetch");
        LocalBroadcastManager.getInstance(getApplicationContext()).
                sendBroadcast(local);
    }

    public void makeReserverWorkPlaceRequest(SmartOfficeService apiService, String auhorizationString, FloorRequest request) {
        // Statistics record for this endpoint; every path below except a body whose RESULT_SUCCESS
        // is not "ok" sets its outcome once, while that path counts as success and does nothing
        // more.
        final RestApiHitResult restApiHitResult = Utility.getRestApiHitResultObject("rest/getWorkplacesReserved");
        retrofit2.Call<ReservedWorkPlaceResponse> reservedWorkPlaceResponseCall = apiService.getReservedWorkPlace(auhorizationString, request);
        reservedWorkPlaceResponseCall.enqueue(new Callback<ReservedWorkPlaceResponse>() {
            @Override
            public void onResponse(Call<ReservedWorkPlaceResponse> call, Response<ReservedWorkPlaceResponse> response) {
                if (response != null) {
                    if (response.body() != null) {
                        RestApiStatistics.getInstance().addApi(restApiHitResult, true);
                        // Only a body whose RESULT_SUCCESS equals "ok", ignoring case, replaces
                        // local data and notifies listeners.
                        if (response.body().getRESULT_SUCCESS().equalsIgnoreCase("ok")) {
                            // Clearing first leaves only the latest reservations; an empty or null
                            // list leaves the table empty and skips the self-user update.
                            YotaDataBase.getYotaDatabase(FetchingReservedWorkPlace.this.getApplicationContext()).reservedWorkPlaceResponseDataDao().deleteAllReservedWorkPlaces();
                            if (response.body().getWorkplaces() != null && response.body().getWorkplaces().size() > 0) {
                                YotaDataBase.getYotaDatabase(FetchingReservedWorkPlace.this.getApplicationContext()).reservedWorkPlaceResponseDataDao().insertAllReservedWorkPlace(response.body().getWorkplaces());
                                CheckSMSResponse userResponse = new Gson().fromJson(Preference.getUserData(), CheckSMSResponse.class);
                                // Marks the reservations that belong to the saved user, identified
                                // by the id in the stored user JSON, so this must run after the
                                // insert.
                                YotaDataBase.getYotaDatabase(FetchingReservedWorkPlace.this.getApplicationContext()).reservedWorkPlaceResponseDataDao().updateSelfUser(userResponse.getId());
                            }
                            sendDataToActivity(response.body());
                            // After the data broadcast, ERROR_NO_INTERNET is also sent on
                            // "internet_data_fetch".
                            sendingInternetConnected();
                        }
                    } else {
                        try {
                            RestApiStatistics.getInstance().addApi(restApiHitResult, false);
                            // The error body is expected as JSON with ERROR_CODE and
                            // RESULT_FAILURE, handed to Utility.actionOnError; any missing body,
                            // bad JSON or absent key is caught and only printed.
                            JSONObject jObjError = new JSONObject(response.errorBody().string());
                            String errorCode = jObjError.getString("ERROR_CODE");
                            String errorValue = jObjError.getString("RESULT_FAILURE");
                            Utility.actionOnError(FetchingReservedWorkPlace.this, errorCode, errorValue);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // A null response object is counted as failed and reported like a missing
                    // Wi-Fi connection.
                    RestApiStatistics.getInstance().addApi(restApiHitResult, false);
                    sendError();
                }


            }

            @Override
            public void onFailure(Call<ReservedWorkPlaceResponse> call, Throwable t) {
                // Transport failures reach the home screen as "error_wifi", the same tag used when
                // no suitable connection exists.
                RestApiStatistics.getInstance().addApi(restApiHitResult, false);
                Intent local = new Intent();
                local.putExtra("data", "error_wifi");
                local.setAction(HomeActivity.RESPONSE_ACTION);
                LocalBroadcastManager.getInstance(FetchingReservedWorkPlace.this.getApplicationContext()).
                        sendBroadcast(local);
            }
        });
    }

    /**
     * Shared by the connectivity checks and the null-response case to send the home screen
     * "error_wifi".
     */
    public void sendError() {
        Intent local = new Intent();
        local.putExtra("data", "error_wifi");
        local.setAction(HomeActivity.RESPONSE_ACTION);
        LocalBroadcastManager.getInstance(getApplicationContext()).
                sendBroadcast(local);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound, so binding yields no interface.
        return null;
    }

    /**
     * Tags the broadcast "chairsReserve" and attaches the whole response under
     * "workplace_reserved_data", which requires ReservedWorkPlaceResponse to be Serializable or
     * Parcelable for this putExtra call.
     */
    void sendDataToActivity(ReservedWorkPlaceResponse response) {
        Intent local = new Intent();
        local.putExtra("data", "chairsReserve");
        local.putExtra("workplace_reserved_data", response);
        local.setAction(HomeActivity.RESPONSE_ACTION);
        LocalBroadcastManager.getInstance(getApplicationContext()).
                sendBroadcast(local);
    }
}
