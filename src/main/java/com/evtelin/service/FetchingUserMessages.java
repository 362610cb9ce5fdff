/*
 * Polls the server at a fixed rate for new messages sent to the signed-in user, merges them into
 * the message list kept in preferences and announces them to the home screen. onCreate schedules
 * TimeDisplayTimerTask on mTimer; each tick posts runnable to the main-thread Handler, which reads
 * the user id from stored user data and calls loadMessages. loadMessages builds the Retrofit
 * service and auth header and checks connectivity, then makeMessageFetchingRequest sends the call.
 * A non-empty "Ok" answer updates the chat count, merges by message id, broadcasts the count and
 * starts MsgDeliveryStats with the first message's id.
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
import com.evtelin.server_request.CheckSMSResponse;
import com.evtelin.server_request.GetMessageRequest;
import com.evtelin.server_request.UserMessagesData;
import com.evtelin.server_request.UserMessagesResponse;
import com.evtelin.utils.Preference;
import com.evtelin.utils.Utility;

import java.util.ArrayList;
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

public class FetchingUserMessages extends Service {

    /**
     * Action the receiver listens for; "unregister" under "data" cancels polling and restarts the
     * service.
     */
    public static String RESPONSE_ACTION = "user_messages";

    private Handler mHandler = new Handler();
    private Timer mTimer = null;
    /**
     * Computed once when the class is first loaded, from the refresh time in seconds, e.g. 60
     * gives 60000 ms; later preference changes don't alter it.
     */
    public static final long NOTIFY_INTERVAL = 1000 * Preference.getAutoRefreshTime();


    @Override
    public void onCreate() {
        // A new instance starts with mTimer null, so this creates the timer scheduled below.
        if (mTimer != null) {
            mTimer.cancel();
        } else {
            mTimer = new Timer();
        }
        registerBroadCast();
        runnable = new Runnable() {
            @Override
            public void run() {
                // The user data is parsed on each tick, so a sign-in after the service started is
                // picked up; ticks without an id do nothing.
                Gson gson1 = new GsonBuilder().create();
                CheckSMSResponse reponse2 = gson1.fromJson(Preference.getUserData(), CheckSMSResponse.class);
                if (reponse2 != null && reponse2.getId() != null) {
                    loadMessages(reponse2.getId());
                }
            }
        };
        // With no stored settings the cached interval is used; otherwise the refresh time is read
        // again here. The first poll runs immediately.
        if (Preference.getSettings().equalsIgnoreCase("")) {
            mTimer.scheduleAtFixedRate(new TimeDisplayTimerTask(), 0, NOTIFY_INTERVAL);
        } else {
            mTimer.scheduleAtFixedRate(new TimeDisplayTimerTask(), 0, 1000 * Preference.getAutoRefreshTime());
        }
    }


    public void registerBroadCast() {
        LocalBroadcastManager.getInstance(FetchingUserMessages.this).registerReceiver(broadcastReceiver, new IntentFilter(RESPONSE_ACTION));
    }


    public void unRegisterBRoadcast() {
        if (broadcastReceiver != null) {

            LocalBroadcastManager.getInstance(FetchingUserMessages.this).unregisterReceiver(broadcastReceiver);

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterBRoadcast();
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    Runnable runnable = null;

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only while the timer is live, so a second "unregister" before the restart does
            // nothing.
            if (intent.getStringExtra("data").equalsIgnoreCase("unregister") && mTimer != null) {
                mTimer.cancel();
                mTimer = null;
                if (mHandler != null) {
                    mHandler.removeCallbacks(runnable);
                }
                stopSelf();
                startService(new Intent(FetchingUserMessages.this, FetchingUserMessages.class));
            }
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Rebuilt by each loadMessages call with the recipient id and token, then read by
     * makeMessageFetchingRequest.
     */
    GetMessageRequest getMessageRequest;

    /**
     * Returns silently without a stored URL or user data; otherwise builds the Retrofit client, a
     * Basic header from the uid used as name and password, and sends the request only over an
     * allowed connection.
     */
    private void loadMessages(String userId) {

        getMessageRequest = new GetMessageRequest();
        getMessageRequest.setToUid(userId);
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
            getMessageRequest.setTokenUUID(Preference.getTokenUUID());

            Gson gson1 = new GsonBuilder().create();
            CheckSMSResponse checkSMSResponse = gson1.fromJson(Preference.getUserData(), CheckSMSResponse.class);

            UsernamePasswordCredentials creds = new UsernamePasswordCredentials(checkSMSResponse.getUid(),checkSMSResponse.getUid());
            String authtoken = BasicScheme.authenticate(creds, "UTF-8",false).getValue();

            // Category "1" accepts any connection, other categories need Wi-Fi; otherwise
            // "error_wifi" goes to the home screen.
            if (checkSMSResponse.getCategory().equalsIgnoreCase("1")) {

                if (Utility.isInternetConnected(FetchingUserMessages.this)) {
                    makeMessageFetchingRequest(officeService,authtoken);
                } else {
                    sendError();
                }
            } else {
                if (Utility.isInternetConnectedWifi(FetchingUserMessages.this)) {
                    makeMessageFetchingRequest(officeService,authtoken);
                } else {
                    sendError();
                }
            }
        }

    }

    private void sendError() {
        Intent intent = new Intent();
        intent.putExtra("data", "error_wifi");
        intent.setAction(HomeActivity.RESPONSE_ACTION);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    private void makeMessageFetchingRequest(SmartOfficeService officeService, String authToken) {
        final RestApiHitResult restApiHitResult= Utility.getRestApiHitResultObject("rest/getNewUserMessages");
        officeService.getUserMessages(authToken, getMessageRequest).enqueue(new Callback<UserMessagesResponse>() {
            @Override
            public void onResponse(Call<UserMessagesResponse> call, Response<UserMessagesResponse> response) {
                if (response.body() != null) {
                    RestApiStatistics.getInstance().addApi(restApiHitResult,true);
                    // The constant comes first, so a null result compares false instead of
                    // throwing.
                    if ("Ok".equalsIgnoreCase(response.body().getRESULT_SUCCESS())) {
                        if ((response.body().getUserMessages().size()) > 0) {
                            // The chat count comes from the server's delivered count, not from the
                            // list length.
                            Preference.setChatCount(response.body().getDeliveredMessagesCount());

                            // Stored messages are merged only when a stored list exists and is
                            // non-empty; in every other case the whole answer replaces what is
                            // stored.
                            if (!Preference.getUserMessages().equalsIgnoreCase("")) {
                                Gson gson = new GsonBuilder().create();
                                UserMessagesResponse userMessagesResponse = gson.fromJson(Preference.getUserMessages(), UserMessagesResponse.class);
                                if (userMessagesResponse != null) {
                                    ArrayList<UserMessagesData> arrayListUserMessagesData = userMessagesResponse.getUserMessages();
                                    if (arrayListUserMessagesData != null) {
                                        if ((arrayListUserMessagesData.size()) > 0) {
                                            // Each new message of the answer is stored once.
                                            for (UserMessagesData message : response.body().getUserMessages()) {
                                                boolean stored = false;
                                                for (UserMessagesData old : arrayListUserMessagesData) {
                                                    // Messages match by id, and new ones are appended in
                                                    // answer order: stored ids [1,2] with answer [2,3]
                                                    // give [1,2,3].
                                                    stored |= old.getId().equals(message.getId());
                                                }
                                                if (!stored) arrayListUserMessagesData.add(message);
                                            }
                                            userMessagesResponse.setUserMessages(arrayListUserMessagesData);
                                            Preference.setUserMessages(new GsonBuilder().create().toJson(userMessagesResponse));
                                        } else {
                                            Preference.setUserMessages(new GsonBuilder().create().toJson(response.body()));
                                        }
                                    } else {
                                        Preference.setUserMessages(new GsonBuilder().create().toJson(response.body()));
                                    }
                                } else {
                                    Preference.setUserMessages(new GsonBuilder().create().toJson(response.body()));
                                }
                            } else {
                                Preference.setUserMessages(new GsonBuilder().create().toJson(response.body()));
                            }
                            // The broadcast count is the size of this answer, not of the merged
                            // list; an answer of 3 messages sends "3".
                            sendDataToActivity(response.body().getUserMessages().size() + "");
                            // MsgDeliveryStats receives only the first message of the answer,
                            // under "msg_id".
                            Intent intent = new Intent(FetchingUserMessages.this, com.evtelin.service.MsgDeliveryStats.class);
                            intent.putExtra("msg_id", response.body().getUserMessages().get(0).getId());
                            startService(intent);
                        }
                    }

                } else {
                    // A response without a body counts as a miss; any exception while reading the
                    // error body is swallowed so polling continues.
                    try {
                        RestApiStatistics.getInstance().addApi(restApiHitResult,false);
                        JSONObject jObjError = new JSONObject(response.errorBody().string());

                    } catch (Exception e) {
                    }
                }
            }
            // Transport failure only records a miss; unlike a missing connection, the home screen
            // isn't told.
            @Override
            public void onFailure(Call<UserMessagesResponse> call, Throwable t) {
                RestApiStatistics.getInstance().addApi(restApiHitResult,false);
            }
        });

    }

    /**
     * Sends the marker "msg_count" under "data" and the count string under "msgCount".
     */
    void sendDataToActivity(String msg_count) {
        Intent intent = new Intent();
        intent.putExtra("data", "msg_count");
        intent.putExtra("msgCount", msg_count);
        intent.setAction(HomeActivity.RESPONSE_ACTION);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Runs on the Timer's background thread and hands the poll to mHandler.
     */
    class TimeDisplayTimerTask extends TimerTask {
        @Override
        public void run() {
            // hand the work over to the handler's thread
            mHandler.post(runnable);
        }
    }
}
