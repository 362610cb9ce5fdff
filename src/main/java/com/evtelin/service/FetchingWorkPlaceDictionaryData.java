/*
 * Keeps the local workplace table in step with the server by polling one dictionary request on a
 * timer. onStartCommand picks the schedule from the stored chairs marker: every 10 s while the
 * marker is empty, hourly once it is set. Each Timer tick only posts a runnable to a Handler, so
 * makeWorkPlaceData runs on the thread that created the service. makeWorkPlaceData builds the auth
 * header and checks connectivity, then makeWorkPlaceDictionaryRequest enqueues the call. The first
 * successful non-empty reply replaces the stored workplaces, swaps the 10 s timer for the hourly
 * one and sets the marker; an "unregister" broadcast cancels both timers and restarts the service.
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
import com.evtelin.server_request.FloorRequest;
import com.evtelin.server_request.WorkPlaceResponse;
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

public class FetchingWorkPlaceDictionaryData extends Service {


    public static final String TAG = "FetchingWorkPlaceDictionaryData";
    /**
     * The same request object is sent on every poll; each onStartCommand rebuilds it with id
     * "-5000" and no image bytes.
     */
    FloorRequest trackingUsersRequest;
  /**
   * Static, so it counts makeWorkPlaceData calls across every instance of this service within one
   * process.
   */
  static int COUNT = 0;
    /**
     * Body of the hourly timer, built in onCreate and posted to mHandler.
     */
    Runnable runnable;

    /**
     * Set to 1 while a request is in flight and back to 0 when it completes. Meanwhile the 10 s
     * runnable issues no more requests, although its timer keeps ticking until it is cancelled.
     */
    int flagState = 0;
    /**
     * Set to 1 only when onStartCommand starts the 10 s schedule. It makes the hourly runnable
     * skip its first tick, which would otherwise repeat the fetch that has just succeeded.
     */
    int _1hrFlag = 0;
    /**
     * Becomes true on the hourly runnable's first tick when _1hrFlag is 1, so only the ticks after
     * that one fetch.
     */
    boolean is1hrServiceInitialised;

    /**
     * 60 × 60 × 1000 = 3,600,000 ms between hourly polls, against 10 × 1000 = 10,000 ms for the
     * fast schedule below.
     */
    public static final long NOTIFY_INTERVAL = 60 * 60 * 1000L;  // 1 hr
    public static final long NOTIFY_INTERVAL2 = 10*1000L ;  // 10 s


    /**
     * Local broadcast action the receiver listens on; an intent whose data is "unregister"
     * restarts the service.
     */
    public static String RESPONSE_ACTION = "workplace_data";
    /**
     * Created along with the service, so both handlers run posted runnables on the thread that
     * created it rather than on the Timer threads.
     */
    private Handler mHandler = new Handler();
    private Handler mHandler1 = new Handler();

    // timer handling
    public Timer mTimer = null;
    public Timer mTimer1 = null;

    /**
     * Body of the 10 s timer, posted to mHandler1; it skips a tick while flagState is 1.
     */
    Runnable runnable1=null;


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        trackingUsersRequest = new FloorRequest();
        trackingUsersRequest.setId("-5000");
        trackingUsersRequest.setImagesByteArrayIncluded(false);

        // poll every 10 s until the chairs data has been fetched once, then hourly
        if(Preference.getChairsData().equalsIgnoreCase("")){
            _1hrFlag=1;
            // The null checks keep a repeated start command from adding a second timer of the same
            // kind.
            if(mTimer1==null){
                mTimer1 = new Timer();
                // A delay of 0 sends the first request at once; the timer then fires every 10 s.
                mTimer1.scheduleAtFixedRate(new TimeDisplayTimerTaskWorkPlace2(), 0, NOTIFY_INTERVAL2);
            }
        }else{
            if(mTimer==null){
                mTimer = new Timer();
                mTimer.scheduleAtFixedRate(new TimeDisplayTimerTaskWorkPlace(), 0, NOTIFY_INTERVAL);
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed, which runs this
        // choice of schedule again.
        return START_STICKY;
    }

    public void registerBroadCast() {
        // Called from onCreate and undone in onDestroy, so the receiver lives exactly as long as
        // the service.
        LocalBroadcastManager.getInstance(this).registerReceiver((broadcastReceiver),new IntentFilter(RESPONSE_ACTION));
    }

    public void unRegisterBRoadcast(){
        if(broadcastReceiver!=null){
            LocalBroadcastManager.getInstance(this).unregisterReceiver((broadcastReceiver));
        }
    }

    BroadcastReceiver broadcastReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String data= intent.getStringExtra("data");
            // Only the "unregister" value acts; other values leave the timers running.
            if(data.equalsIgnoreCase("unregister")){
                if(mTimer1!=null){
                    mTimer1.cancel();
                    mTimer1=null;
                    if(mHandler1!=null){
                        // Removing the callbacks drops a runnable that is already posted but has
                        // not yet run, which cancelling the Timer alone would leave queued.
                        mHandler1.removeCallbacks(runnable1);
                    }
                }
                if(mTimer!=null){
                    mTimer.cancel();
                    mTimer=null;
                    if(mHandler!=null){
                        mHandler.removeCallbacks(runnable);
                    }
                }
                // Stopping and then starting again runs onStartCommand anew, so the schedule is
                // chosen again from the current chairs marker.
                FetchingWorkPlaceDictionaryData.this.stopSelf();
                FetchingWorkPlaceDictionaryData.this.startService(new Intent(FetchingWorkPlaceDictionaryData.this,FetchingWorkPlaceDictionaryData.class));
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterBRoadcast();
        // A stopped service's timers would otherwise keep asking next to the restarted one's.
        if(mTimer!=null){
            mTimer.cancel();
            mTimer=null;
        }
        if(mTimer1!=null){
            mTimer1.cancel();
            mTimer1=null;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerBroadCast();

        if(mTimer!=null){
            mTimer.cancel();
        }
        if(mTimer1!=null){
            mTimer1.cancel();
        }

        runnable1 = new Runnable() {
            @Override
            public void run() {
                if(flagState==0){
                    makeWorkPlaceData();
                }
            }
        };

       runnable = new Runnable() {
            @Override
            public void run() {
                // _1hrFlag is 0 when the service started on the hourly schedule, so every tick
                // fetches, the first one at once. Unlike runnable1, this runnable does not check
                // flagState.
                if(_1hrFlag==0){
                    makeWorkPlaceData();
                }else{
                    if(is1hrServiceInitialised){
                        makeWorkPlaceData();
                    }
                    is1hrServiceInitialised=true;
                }
            }
        };
    }



    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * Runs on the Timer's own thread and only hands the work to mHandler.
     */
    class TimeDisplayTimerTaskWorkPlace extends TimerTask {
         @Override
        public void run() {
            mHandler.post(runnable);
        }
    }

    class TimeDisplayTimerTaskWorkPlace2 extends TimerTask {
        @Override
        public void run() {
            mHandler1.post(runnable1);
        }
    }



    private void makeWorkPlaceData() {
        COUNT++;
        // With no app URL stored there is no base URL, so nothing is requested.
        if (Preference.getAPPURL().equalsIgnoreCase("")) {
        } else {
            // A new Retrofit client is built for every call, so a changed app URL takes effect on
            // the next tick.
            Retrofit.Builder builder = new Retrofit.Builder()
                    .baseUrl(Preference.getAPPURL())
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(CommunicationApi.getDefaultOkHttpClient());
            Retrofit retrofit = builder.build();
            final SmartOfficeService getUserService = retrofit.create(SmartOfficeService.class);

            if (!Preference.getUserData().equalsIgnoreCase("")) {
                Gson gson = new GsonBuilder().create();
                CheckSMSResponse checkSMSResponse = gson.fromJson(Preference.getUserData(), CheckSMSResponse.class);
                // The user's uid is both the user name and the password. BasicScheme gives "Basic
                // " plus Base64 of "uid:uid"; for example, uid 42 gives "Basic NDI6NDI=".
                UsernamePasswordCredentials creds = new UsernamePasswordCredentials(checkSMSResponse.getUid(), checkSMSResponse.getUid());
                BasicScheme basicAuthorizationScheme = new BasicScheme();
                Header basicAuthorizationHeader = basicAuthorizationScheme.authenticate(creds, "UTF-8", false);
                final String basicScheme = basicAuthorizationHeader.getValue();
                Log.i("ssssss","token is set");

                // Category "1" may use any connection. Every other category needs Wi‑Fi, and
                // without it an "error_wifi" broadcast goes to HomeActivity.
                if (checkSMSResponse.getCategory().equalsIgnoreCase("1")) {
                    if (Utility.isInternetConnected(this)) {
                        makeWorkPlaceDictionaryRequest(getUserService, basicScheme);
                    } else {
                        sendError();
                    }
                } else {
                    if (Utility.isInternetConnectedWifi(this)) {
                        makeWorkPlaceDictionaryRequest(getUserService, basicScheme);
                    }else {
                        sendError();
                    }
                }
            } else {
                // Without stored user data a fixed header is used. With no connection, nothing is
                // requested and no error is broadcast.
                if (Utility.isInternetConnected(this)) {
                    String basicScheme = "Basic cmVwbGljYXRvcjpyZXBsaWNhdG9y";
                    makeWorkPlaceDictionaryRequest(getUserService, basicScheme);
                }
            }
        }

    }

    private void sendError() {
        // The home screen tells this error apart from the "chairs" update by the "data" extra.
        Intent intent=new Intent();
        intent.putExtra("data","error_wifi");
        intent.setAction(HomeActivity.RESPONSE_ACTION);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    private void makeWorkPlaceDictionaryRequest(SmartOfficeService getUserService, String basicScheme) {
        // Set before enqueueing, so the 10 s runnable issues no requests until this one completes.
        flagState=1;
        final RestApiHitResult restApiHitResult = Utility.getRestApiHitResultObject("rest/getWorkplacesDictionaryData");
        getUserService.getChairsData(basicScheme, trackingUsersRequest).enqueue(new Callback<WorkPlaceResponse>() {
            @Override
            public void onResponse(Call<WorkPlaceResponse> call, Response<WorkPlaceResponse> response) {
                flagState=0;
                // A reply with no body, such as an HTTP error, records no statistic and changes
                // nothing stored.
                if (response.body() != null) {
                    RestApiStatistics.getInstance().addApi(restApiHitResult, true);
                    if(response.body().getRESULT_SUCCESS().equalsIgnoreCase("ok")){
                        // An empty workplace list leaves the stored rows and the schedule as they
                        // are.
                        if(response.body().getWorkplaces().size()>0){
                            // Deleting before inserting means the table holds exactly the latest
                            // list, not old and new rows together.
                            YotaDataBase.getYotaDatabase(getApplicationContext()).workPlaceResponseDataDao().deleteAllWorkPlaces();
                            YotaDataBase.getYotaDatabase(getApplicationContext()).workPlaceResponseDataDao().insertAllWorkPlace(response.body().getWorkplaces());
                            sendDataToActivity(response.body());
                            // Only the first success, while the marker is still empty, switches
                            // schedules. The marker is set just after, so this check must come
                            // before setChairsData.
                            if(Preference.getChairsData().equalsIgnoreCase("")){
                                if(mTimer1!=null){
                                    mTimer1.cancel();
                                    mTimer1=null;
                                    if(mHandler1!=null){
                                        mHandler1.removeCallbacks(runnable1);
                                    }
                                    if (mTimer == null) {
                                        mTimer = new Timer();
                                    }
                                    // The hourly timer fires at once, but runnable skips that tick
                                    // because _1hrFlag is 1, so the data is not fetched twice in a
                                    // row.
                                    mTimer.scheduleAtFixedRate(new TimeDisplayTimerTaskWorkPlace(), 0,  NOTIFY_INTERVAL);
                                }
                            }
                            Preference.setChairsData("get chairs");
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<WorkPlaceResponse> call, Throwable t) {
                // Clearing the flag here lets the next 10 s tick try again.
                flagState=0;
                RestApiStatistics.getInstance().addApi(restApiHitResult, false);
            }
        });

    }

    void sendDataToActivity(WorkPlaceResponse workPlaceResponse) {
        // The response is not put in the intent; the receiver only learns that new workplaces were
        // stored.
        Intent intent=new Intent();
        intent.putExtra("data","chairs");
        intent.setAction(HomeActivity.RESPONSE_ACTION);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }
}
