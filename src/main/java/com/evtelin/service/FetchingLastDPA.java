/*
 * Fetches the latest DPA document once per handled intent and stores it. makeDPARequest uses the
 * stored app URL, or Constants.DEFAULT_URL when that preference is empty, and always sends a fixed
 * Basic header, with no user data or Wi-Fi check. dpaRequestToServer queues the call, and on an OK
 * reply replaces the stored DPA rows with the reply and keeps a JSON copy in preferences.
 */
package com.evtelin.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.google.gson.GsonBuilder;
import com.evtelin.apiTraking.RestApiHitResult;
import com.evtelin.apiTraking.RestApiStatistics;
import com.evtelin.retrofit.CommunicationApi;
import com.evtelin.retrofit.service.SmartOfficeService;
import com.evtelin.roomdatabase.YotaDataBase;
import com.evtelin.server_request.DPADocResponse;
import com.evtelin.utils.Constants;
import com.evtelin.utils.Preference;
import com.evtelin.utils.Utility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class FetchingLastDPA extends IntentService {
    public FetchingLastDPA() {
        super("FetchingLastDPA");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        makeDPARequest();
    }

    private void makeDPARequest() {
        // Both branches are the same apart from the base URL.
        if (!Preference.getAPPURL().equalsIgnoreCase("")) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Preference.getAPPURL())
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(CommunicationApi.getDefaultOkHttpClient())
                    .build();
            SmartOfficeService smartOfficeApi = retrofit.create(SmartOfficeService.class);
            // When offline nothing is sent and no error broadcast follows.
            if (Utility.isInternetConnected(this)) {
                dpaRequestToServer(smartOfficeApi, "Basic cmVwbGljYXRvcjpyZXBsaWNhdG9y");
            }
        } else {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Constants.DEFAULT_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(CommunicationApi.getDefaultOkHttpClient())
                    .build();
            SmartOfficeService smartOfficeApi = retrofit.create(SmartOfficeService.class);
            if (Utility.isInternetConnected(this)) {
                dpaRequestToServer(smartOfficeApi, "Basic cmVwbGljYXRvcjpyZXBsaWNhdG9y");
            }
        }
    }

    /**
     * The call is queued asynchronously; statistics are recorded for every reply and failure.
     */
    public void dpaRequestToServer(SmartOfficeService smartOfficeApi, String authorization_string) {
        RestApiHitResult restApiHitResult = Utility.getRestApiHitResultObject("rest/getLastDPA");
        smartOfficeApi.getLastDPA(authorization_string).enqueue(new Callback<DPADocResponse>() {
            @Override
            public void onResponse(Call<DPADocResponse> call, Response<DPADocResponse> response) {
                if (response != null) {
                    // Uses isSuccessful, so an HTTP error status counts as a failed hit.
                    RestApiStatistics.getInstance().addApi(restApiHitResult, response.isSuccessful());
                    if (response.body() != null) {
                        // Checking for null first keeps a body without a result field from
                        // throwing in equalsIgnoreCase.
                        if (response.body().getRESULT_SUCCESS() != null) {
                            if (response.body().getRESULT_SUCCESS().equalsIgnoreCase("OK")) {
                                // Delete then insert leaves only this reply's document in the
                                // table.
                                YotaDataBase.getYotaDatabase(getApplicationContext()).dpaDocResponseDao().deleteAllDpaDocs();
                                YotaDataBase.getYotaDatabase(getApplicationContext()).dpaDocResponseDao().insertDPADoc(response.body());
                                // The preference mirrors the stored document as JSON.
                                Preference.setDPADoc(new GsonBuilder().create().toJson(response.body()));

                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<DPADocResponse> call, Throwable t) {
                // Network or conversion failures are recorded as failed hits.
                RestApiStatistics.getInstance().addApi(restApiHitResult, false);
            }
        });
    }
}
