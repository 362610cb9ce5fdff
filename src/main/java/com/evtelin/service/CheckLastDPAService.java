/*
 * A started service that repeatedly asks the server for the user's last DPA check, at a period
 * read once from Preference in seconds. The pattern matches the DPA assign polling: a Timer tick
 * posts a shared Runnable to a Handler, and the Runnable creates a fresh request, sets its label
 * id from the stored user record and sends checkLastDPA with a Basic auth header. Replies are only
 * recorded in RestApiStatistics, and their content never stops the polling. A local "unregister"
 * broadcast cancels the timer, stops the service and then requests a new start of it.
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
import com.evtelin.apiTraking.RestApiHitResult;
import com.evtelin.apiTraking.RestApiStatistics;
import com.evtelin.retrofit.CommunicationApi;
import com.evtelin.retrofit.service.SmartOfficeService;
import com.evtelin.server_request.CheckSMSResponse;
import com.evtelin.server_request.HIDInvitationRequest;
import com.evtelin.server_request.OTPResponse;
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

public class CheckLastDPAService extends Service
{
    public Timer mTimer = null;
     /**
      * Replaced on each tick by the Runnable, and then filled in makeLastDPACheckRequest.
      */
     HIDInvitationRequest hidInvitationRequest;
    public static String RESPONSE_ACTION = "dpa_action";

    private Handler mHandler = new Handler();

    @Override
    public void onCreate() {

        // cancel if already existed
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = new Timer();
        } else {
            // recreate new
            mTimer = new Timer();
        }

        registerBroadCast();
        runnable = new Runnable() {
            public void run() {
                hidInvitationRequest=new HIDInvitationRequest();
                makeLastDPACheckRequest();
            }
        };
        // schedule task

        mTimer.scheduleAtFixedRate(new TimeDisplayTimerTask(), 0, Preference.getDPARefreshTime()*1000);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Runs on the Timer's thread and only posts, so the work happens on the handler's thread.
     */
    class TimeDisplayTimerTask extends TimerTask {

        @Override
        public void run() {
            // hand the work over to the handler's thread
            mHandler.post(runnable);
        }
    }

    Runnable runnable = null;
    public void registerBroadCast() {
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter(RESPONSE_ACTION));
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Only "unregister", in any case, acts; if the timer is already null, nothing happens.
            if(intent.getStringExtra("data").equalsIgnoreCase("unregister"))
            {

                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                    if (mHandler != null) {
                        mHandler.removeCallbacks(runnable);

                    }
                    stopSelf();
                    // Requests a stop followed by a new start; if a fresh instance is created, its
                    // onCreate re-reads the refresh time and schedules a new timer.
                    startService(new Intent(CheckLastDPAService.this,CheckLastDPAService.class));
                }

            }
        }
    };


    public void unRegisterBRoadcast() {
        if (broadcastReceiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }

    /**
     * Ends the timer, the receiver and any queued post when the service is destroyed by any route.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterBRoadcast();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mHandler.removeCallbacks(runnable);
    }

    /**
     * Skips the tick when the URL or user data is empty or when offline; unlike assigning a DPA,
     * no stored DPA document is needed.
     */
    private void makeLastDPACheckRequest() {

        if(!Preference.getAPPURL().equalsIgnoreCase(""))
        {
            Retrofit retrofit = new Retrofit.Builder().baseUrl(Preference.getAPPURL()).addConverterFactory(GsonConverterFactory.create()).client(CommunicationApi.getDefaultOkHttpClient()).build();
            SmartOfficeService smartOfficeService = retrofit.create(SmartOfficeService.class);

            if(!Preference.getUserData().equalsIgnoreCase(""))
            {
                Gson gson=new GsonBuilder().create();
                String cache=Preference.getUserData();
                CheckSMSResponse checkSMSResponse=gson.fromJson(cache,CheckSMSResponse.class);

                Header authHeader = BasicScheme.authenticate(new UsernamePasswordCredentials(checkSMSResponse.getUid(),checkSMSResponse.getUid()), "UTF-8", false);
                String basickey= authHeader.getValue();
                // The user's id string is parsed to int, e.g. "42" becomes 42.
                hidInvitationRequest.setLabelId(Integer.parseInt(checkSMSResponse.getId()));

                if (Utility.isInternetConnected(this)) {
                makeLastDPAServerRequest(smartOfficeService,basickey);

                }


            }

        }
    }

    private void makeLastDPAServerRequest(SmartOfficeService smartOfficeService, String basickey)
    {
        RestApiHitResult restApiHitResult = Utility.getRestApiHitResultObject("rest/checkLastDPA");
        Call<OTPResponse> stringCall = smartOfficeService.checkLastDPA(basickey,hidInvitationRequest);
        stringCall.enqueue(new Callback<OTPResponse>() {
            @Override
            public void onResponse(Call<OTPResponse> call, Response<OTPResponse> response) {
                // Any HTTP reply counts as a success whatever its status or body, and the reply
                // changes nothing else, so polling continues.
                if(response!=null)
                {
                    RestApiStatistics.getInstance().addApi(restApiHitResult, true);
                }
            }
            @Override
            public void onFailure(Call<OTPResponse> call, Throwable t)
            {
                // A failure is recorded as unsuccessful; the next tick sends the request again.
                RestApiStatistics.getInstance().addApi(restApiHitResult, false);
            }
        });
    }
}
