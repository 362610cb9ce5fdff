/*
 * IntentService that refreshes the local building list from the server. Each start intent is
 * handled on the service's worker thread: when online, it builds a request with a fixed id and the
 * stored token, then queues getBuildings with a Basic auth header made from the stored user
 * record. The call is asynchronous, so onHandleIntent returns before any reply; the callback
 * records the outcome in RestApiStatistics. On a successful reply with a body, it replaces the
 * building table and caches the reply JSON in Preference.
 */
package com.evtelin.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evtelin.apiTraking.RestApiHitResult;
import com.evtelin.apiTraking.RestApiStatistics;
import com.evtelin.retrofit.CommunicationApi;
import com.evtelin.retrofit.service.SmartOfficeService;
import com.evtelin.roomdatabase.YotaDataBase;
import com.evtelin.server_request.CheckSMSResponse;
import com.evtelin.server_request.buildingapi.BuildingApiRequest;
import com.evtelin.server_request.buildingapi.BuildingApiResponse;
import com.evtelin.utils.Preference;
import com.evtelin.utils.Utility;

import java.util.Date;

import org.apache.http.Header;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.impl.auth.BasicScheme;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class BuildindApiService extends IntentService {

    public static final String TAG = "BuildindApiService";
    /**
     * Shared with sendDataToServer, which must run only after initAPIRequest has set it.
     */
    BuildingApiRequest buildingRequest;

    public BuildindApiService() {
        super("Building Api Service");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        // An offline intent does nothing, and nothing here schedules a retry.
        if (Utility.isInternetConnected(getApplicationContext())) {
            initAPIRequest();
        }

    }


    private void initAPIRequest() {
        buildingRequest = new BuildingApiRequest();
        // The same fixed id is sent with every request.
        buildingRequest.setId(-5000);
        buildingRequest.setTokenUUID(Preference.getTokenUUID());
        if (Utility.isInternetConnected(getApplicationContext())) {
            sendDataToServer();
        }
    }

    private void sendDataToServer() {

        // Nothing is sent when the app URL or the stored user data is empty.
        if (!Preference.getAPPURL().equalsIgnoreCase("")) {
            Retrofit retrofit = new Retrofit.Builder().baseUrl(Preference.getAPPURL()).addConverterFactory(GsonConverterFactory.create()).client(CommunicationApi.getDefaultOkHttpClient()).build();
            SmartOfficeService smartOfficeService = retrofit.create(SmartOfficeService.class);
            if (!Preference.getUserData().equalsIgnoreCase("")) {
                final RestApiHitResult restApiHitResultObj = new RestApiHitResult();
                restApiHitResultObj.setRestServiceName("rest/getBuildingsDictionaryData");
                restApiHitResultObj.setEventDateTime(new Date());
                // getAuthBasicKey parses the user data, so it is called only after the non-empty
                // check above.
                Call<BuildingApiResponse> postData = smartOfficeService.getBuildings(getAuthBasicKey(), buildingRequest);
                postData.enqueue(new Callback<BuildingApiResponse>() {
                    @Override
                    public void onResponse(Call<BuildingApiResponse> call, Response<BuildingApiResponse> response) {

                        // An HTTP reply counts as a successful hit when its status is a success.
                        restApiHitResultObj.setHitResultSuccessfull(response.isSuccessful());
                        RestApiStatistics.getInstance().getRestApiHitResults().add(restApiHitResultObj);
                        // A failed status or an empty body returns early, leaving the stored
                        // buildings and the cache as they were.
                        if (!response.isSuccessful() || response.body() == null) {
                            return;
                        }

                        // Delete comes before insert, so buildings absent from the reply are
                        // dropped; e.g. three stored rows and a reply with an empty or missing
                        // list leave the table empty.
                        YotaDataBase.getYotaDatabase(getApplicationContext()).buildingDao().deleteAllBuildings();
                        if (response.body() != null && response.body().getBuildings() != null && response.body().getBuildings().size() > 0) {
                            YotaDataBase.getYotaDatabase(getApplicationContext()).buildingDao().insertAllBuildings(response.body().getBuildings());
                        }
                        // Stored only when a successful reply carried a body.
                        Preference.setBuildingData(new Gson().toJson(response.body()));

                    }

                    @Override
                    public void onFailure(Call<BuildingApiResponse> call, Throwable t) {

                        // A failure changes neither the database nor the cache.
                        restApiHitResultObj.setHitResultSuccessfull(false);
                        RestApiStatistics.getInstance().getRestApiHitResults().add(restApiHitResultObj);

                    }
                });
            }
        }
    }

    /**
     * Builds the same Basic key as the DPA services, with the uid as both username and password;
     * callers must first make sure the user data is not empty.
     */
    private String getAuthBasicKey() {
        Gson gson = new GsonBuilder().create();
        String cache = Preference.getUserData();
        CheckSMSResponse checkSMSResponse = gson.fromJson(cache, CheckSMSResponse.class);
        Header authHeader = BasicScheme.authenticate(new UsernamePasswordCredentials(checkSMSResponse.getUid(), checkSMSResponse.getUid()), "UTF-8", false);
        return authHeader.getValue();
    }

}
