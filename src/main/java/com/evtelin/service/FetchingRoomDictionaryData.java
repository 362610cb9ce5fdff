/*
 * Keeps a local copy of the room dictionary in the app database by polling the server from a
 * started service. Two timers hand work to main-thread handlers: a 30-second timer runs while no
 * room data is saved in preferences, and an hourly timer runs once it is. Each tick builds a
 * Retrofit client, derives a Basic auth header from the saved user, checks connectivity and
 * enqueues the room request. A non-empty reply replaces all stored rooms, notifies the home screen
 * by local broadcast and saves the reply as JSON, which is what moves polling onto the hourly
 * timer.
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
import com.evtelin.retrofit.CommunicationApi;
import com.evtelin.retrofit.service.SmartOfficeService;
import com.evtelin.roomdatabase.YotaDataBase;
import com.evtelin.server_request.CheckSMSResponse;
import com.evtelin.server_request.FloorRequest;
import com.evtelin.server_request.RoomDictionaryResponse;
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

public class FetchingRoomDictionaryData extends Service {

    public static final String TAG = FetchingRoomDictionaryData.class.getSimpleName();
    public static final long NOTIFY_INTERVAL = 30 * 1000; // 30 seconds, until rooms are loaded
    /**
     * This is 60 * 60 * 1000 = 3,600,000 ms. After the switch it is also the first delay, so the
     * first hourly poll comes a full hour after the load that caused it.
     */
    public static final long NOTIFY_INTERVAL2 = 60 * 60*1000; // 1 hour, once rooms are loaded
    /**
     * Posted to mHandler by the hourly task. It is built in onCreate, which Android runs before
     * onStartCommand, so a timer scheduled there always finds it set.
     */
    Runnable runnable;
    public Timer mTimer=null;
    public Timer mTimer1=null;
    /**
     * Both handlers are created along with the service, so they post to the looper of the thread
     * that constructs it, which is the main thread for a service. Polling work therefore starts on
     * the main thread, not on the Timer threads.
     */
    private Handler mHandler = new Handler();
    private Handler mHandler1 = new Handler();
    /**
     * Request body shared by every poll; the user's token is written into it just before each
     * request.
     */
    FloorRequest trackingUsersRequest;
    Runnable runnable1 = null;
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Rebuilt on each start command with a fixed id; the token is filled in later, in
        // makeWorkPlaceData.
        trackingUsersRequest=new FloorRequest();
        trackingUsersRequest.setId("-5000");

        // An empty saved room string means no load has succeeded yet, so polling starts on the
        // 30-second timer; otherwise it uses the hourly one. The null checks keep repeated start
        // commands from stacking a second timer of the same kind.
        if(Preference.getRoomData().equalsIgnoreCase(""))
        {
            if (mTimer1 == null) {
                mTimer1 = new Timer();
                mTimer1.scheduleAtFixedRate(new TimeDisplayTimerTaskWorkPlace2(), 0, NOTIFY_INTERVAL);
            }
        }
        else {
            if (mTimer == null) {
                mTimer = new Timer();
                mTimer.scheduleAtFixedRate(new TimeDisplayTimerTaskWorkPlace(), 0, NOTIFY_INTERVAL2);
            }
        }

        // START_STICKY lets the system recreate the service after killing it, and the saved room
        // string then chooses the timer again.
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
        // Both runnables do the same work. They are kept separate so each timer's pending posts
        // can be removed from its own handler without touching the other.
        runnable1 = new Runnable() {
            @Override
            public void run() {
                makeWorkPlaceData();
            }
        };
        runnable = new Runnable() {
            @Override
            public void run() {
                makeWorkPlaceData();
            }
        };
    }



    /**
     * Fast-phase task: it runs every 30 s on the Timer's background thread and only posts
     * runnable1, so makeWorkPlaceData runs on mHandler1's thread.
     */
    class TimeDisplayTimerTaskWorkPlace2 extends TimerTask {


        @Override
        public void run() {

            // hand the work over to the handler's thread

            mHandler1.post(runnable1);

        }
    }

    /**
     * Does nothing unless both a server URL and saved user data exist. The uid from the user JSON
     * is both user name and password of a Basic header, so the header value is "Basic " followed
     * by the Base64 of uid:uid. Category "1" users may poll over any connection; all others need
     * Wi-Fi, and a missing connection is reported through sendError instead of a request.
     */
    private void makeWorkPlaceData() {

        if(!Preference.getAPPURL().equalsIgnoreCase("")) {
            // A fresh client is built for each poll, so a server URL changed in preferences takes
            // effect on the next tick.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Preference.getAPPURL())
                    .addConverterFactory(GsonConverterFactory.create()).client(CommunicationApi.getDefaultOkHttpClient())
                    .build();

//create an instance of the Retrofit inteface
            SmartOfficeService cs = retrofit.create(SmartOfficeService.class);


            if(!Preference.getUserData().equalsIgnoreCase(""))
            {
                trackingUsersRequest.setTokenUUID(Preference.getTokenUUID());
                GsonBuilder builder1 = new GsonBuilder();
                Gson gson1 = builder1.create();
                CheckSMSResponse response=gson1.fromJson(Preference.getUserData(),CheckSMSResponse.class);
                // The false flag requests an unchunked header, so getValue returns one plain
                // string to pass as the auth argument.
                Header basicAuthHeader =  BasicScheme.authenticate(
                        new UsernamePasswordCredentials(response.getUid(), response.getUid()), "UTF-8", false);

                String userId=basicAuthHeader.getValue();

                if(response.getCategory().equalsIgnoreCase("1")) {
                    if (Utility.isInternetConnected(this)) {
makeRoomDictionaryRequest(userId,cs);
                    } else {

                        sendError();

                    }
                }
                else
                {
                    if(Utility.isInternetConnectedWifi(this))
                    {
                        makeRoomDictionaryRequest(userId,cs);

                    }
                    else {
                        sendError();

                    }
                }
            }

        }

    }

    /**
     * Tells the home screen by local broadcast that the connection rule was not met; the same
     * "error_wifi" extra is sent for both the any-connection case and the Wi-Fi case.
     */
    private void sendError()
    {

        Intent mTestIntent = new Intent();
        mTestIntent.putExtra("data", "error_wifi");
        mTestIntent.setAction(HomeActivity.RESPONSE_ACTION);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(mTestIntent);
    }

    /**
     * Enqueues the shared request asynchronously; on Android, Retrofit delivers the callback later
     * on the main thread. Statistics log success only when a body arrives and failure only in
     * onFailure, so a reply without a body logs nothing.
     */
    public void makeRoomDictionaryRequest(String userId,SmartOfficeService cs)
    {
        final RestApiHitResult restApiHitResult=Utility.getRestApiHitResultObject("rest/getRoomsDictionaryData");
        final Call<RoomDictionaryResponse> callRegular = cs.getRoomDictionary(userId,
             trackingUsersRequest);
        callRegular.enqueue(new Callback<RoomDictionaryResponse>() {

            @Override
            public void onResponse(Call<RoomDictionaryResponse> call, Response<RoomDictionaryResponse> response) {

                if(response.body()!=null)
                {
                    RestApiStatistics.getInstance().addApi(restApiHitResult, true);
                    // Only an "ok" result with at least one room changes anything; an empty or
                    // missing room list keeps the rooms already stored.
                    if(response.body().getRESULT_SUCCESS().equalsIgnoreCase("ok")) {

                        if(response.body().getRooms()!=null &&
                                response.body().getRooms().size()>0)
                        {
                            // Deleting and then inserting makes the table an exact copy of the
                            // reply rather than a merge, so rooms the server no longer returns
                            // disappear.
                            YotaDataBase.getYotaDatabase(getApplicationContext()).roomDictionaryDataDao().deleteAllRooms();
                            YotaDataBase.getYotaDatabase(getApplicationContext()).roomDictionaryDataDao().insertAllRooms(response.body().getRooms());
                            // This check must run before setRoomData below, because the empty
                            // string is what marks the first load here. With the order reversed,
                            // the 30-second timer would keep running until the service is
                            // destroyed.
                            if(Preference.getRoomData().equalsIgnoreCase(""))
                            {
                                // first successful load: switch from the fast timer to the hourly one
                                if (mTimer1 != null) {
                                    mTimer1.cancel();
                                    mTimer1=null;
                                    if (mHandler1 != null)
                                        mHandler1.removeCallbacks(runnable1);
                                    if (mTimer == null) {
                                        mTimer = new Timer();

                                    }
                                    // Delay and period are both one hour, because this reply has
                                    // just refreshed the rooms.
                                    mTimer.scheduleAtFixedRate(new TimeDisplayTimerTaskWorkPlace(), NOTIFY_INTERVAL2, NOTIFY_INTERVAL2);

                                }
                            }
                            // The broadcast carries only the "rooms" marker and not the response
                            // object; by this point the rooms are already in the database.
                            sendDataToActivity(response.body());

                            Preference.setRoomData(new Gson().toJson(response.body()));

                        }

                    }

                }

            }


            @Override
            public void onFailure(Call<RoomDictionaryResponse> call, Throwable t) {
                RestApiStatistics.getInstance().addApi(restApiHitResult, false);
            }
        });
    }


    void sendDataToActivity(RoomDictionaryResponse response)
    {
        Intent mTestIntent = new Intent();
        mTestIntent.putExtra("data", "rooms");
        mTestIntent.setAction(HomeActivity.RESPONSE_ACTION);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(mTestIntent);


    }

    /**
     * Slow-phase task: it posts runnable to mHandler once an hour.
     */
    class TimeDisplayTimerTaskWorkPlace extends TimerTask {


        @Override
        public void run() {

            // hand the work over to the handler's thread

            mHandler.post(runnable);

        }
    }
    /**
     * Cancels both timers and drops queued posts, so no new poll starts after destruction; a
     * request already enqueued may still call back.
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
