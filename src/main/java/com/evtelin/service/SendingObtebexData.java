/*
 * Periodically takes the calculated beacon record from the local Room database, empties the beacon
 * table and uploads that record to the server, authenticated with a Basic header built from the
 * stored user's uid, and only over Wi-Fi. onCreate registers a local broadcast receiver and starts
 * a fixed-rate Timer; each tick posts a Runnable to the Handler, so the database work and request
 * setup run on the Handler's thread rather than the Timer thread. Each upload's outcome is added
 * to RestApiStatistics, and without Wi-Fi HomeActivity is sent an "error_wifi" broadcast instead.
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
import com.evtelin.data.AppController;
import com.evtelin.retrofit.CommunicationApi;
import com.evtelin.retrofit.service.SmartOfficeService;
import com.evtelin.roomdatabase.YotaDataBase;
import com.evtelin.roomdatabase.tables.ObtebexBeacons;
import com.evtelin.server_request.BeaconsData;
import com.evtelin.server_request.CheckSMSResponse;
import com.evtelin.server_request.ObtebexPutDataResponse;
import com.evtelin.utils.Preference;
import com.evtelin.utils.Utility;

import java.util.Comparator;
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

public class SendingObtebexData extends Service {

    private Handler mHandler = new Handler();
    Runnable runnable = null;
    /**
     * Static, so one schedule is shared across service instances; every path that replaces or
     * drops it cancels the old Timer first, which keeps two schedules from running at once.
     */
    public static Timer mTimer;
    /**
     * Local broadcast action this service listens on; senders put their command in the "data"
     * extra.
     */
    public static String RESPONSE_ACTION = "beacons_data";
    /**
     * Written by makeFetchFloorRequest and then read by makeBeaconSendingRequest, which sends
     * whatever record the latest tick loaded.
     */
    ObtebexBeacons obtebexBeaconsRequest;

    CheckSMSResponse checkSMSResponse;

    @Override
    public void onCreate() {
        super.onCreate();
        registerBroadCast();

        Gson gson = new GsonBuilder().create();
        String userData = Preference.getUserData();
        checkSMSResponse = gson.fromJson(userData, CheckSMSResponse.class);

        AppController.getInstance().isMyServiceRunning(SendingObtebexData.class);
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = new Timer();
        } else {
            mTimer = new Timer();
        }
        // The preference is in seconds, so 30 gives a 30000 ms period; the 0 delay makes the first
        // upload attempt run at once, and the period must be positive or scheduleAtFixedRate
        // throws.
        mTimer.scheduleAtFixedRate(new TimeDisplayTimerTask(), 0, Preference.getPeriodBeconSendingTIme() * 1000);
    }



    public void registerBroadCast() {
        LocalBroadcastManager.getInstance(SendingObtebexData.this).registerReceiver(
                broadcastReceiver, new IntentFilter(RESPONSE_ACTION));

    }

    /**
     * ****************** broadcast and its receiver *****************
     */

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Senders must include the "data" extra, since a null value here fails on
            // equalsIgnoreCase.
            String action = intent.getStringExtra("data");
            if (action.equalsIgnoreCase("unregister")) {
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                    if (mHandler != null)
                        mHandler.removeCallbacks(runnable);
                }
                stopSelf();
                // Stopping and then asking for a start again is meant to rebuild the schedule, so
                // a changed sending period takes effect once onCreate runs for the new instance.
                startService(new Intent(SendingObtebexData.this, SendingObtebexData.class));
            }
        }
    };

    public void unRegisterBRoadcast() {
        if (broadcastReceiver != null)
            LocalBroadcastManager.getInstance(SendingObtebexData.this).unregisterReceiver(broadcastReceiver);
    }

    /********************** Broadcast end here ***********************/


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service after it is killed, so uploads resume without a
        // new start request.
        return START_STICKY;
    }

    class TimeDisplayTimerTask extends TimerTask {
        @Override
        public void run() {

            // The field is overwritten on every tick, so onDestroy can remove only the most
            // recently posted Runnable.
            runnable = new Runnable() {
                @Override
                public void run() {
                    Gson gson = new GsonBuilder().create();
                    String userData = Preference.getUserData();
                    checkSMSResponse = gson.fromJson(userData, CheckSMSResponse.class);
                    // No request is attempted until a logged-in user's data is stored.
                    if (checkSMSResponse != null)
                        makeFetchFloorRequest();

                }
            };
            // Add the calls to the Handler Queue
            mHandler.post(runnable);
        }
    }

    /**
     * ***** Sending calculated beacon data to server ****
     **/

    private void makeFetchFloorRequest() {

        String baseUrl = Preference.getAPPURL();
        // Without a base URL no request can be built, so the tick is skipped.
        if (Preference.getAPPURL().equalsIgnoreCase(""))
            return;
        Retrofit restAdapter = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(CommunicationApi.getDefaultOkHttpClient())
                .build();

        SmartOfficeService smartOfficeService = restAdapter.create(SmartOfficeService.class);

        if (Preference.getUserData().equalsIgnoreCase(""))
            return;

        try {

            obtebexBeaconsRequest = YotaDataBase.getYotaDatabase(getBaseContext()).obtebexBeaconDao().getCalculatedBeacon();
            // The record is read before the table is cleared, so each tick sends only what was
            // collected since the last one; the cleared data is not kept for a later retry if the
            // upload fails or Wi-Fi is missing.
            YotaDataBase.getYotaDatabase(getBaseContext()).obtebexBeaconDao().deleteAllBeacons();


            // Nothing was collected since the previous tick.
            if (obtebexBeaconsRequest == null)
                return;
            obtebexBeaconsRequest.setTokenUUID(Preference.getTokenUUID());
            Gson gson = new GsonBuilder().create();
            String userData = Preference.getUserData();
            CheckSMSResponse checkSMSResponse = gson.fromJson(userData, CheckSMSResponse.class);
            // The uid serves as both user name and password; BasicScheme turns it into a "Basic"
            // header whose value is sent as the access token.
            UsernamePasswordCredentials creds = new UsernamePasswordCredentials(checkSMSResponse.getUid(), checkSMSResponse.getUid());
            Header auth = null;
            auth = BasicScheme.authenticate(creds, "UTF-8", false);
            String access_token = auth.getValue();
            // Only a Wi-Fi connection counts here; any other connection type leads to sendError.
            if (Utility.isInternetConnectedWifi(SendingObtebexData.this))
                makeBeaconSendingRequest(smartOfficeService, access_token);
            else
                sendError();
        } catch (Exception e) {
            // Any failure in the steps above is only logged, and the timer keeps scheduling later
            // ticks.
            e.printStackTrace();
        }

    }


    private void makeBeaconSendingRequest(SmartOfficeService smartOfficeService, String access_token) {


        final RestApiHitResult hitResult = new RestApiHitResult();
        // The timestamp is taken before enqueue, so it marks when the request started.
        hitResult.setEventDateTime(new Date());
        hitResult.setRestServiceName("rest/putObtebexData");

        retrofit2.Call<ObtebexPutDataResponse> call = smartOfficeService.putObtebexData(access_token, obtebexBeaconsRequest);
        call.enqueue(new Callback<ObtebexPutDataResponse>() {
            @Override
            public void onResponse(retrofit2.Call<ObtebexPutDataResponse> call, Response<ObtebexPutDataResponse> response) {
                // Any response that arrives is recorded as a successful hit whatever its HTTP
                // status; onFailure covers only network or conversion errors.
                if (response != null) {
                    String jsonResponse = new GsonBuilder().create().toJson(response.body());
                    hitResult.setHitResultSuccessfull(true);
                    RestApiStatistics.getInstance().getRestApiHitResults().add(hitResult);
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ObtebexPutDataResponse> call, Throwable t) {
                hitResult.setHitResultSuccessfull(false);
                RestApiStatistics.getInstance().getRestApiHitResults().add(hitResult);
            }
        });
    }




    private void sendError() {
        Intent intent = new Intent();
        intent.putExtra("data", "error_wifi");
        intent.setAction(HomeActivity.RESPONSE_ACTION);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterBRoadcast();
        // Clears the shared static timer so a later onCreate starts a fresh schedule.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mHandler != null && runnable != null)
            mHandler.removeCallbacks(runnable);
    }

    public Comparator<BeaconsData> dataSorting = new Comparator<BeaconsData>() {
        @Override
        public int compare(BeaconsData o1, BeaconsData o2) {

            /*For descending order of RSSI*/
            int rssiA = o1.getRssi();
            int rssiB = o2.getRssi();

            // Descending order puts the strongest signal first: o1 = -50 and o2 = -70 give -70 -
            // (-50) = -20, so o1 sorts before o2.
            return rssiB - rssiA;
        }
    };

}
