/*
 * A started service that, every 30 seconds from the moment it is created, tries to assign a DPA
 * document to the signed-in user. A Timer tick only posts a shared Runnable to a Handler. The
 * Runnable reads the app URL, the user record and the stored DPA from Preference, fills the shared
 * request field, and makes the assignDPA call with a Basic auth header. Polling ends when a reply
 * body reports "ok", or when a local broadcast carries "unregister"; each call's outcome is added
 * to RestApiStatistics.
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
import com.evtelin.server_request.DPADocResponse;
import com.evtelin.server_request.HIDInvitationRequest;
import com.evtelin.server_request.OTPResponse;
import com.evtelin.utils.Preference;
import com.evtelin.utils.Utility;

import java.util.Date;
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

public class AssignDPAService extends Service
{
    public Timer mTimer = null;
    /**
     * 30 * 1000 = 30000 ms, the fixed-rate period between attempts.
     */
    public static final long NOTIFY_INTERVAL = 30 * 1000;
    HIDInvitationRequest hidInvitationRequest;
    /**
     * Action the local receiver listens for; its "data" extra decides whether polling stops.
     */
    public static String RESPONSE_ACTION = "assign_dpa";

    /**
     * Created with the instance, so it is bound to the looper of the thread that builds the
     * service, which for a Service is the main thread.
     */
    private Handler mHandler = new Handler();

    @Override
    public void onCreate() {
        super.onCreate();
        // cancel if already existed
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = new Timer();
        } else {
            // recreate new
            mTimer = new Timer();
        }

        registerBroadCast();
        // Assigned before the timer is scheduled, because the first tick has a delay of 0 and
        // posts whatever this field holds.
        runnable = new Runnable() {
            public void run() {
                makeHIDInviationRequest();
            }
        };
        // schedule task
        mTimer.scheduleAtFixedRate(new TimeDisplayTimerTask(), 0, NOTIFY_INTERVAL);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Runs on the Timer's own thread and only posts, so the request is always built on the
     * handler's thread.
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

            // Only "unregister", in any case, acts; any other value is ignored. If mTimer is
            // already null, nothing is done.
            if(intent.getStringExtra("data").equalsIgnoreCase("unregister"))
            {

                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                    if (mHandler != null) {
                        // Also drops a post that a final tick may have queued before the cancel.
                        mHandler.removeCallbacks(runnable);

                    }
                    stopSelf();
                }

            }
        }
    };


    public void unRegisterBRoadcast() {
        if (broadcastReceiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }

    /**
     * Repeats the cleanup, so the timer and receiver also end when the service is stopped from
     * outside.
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
     * Does nothing on a tick when the URL or the user data is empty, or no DPA is parsed; the next
     * tick, 30 s later, tries again. Retrofit is rebuilt on every tick.
     */
    private void makeHIDInviationRequest() {

        if(!Preference.getAPPURL().equalsIgnoreCase(""))
        {
            Retrofit retrofit = new Retrofit.Builder().baseUrl(Preference.getAPPURL()).addConverterFactory(GsonConverterFactory.create()).client(CommunicationApi.getDefaultOkHttpClient()).build();
            SmartOfficeService smartOfficeService = retrofit.create(SmartOfficeService.class);

            if(!Preference.getUserData().equalsIgnoreCase(""))
            {
                Gson gson=new GsonBuilder().create();

                String cache=Preference.getUserData();
                CheckSMSResponse checkSMSResponse=gson.fromJson(cache,CheckSMSResponse.class);

                // The user's uid serves as both the username and the password of the Basic scheme;
                // the header value is "Basic " followed by base64 of "uid:uid".
                Header authHeader = BasicScheme.authenticate(new UsernamePasswordCredentials(checkSMSResponse.getUid(),checkSMSResponse.getUid()), "UTF-8", false);
                String basickey= authHeader.getValue();

                String dpaData=Preference.getDPA();
                // An empty stored DPA string makes Gson return null, so the check below skips this
                // tick.
                DPADocResponse dpaDocResponse=new GsonBuilder().create().fromJson(dpaData,DPADocResponse.class);

                if(dpaDocResponse!=null)
                {
                    hidInvitationRequest=new HIDInvitationRequest();
                    // The label id is the user's id parsed from its string, e.g. "42" becomes 42.
                    hidInvitationRequest.setLabelId(Integer.parseInt(checkSMSResponse.getId()));
                    hidInvitationRequest.setDpaId(dpaDocResponse.getId());

                    // The internet check comes last, after the request is filled; an offline tick
                    // sends nothing.
                    if (Utility.isInternetConnected(this)) {
                        makeDPAAssignRequest(smartOfficeService,basickey);

                    }
                }

            }

        }
    }

    /**
     * Sends the shared hidInvitationRequest, so it must be called only after
     * makeHIDInviationRequest has filled that field.
     */
    public void makeDPAAssignRequest(SmartOfficeService smartOfficeService,String basickey)
    {
        final RestApiHitResult restApiHitResultObj = new RestApiHitResult();
        // The timestamp is taken before the call is queued, so it marks when the request began.
        restApiHitResultObj.setEventDateTime(new Date());
        restApiHitResultObj.setRestServiceName("rest/assignDPA");

        Call<OTPResponse> stringCall = smartOfficeService.assignDPA(basickey, hidInvitationRequest);

        stringCall.enqueue(new Callback<OTPResponse>() {
            @Override
            public void onResponse(Call<OTPResponse> call, Response<OTPResponse> response) {

                if(response!=null)
                {
                    // Any HTTP reply, whatever its status, counts as a successful hit here.
                    restApiHitResultObj.setHitResultSuccessfull(true);
                    RestApiStatistics.getInstance().getRestApiHitResults().add(restApiHitResultObj);

                    // Only a body whose result equals "ok", ignoring case, ends polling; any other
                    // reply leaves the timer running.
                    if(response.body()!=null && "ok".equalsIgnoreCase(response.body().getRESULT_SUCCESS()))
                    {
                        unRegisterBRoadcast();
                        if (mTimer != null) {
                            mTimer.cancel();
                            mTimer = null;
                            if (mHandler != null) {
                                mHandler.removeCallbacks(runnable);

                            }
                            stopSelf();
                        }
                    }
                }
            }
            @Override
            public void onFailure(Call<OTPResponse> call, Throwable t) {

                // A transport or conversion failure is recorded, and the timer keeps running, so
                // the next tick retries.
                restApiHitResultObj.setHitResultSuccessfull(false);
                RestApiStatistics.getInstance().getRestApiHitResults().add(restApiHitResultObj);

            }
        });
    }
}
