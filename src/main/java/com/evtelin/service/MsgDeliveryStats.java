/*
 * Tells the server that a message was delivered to this device. onHandleIntent wraps the "msg_id"
 * extra as the id of a FloorRequest. makeFetchFloorRequest adds the token UUID and the Basic
 * header and checks connectivity, then makeMessageDeliveryStatusUpdateRequest enqueues the call.
 * The reply only feeds the API statistics; nothing is stored. The only broadcast is the
 * "error_wifi" sent to HomeActivity when the connection check fails.
 */
package com.evtelin.service;

import android.app.IntentService;
import android.content.Intent;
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
import com.evtelin.server_request.FloorRequest;
import com.evtelin.server_request.OTPResponse;
import com.evtelin.utils.Preference;
import com.evtelin.utils.Utility;

import org.apache.http.Header;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.impl.auth.BasicScheme;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MsgDeliveryStats extends IntentService {

    public MsgDeliveryStats() {
        super("MsgDeliveryStats");
    }
    /**
     * Replaced on each intent and read again when the request is enqueued.
     */
    FloorRequest floorRequest;
    String messageId;

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        floorRequest = new FloorRequest();
        // A missing extra gives a null id, which is set on the request unchanged.
        messageId=intent.getStringExtra("msg_id");
        floorRequest.setId(messageId);
        makeFetchFloorRequest(floorRequest);
    }


    private void makeFetchFloorRequest(FloorRequest floorRequest) {
        // Without an app URL or stored user data, nothing is sent and nothing is broadcast.
        if (Preference.getAPPURL().equalsIgnoreCase("")) {
        } else {
            Retrofit.Builder builder = new Retrofit.Builder()
                    .baseUrl(Preference.getAPPURL())
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(CommunicationApi.getDefaultOkHttpClient());
            Retrofit retrofit = builder.build();
            final SmartOfficeService getUserService = retrofit.create(SmartOfficeService.class);

            if (!Preference.getUserData().equalsIgnoreCase("")) {
                floorRequest.setTokenUUID(Preference.getTokenUUID());
                Gson gson = new GsonBuilder().create();
                CheckSMSResponse checkSMSResponse = gson.fromJson(Preference.getUserData(), CheckSMSResponse.class);
                // The uid serves as both the user name and the password.
                UsernamePasswordCredentials creds = new UsernamePasswordCredentials(checkSMSResponse.getUid(), checkSMSResponse.getUid());
                BasicScheme basicAuthorizationScheme = new BasicScheme();
                Header basicAuthorizationHeader = basicAuthorizationScheme.authenticate(creds, "UTF-8", false);
                final String basicScheme = basicAuthorizationHeader.getValue();

                // Category "1" may report over any connection; other categories only over Wi‑Fi.
                // Otherwise HomeActivity gets "error_wifi".
                if (checkSMSResponse.getCategory().equalsIgnoreCase("1")) {
                    if (Utility.isInternetConnected(this)) {
                        makeMessageDeliveryStatusUpdateRequest(getUserService, basicScheme);
                    } else {
                        sendError();
                    }
                } else {
                    if (Utility.isInternetConnectedWifi(this)) {
                        makeMessageDeliveryStatusUpdateRequest(getUserService, basicScheme);
                    }else {
                        sendError();
                    }
                }
            }
        }
    }

    private void sendError() {
        Intent intent=new Intent();
        intent.putExtra("data","error_wifi");
        intent.setAction(HomeActivity.RESPONSE_ACTION);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    private void makeMessageDeliveryStatusUpdateRequest(SmartOfficeService getUserService, String basicScheme) {
        final RestApiHitResult restApiHitResult = Utility.getRestApiHitResultObject("rest/setUserMessageDeliveredStatus");
        getUserService.setDeliveredMsg(basicScheme,floorRequest).enqueue(new Callback<OTPResponse>() {
            @Override
            public void onResponse(Call<OTPResponse> call, Response<OTPResponse> response) {
                if(response!=null){
                    // A delivered response counts as a hit when its status is a success.
                    RestApiStatistics.getInstance().addApi(restApiHitResult, response.isSuccessful());
                    if(response.body()!=null){
                        if(response.body().getRESULT_SUCCESS().equalsIgnoreCase("ok")){

                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<OTPResponse> call, Throwable t) {
                // Transport failures count as misses. Nothing retries, so this delivery status is
                // not reported.
                RestApiStatistics.getInstance().addApi(restApiHitResult, false);
            }
        });
    }
}
