/*
 * Fetches the app's settings from the server on a timer and applies them across the app. While no
 * settings are saved, a 10-second timer polls; once they are saved, a timer runs at the
 * server-given settings period. Each tick posts to a main-thread handler, which builds a Retrofit
 * client, picks an auth header from the saved user (or a fixed default when there is none) and
 * enqueues the request. An "ok" reply reschedules the settings timer at the new period, stores the
 * periods and settings in preferences, and starts or signals the other fetching and sending
 * services so they pick up the new values.
 */
package com.evtelin.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evtelin.activity.HomeActivity;
import com.evtelin.apiTraking.RestApiHitResult;
import com.evtelin.apiTraking.RestApiStatistics;
import com.evtelin.data.AppController;
import com.evtelin.obtebex_sdk.ObtebexManager;
import com.evtelin.retrofit.CommunicationApi;
import com.evtelin.retrofit.service.SmartOfficeService;
import com.evtelin.server_request.CheckSMSResponse;
import com.evtelin.server_request.SettingResponse;
import com.evtelin.utils.Preference;
import com.evtelin.utils.Utility;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.impl.auth.BasicScheme;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class FetchingSettings extends Service {

    /**
     * Both handlers are created with the service, so posts land on the main thread's looper rather
     * than on the Timer threads.
     */
    private Handler mHandler = new Handler();
    private Handler mHandler1 = new Handler();

    /**
     * Both runnables run the same fetch. They are separate so the fast timer's pending posts can
     * be removed from mHandler1 without touching the other.
     */
    Runnable runnable,runnable1;
    public static final long NOTIFY_INTERVAL = 10*1000; // 10 seconds
    /**
     * These are static, so the timers are shared by every instance of the class and outlive any
     * single instance; onCreate and onDestroy reset them.
     */
    public static Timer mTimer=null,mTimer1=null;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Empty saved settings select the 10-second poll. Saved settings select the stored period
        // in seconds: for example, "60" becomes 60 * 1000 = 60000 ms. Both timers fire immediately
        // (delay 0), and the null checks stop repeated start commands from adding a second timer.
        if(Preference.getSettings().equalsIgnoreCase(""))
        {
            if (mTimer1 == null) {
                mTimer1 = new Timer();
                mTimer1.scheduleAtFixedRate(new TimeDisplayTimerTaskWorkPlace2(), 0, NOTIFY_INTERVAL);
            }
        }
        else {
            if (mTimer == null) {
                mTimer = new Timer();
                mTimer.scheduleAtFixedRate(new TimeDisplayTimerTaskWorkPlace(), 0, Long.parseLong(Preference.getSettingsTime()) * 1000L);
            }
        }

        return START_STICKY;
    }


    @Override
    public void onCreate() {
        super.onCreate();

        // Because the timers are static, a recreated service can find timers left by an earlier
        // instance; cancelling and nulling them here lets onStartCommand schedule fresh ones.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimer1 != null) {
            mTimer1.cancel();
            mTimer1 = null;
        }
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
     * Fast-phase task: every 10 s it only posts runnable1, so the fetch runs on the main thread.
     */
    class TimeDisplayTimerTaskWorkPlace2 extends TimerTask {


        @Override
        public void run() {

            // hand the work over to the handler's thread

            mHandler1.post(runnable1);

        }
    }

    /**
     * There are three paths. With a saved user, the header is Basic over uid:uid, and the
     * connection rule depends on category: any connection for "1", Wi-Fi otherwise, with sendError
     * on failure. Without a saved user, a fixed default header is sent when any connection exists;
     * offline, that path sends no error. Without a URL, nothing runs.
     */
    private void makeFetchFloorRequest() {

        if(!Preference.getAPPURL().equalsIgnoreCase("")) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Preference.getAPPURL())
                    .addConverterFactory(GsonConverterFactory.create()).client(CommunicationApi.getDefaultOkHttpClient())
                    .build();

//create an instance of the Retrofit inteface
            SmartOfficeService cs = retrofit.create(SmartOfficeService.class);

            if(!Preference.getUserData().equalsIgnoreCase(""))
            {   GsonBuilder builder1 = new GsonBuilder();
                Gson gson1 = builder1.create();
                CheckSMSResponse response=gson1.fromJson(Preference.getUserData(),CheckSMSResponse.class);
                Header basicAuthHeader =  BasicScheme.authenticate(
                        new UsernamePasswordCredentials(response.getUid(), response.getUid()), "UTF-8", false);

                String userId=basicAuthHeader.getValue();
                if(response.getCategory().equalsIgnoreCase("1")) {
                    if (Utility.isInternetConnected(this)) {

                        makeSettingRequest(cs,userId);
                    } else {

                        sendError();

                    }
                }
                else
                {
                    if(Utility.isInternetConnectedWifi(this))
                    {
                        makeSettingRequest(cs,userId);

                    }
                    else {
                        sendError();

                    }
                }
            }

            else if(Utility.isInternetConnected(this)) {
                // no logged-in user yet: use the default credentials
                String defaultAuth="Basic YOUR_BASIC_AUTH_CREDENTIALS";

                // This path lets a settings request go out before any user data has been saved.
                makeSettingRequest(cs,defaultAuth);
            }
        }

    }

    /**
     * Local broadcast to the home screen with the "error_wifi" extra, sent when the connection
     * rule for the user's category is not met.
     */
    public void sendError()
    {

        Intent mTestIntent = new Intent();
        mTestIntent.putExtra("data", "error_wifi");
        mTestIntent.setAction(HomeActivity.RESPONSE_ACTION);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(mTestIntent);
    }

    /**
     * Success statistics here follow the HTTP status, not the presence of a body. Only an "ok"
     * body is applied; any other result leaves timers and preferences unchanged.
     */
    public void makeSettingRequest(SmartOfficeService yota,String message)
    {
        final RestApiHitResult restApiHitResult= Utility.getRestApiHitResultObject("rest/getSettings");
        Call<SettingResponse> call=yota.getSettings(message);
        call.enqueue(new Callback<SettingResponse>() {
            @Override
            public void onResponse(Call<SettingResponse> call, Response<SettingResponse> response) {
                if(response!=null) {
                    RestApiStatistics.getInstance().addApi(restApiHitResult, response.isSuccessful());
                    if(response.body()!=null) {
                        if (response.body().getRESULT_SUCCESS().equalsIgnoreCase("ok")) {
                            SettingResponse response1 = response.body();
                            GsonBuilder builder = new GsonBuilder();
                            Gson gson = builder.create();
                            String userData = gson.toJson(response1);


                            // On the first success, the 10-second timer and its pending posts are
                            // cancelled. On later successes, the running settings timer is
                            // cancelled and replaced. Either way mTimer is non-null afterwards, so
                            // the task scheduled below runs at the period from this reply.
                            if (mTimer1 != null) {
                                mTimer1.cancel();
                                mTimer1=null;
                                if (mHandler1 != null)
                                    mHandler1.removeCallbacks(runnable1);
                                if (mTimer == null) {
                                    mTimer = new Timer();

                                }

                            } else if (mTimer1 == null)
                            {
                                if (mTimer != null) {
                                    mTimer.cancel();
                                    mTimer=null;
                                    if (mHandler != null)
                                        mHandler.removeCallbacks(runnable);
                                    if (mTimer == null) {
                                        mTimer = new Timer();

                                    }
                                }
                                if (mTimer == null) {
                                    mTimer = new Timer();

                                }

                            }

                            // Both periods are saved as strings before parsing, and the settings
                            // period is read back from preferences. For example, "300" gives 300 *
                            // 1000 = 300000 ms, which is used as both first delay and period
                            // because this reply already counts as the current fetch.
                            String interval = response1.getAutorefreshMobileAppSettingsPeriodSeconds();
                            String intervalDictionary = response1.getAutorefreshLabelUsersDictionaryDataPeriodSeconds();
                            Preference.setSettingsTime(interval);
                            Preference.setTrackedDictionaryTime(intervalDictionary);
                            long trackedTime = Long.parseLong(Preference.getSettingsTime()) * 1000L;
                            // A running FetchingTrackedUsers receives an "unregister" broadcast;
                            // otherwise it is started. Either way, the dictionary period saved
                            // just above is already in place.
                            if (AppController.getInstance().isMyServiceRunning(FetchingTrackedUsers.class)) {

                                Intent mTestIntent = new Intent();
                                mTestIntent.setAction(FetchingTrackedUsers.RESPONSE_ACTION);
                                mTestIntent.putExtra("data", "unregister");
                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(mTestIntent);


                            } else {
                                Intent mTestIntent = new Intent(FetchingSettings.this, FetchingTrackedUsers.class);
                                startService(mTestIntent);
                            }
                            mTimer.scheduleAtFixedRate(new TimeDisplayTimerTaskWorkPlace(), trackedTime, trackedTime);
                            // Saving the settings also makes a later onStartCommand pick the
                            // settings-period timer instead of the 10-second one.
                            Preference.setSettings(userData);
                            // The first settings of a sign-in reach the positioning manager the home screen created without them.
                            ObtebexManager.getInstance(getApplicationContext());
                            // The range in days is saved only when the reply contains it, so a
                            // missing field keeps the previous value.
                            if (response1.getUserMessagesRestRequestMaxRangeDays() != null)
                                Preference.setNoOfDays(response1.getUserMessagesRestRequestMaxRangeDays());
                            // The beacon period falls back to 10 when the field is not an integer,
                            // including null, since Integer.parseInt throws NumberFormatException
                            // for both. The outer catch sets the same 10 if anything later in this
                            // block throws, and it also skips the remaining broadcasts and service
                            // starts.
                            try {
                                try {
                                    Preference.setPeriodBeaconSending(Integer.parseInt(response1.getSendingBeaconsDataPeriodSeconds()));
                                } catch (NumberFormatException e) {
                                    Preference.setPeriodBeaconSending(10);
                                }
                                Preference.setAutoRefreshTime(response1.getAutorefreshPeriodSeconds());
                                // Three fetching services receive the same "unregister" broadcast
                                // on their own actions, sent after the auto-refresh period has
                                // been saved.
                                Intent mTestIntent = new Intent();
                                mTestIntent.setAction(FetchingUserMessages.RESPONSE_ACTION);
                                mTestIntent.putExtra("data", "unregister");
                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(mTestIntent);
                                Intent mTestIntent1 = new Intent();
                                mTestIntent1.setAction(FetchingProcessedTrackedUsers.RESPONSE_ACTION);
                                mTestIntent1.putExtra("data", "unregister");
                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(mTestIntent1);
                                Intent mTestIntent2 = new Intent();
                                mTestIntent2.setAction(FetchingReservedWorkPlace.RESPONSE_ACTION);
                                mTestIntent2.putExtra("data", "unregister");
                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(mTestIntent2);
                                // If SendingObtebexData is not running, it and SendingBeaconsData
                                // are both started; if it is running, only SendingBeaconsData is
                                // signalled.
                                if (!AppController.getInstance().isMyServiceRunning(SendingObtebexData.class)) {
                                    if (!Preference.getSettings().equalsIgnoreCase("")) {
                                        Intent intent = new Intent(FetchingSettings.this, SendingObtebexData.class);
                                        startService(intent);
                                        startService(new Intent(FetchingSettings.this, SendingBeaconsData.class));
                                    }
                                } else {

                                    if (!Preference.getSettings().equalsIgnoreCase("")) {
                                        Intent mTestIntent5 = new Intent();
                                        mTestIntent5.setAction(SendingBeaconsData.RESPONSE_ACTION);
                                        mTestIntent5.putExtra("data", "unregister");
                                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(mTestIntent5);
                                    }
                                }
                            } catch (Exception e) {
                                Preference.setPeriodBeaconSending(10);
                            }
                        }
                    }
                }
            }

            // Network or conversion failures are logged as failed calls, and the timers keep
            // running as they were.
            @Override
            public void onFailure(Call<SettingResponse> call, Throwable t) {
                RestApiStatistics.getInstance().addApi(restApiHitResult, false);
            }
        });
    }

    /**
     * Settings-phase task: it posts runnable to mHandler once per saved settings period.
     */
    class TimeDisplayTimerTaskWorkPlace extends TimerTask {


        @Override
        public void run() {

            // hand the work over to the handler's thread

            mHandler.post(runnable);

        }
    }

    /**
     * Cancels and nulls the static timers so the next instance starts clean, and removes queued
     * posts from both handlers.
     */
    @Override
    public void onDestroy() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimer1 != null) {
            mTimer1.cancel();
            mTimer1 = null;
        }
        mHandler.removeCallbacks(runnable);
        mHandler1.removeCallbacks(runnable1);
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


}
