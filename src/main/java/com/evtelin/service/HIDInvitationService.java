/*
 * Asks the server for an invitation code for the stored user and reports the outcome by local
 * broadcast on "invitation_response". onHandleIntent runs makeHIDInvitationRequest on the
 * IntentService worker, which fills the shared hidInvitationRequest field and checks connectivity.
 * makeInvitationRequest then enqueues the call, so the result arrives in a callback after
 * onHandleIntent has returned. A successful reply is stored as JSON in the invitation-code
 * preference before the "invitation_code" broadcast; other outcomes send "invitation_error" with a
 * message.
 */
package com.evtelin.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evtelin.R;
import com.evtelin.apiTraking.RestApiHitResult;
import com.evtelin.apiTraking.RestApiStatistics;
import com.evtelin.retrofit.CommunicationApi;
import com.evtelin.retrofit.service.SmartOfficeService;
import com.evtelin.server_request.CheckSMSResponse;
import com.evtelin.server_request.HIDInvitationRequest;
import com.evtelin.server_request.HIDInvitationResponse;
import com.evtelin.utils.Preference;
import com.evtelin.utils.Utility;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.impl.auth.BasicScheme;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class HIDInvitationService extends IntentService {

    public HIDInvitationService() {
        super("HIDInvitationService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        makeHIDInvitationRequest();
    }

    /**
     * Filled in makeHIDInvitationRequest and read by makeInvitationRequest, so it must be set
     * before that method is called.
     */
    HIDInvitationRequest hidInvitationRequest;


    private void makeHIDInvitationRequest() {
        // Without an app URL or stored user data, no request is made and nothing is broadcast.
        if (Preference.getAPPURL().equalsIgnoreCase("")) {
        } else {
            Retrofit.Builder builder = new Retrofit.Builder()
                    .baseUrl(Preference.getAPPURL())
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(CommunicationApi.getDefaultOkHttpClient());
            Retrofit retrofit = builder.build();
            final SmartOfficeService getUserService = retrofit.create(SmartOfficeService.class);

            if (!Preference.getUserData().equalsIgnoreCase("")) {
                Gson gson = new GsonBuilder().create();
                CheckSMSResponse checkSMSResponse = gson.fromJson(Preference.getUserData(), CheckSMSResponse.class);
                // The uid serves as both the user name and the password of the Basic header.
                UsernamePasswordCredentials creds = new UsernamePasswordCredentials(checkSMSResponse.getUid(), checkSMSResponse.getUid());
                BasicScheme basicAuthorizationScheme = new BasicScheme();
                Header basicAuthorizationHeader = basicAuthorizationScheme.authenticate(creds, "UTF-8", false);
                final String basicScheme = basicAuthorizationHeader.getValue();

                hidInvitationRequest = new HIDInvitationRequest();
                // The user's id must be a decimal integer; otherwise parseInt throws
                // NumberFormatException and no request is sent.
                hidInvitationRequest.setLabelId(Integer.parseInt(checkSMSResponse.getId()));
                hidInvitationRequest.setTokenUUID(Preference.getTokenUUID());
                hidInvitationRequest.setWifiSSID(Utility.getCurrentWifiSSID(getApplicationContext()));

                // Category "1" may use any connection; other categories need the Wi‑Fi check with
                // roles. Without a connection nothing is broadcast, so a listener gets no reply.
                if (checkSMSResponse.getCategory().equalsIgnoreCase("1")) {
                    if (Utility.isInternetConnected(this)) {
                        makeInvitationRequest(getUserService, basicScheme);
                    }
                } else {
                    if (Utility.isInternetConnectedWifiWithRoles(this)) {
                        makeInvitationRequest(getUserService, basicScheme);
                    }
                }
            }
        }

    }

    public void makeInvitationRequest(SmartOfficeService getUserService, String basicScheme) {
        final RestApiHitResult restApiHitResult = Utility.getRestApiHitResultObject("rest/createHidInvitationCode");

        getUserService.createHIDInvitationCode(basicScheme, hidInvitationRequest).enqueue(new Callback<HIDInvitationResponse>() {
            @Override
            public void onResponse(Call<HIDInvitationResponse> call, Response<HIDInvitationResponse> response) {

                if(response!=null){
                    if(response.body()!=null){
                        RestApiStatistics.getInstance().addApi(restApiHitResult, true);
                        // A body whose result is not "ok" still counts as a hit in the statistics,
                        // but it is reported with the generic no-connection text.
                        if(response.body().getRESULT_SUCCESS().equalsIgnoreCase("ok")){
                            Gson gson=new GsonBuilder().create();
                            // The whole reply is kept as JSON, so it can be parsed back into an
                            // HIDInvitationResponse when read.
                            Preference.setInvitationCode(gson.toJson(response.body()));
                            sendDataToActivity();
                        }else{
                            sendError(getString(R.string.no_connection));
                        }
                    }else{
                        RestApiStatistics.getInstance().addApi(restApiHitResult, false);
                        try {
                            // The error body must be JSON with a "RESULT_FAILURE" string; it can
                            // be read only once. If reading or parsing fails, the no-connection
                            // text is sent.
                            JSONObject object=new JSONObject(response.errorBody().string());
                            sendError(object.getString("RESULT_FAILURE"));

                        } catch (JSONException e) {
                            e.printStackTrace();
                            sendError(getString(R.string.no_connection));
                        }catch (IOException e) {
                            e.printStackTrace();
                            sendError(getString(R.string.no_connection));
                        }
                    }
                }else {
                    sendError(getString(R.string.no_connection));
                }
            }

            @Override
            public void onFailure(Call<HIDInvitationResponse> call, Throwable t) {
                // Transport failures get the generic no-connection text rather than a server
                // message.
                RestApiStatistics.getInstance().addApi(restApiHitResult, false);
                sendError(getString(R.string.no_connection));
            }
        });
    }

    void sendDataToActivity() {
        Intent intent=new Intent();
        intent.putExtra("data","invitation_code");
        intent.setAction("invitation_response");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Receivers tell outcomes apart by the "data" extra; only this outcome carries an "error"
     * extra.
     */
    void sendError(String message){
        Intent intent=new Intent();
        intent.putExtra("data","invitation_error");
        intent.putExtra("error",message);
        intent.setAction("invitation_response");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
