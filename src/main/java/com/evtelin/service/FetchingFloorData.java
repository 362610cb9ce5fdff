/*
 * Fetches the floor maps once per handled intent and stores them. onHandleIntent builds a request
 * with id "-5000", and makeFetchFloorRequest picks the authorization value and connectivity check.
 * makeFloorRequest queues the call; on an OK reply with floors it replaces the floor rows, keeps a
 * JSON copy in preferences and broadcasts the list to the home screen. If the bitmap for the
 * lowest-id floor is not cached, it starts LoadingBitmapService with that floor's id and map URL,
 * found by the static helpers getMin and getMapFromFloorId.
 */
package com.evtelin.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.GsonBuilder;
import com.evtelin.activity.HomeActivity;
import com.evtelin.apiTraking.RestApiHitResult;
import com.evtelin.apiTraking.RestApiStatistics;
import com.evtelin.retrofit.CommunicationApi;
import com.evtelin.retrofit.service.SmartOfficeService;
import com.evtelin.roomdatabase.YotaDataBase;
import com.evtelin.server_request.CheckSMSResponse;
import com.evtelin.server_request.FloorRequest;
import com.evtelin.server_request.FloorResponse;
import com.evtelin.server_request.FloorResponseData;
import com.evtelin.utils.Preference;
import com.evtelin.utils.Utility;
import com.evtelin.utils.Constants;

import java.util.ArrayList;

import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.impl.auth.BasicScheme;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class FetchingFloorData extends IntentService {

    /**
     * Replaced on every handled intent and read later by the queued call in makeFloorRequest.
     */
    FloorRequest floorRequest;

    public FetchingFloorData() {
        // Names the worker thread that runs onHandleIntent.
        super("FetchingFloorData");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        floorRequest = new FloorRequest();
        floorRequest.setId("-5000");
        makeFetchFloorRequest();
    }

    /**
     * Skipped while the app URL preference is empty. With stored user data, category "1" accepts
     * any connection and other categories need Wi-Fi, sending "error_wifi" otherwise; without user
     * data a fixed header is used and offline is skipped silently.
     */
    private void makeFetchFloorRequest() {
        if (!Preference.getAPPURL().equalsIgnoreCase("")) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Preference.getAPPURL())
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(CommunicationApi.getDefaultOkHttpClient())
                    .build();
            SmartOfficeService smartOfficeApi = retrofit.create(SmartOfficeService.class);
            String authorization_string = "";
            if (!Preference.getUserData().equalsIgnoreCase("")) {
                CheckSMSResponse checkSMSResponse = new GsonBuilder().create().fromJson(Preference.getUserData(), CheckSMSResponse.class);
                // Header value is "Basic " plus the Base64 of "uid:uid", using the uid as both
                // name and password.
                authorization_string = BasicScheme.
                        authenticate(new UsernamePasswordCredentials(checkSMSResponse.getUid(),
                                checkSMSResponse.getUid()), "UTF-8", false).getValue();
                if (checkSMSResponse.getCategory().equalsIgnoreCase("1")) {
                    if (Utility.isInternetConnected(this)) {
                        makeFloorRequest(smartOfficeApi, authorization_string);
                    } else {
                        sendingError();
                    }
                } else {
                    if (Utility.isInternetConnectedWifi(this)) {
                        makeFloorRequest(smartOfficeApi, authorization_string);
                    } else {
                        sendingError();
                    }
                }
            } else {
                // Fixed header used when no user is stored.
                authorization_string = "Basic cmVwbGljYXRvcjpyZXBsaWNhdG9y";
                if (Utility.isInternetConnected(this)) {
                    makeFloorRequest(smartOfficeApi, authorization_string);
                }
            }
        }
    }

    /**
     * Tells the home screen that the required connection is missing.
     */
    public void sendingError() {
        Intent intent21 = new Intent();
        intent21.putExtra("data", "error_wifi");
        intent21.setAction(HomeActivity.RESPONSE_ACTION);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent21);
    }

    /**
     * Sends Constants.ERROR_NO_INTERNET on the "internet_data_fetch" action rather than the home
     * screen's action.
     */
    private void sendingInternetConnected() {
        Intent intent21 = new Intent();
        intent21.putExtra("data", Constants.ERROR_NO_INTERNET);
        intent21.setAction("internet_data_fetch");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent21);
    }

    public void makeFloorRequest(SmartOfficeService smartOfficeApi, String authorization_string) {
        RestApiHitResult restApiHitResult = Utility.getRestApiHitResultObject("rest/getFloorMapsDictionaryData");
        smartOfficeApi.floorData(authorization_string, floorRequest).enqueue(new Callback<FloorResponse>() {
            @Override
            public void onResponse(Call<FloorResponse> call, Response<FloorResponse> response) {
                if (response != null) {
                    // Uses isSuccessful, so an HTTP error status is recorded as a failed hit.
                    RestApiStatistics.getInstance().addApi(restApiHitResult, response.isSuccessful());
                    if (response.body() != null) {
                        if (response.body().getRESULT_SUCCESS().equalsIgnoreCase("OK")) {
                            // An empty list leaves the stored floors as they were.
                            if (response.body().getFloorMaps().size() > 0) {
                                YotaDataBase.getYotaDatabase(getApplicationContext()).floorResponseDataDao().deleteAllFloors();
                                YotaDataBase.getYotaDatabase(getApplicationContext()).floorResponseDataDao().insertAllFloors(response.body().getFloorMaps());
                                ArrayList<FloorResponseData> floorResponseDataArrayList = response.body().getFloorMaps();

                                // Keeps a JSON copy of the same list in preferences alongside the
                                // database rows.
                                Preference.setFloorData(new GsonBuilder().create().toJson(floorResponseDataArrayList));
                                sendDataToActivity(floorResponseDataArrayList);
                                // load the lowest floor's map bitmap if it is not cached yet
                                int minFloor = getMin(floorResponseDataArrayList);
                                // The cache key is the floor id as text; for ids 3, 1 and 2 the
                                // minimum is 1 and key "1" is checked.
                                if (Preference.getFloorBasedBitmap(String.valueOf(minFloor)).equalsIgnoreCase("")) {
                                    Intent intent = new Intent(FetchingFloorData.this, LoadingBitmapService.class);
                                    intent.putExtra("floor_id", String.valueOf(minFloor));
                                    // minFloor comes from this same list, so the search finds that
                                    // floor's map URL.
                                    intent.putExtra("image_url", getMapFromFloorId(minFloor, floorResponseDataArrayList));
                                    startService(intent);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<FloorResponse> call, Throwable t) {
                RestApiStatistics.getInstance().addApi(restApiHitResult, false);
            }
        });
    }

    void sendDataToActivity(ArrayList<FloorResponseData> mapsSend) {
        Intent intent22 = new Intent();
        intent22.putExtra("data", "floor_map");
        // The whole list travels in the "map_send" extra next to the "floor_map" marker.
        intent22.putExtra("map_send", mapsSend);
        intent22.setAction(HomeActivity.RESPONSE_ACTION);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent22);
    }

    /**
     * Expects a non-empty list, since get(0) seeds the minimum; the caller only reaches it after
     * checking size > 0. For ids 5, 2, 9, min starts at 5 and drops to 2.
     */
    public static int getMin(ArrayList<FloorResponseData> mapsSend) {
        int min = mapsSend.get(0).getId();
        for (int i = 1; i < mapsSend.size(); i++) {
            if (mapsSend.get(i).getId() < min) {
                min = mapsSend.get(i).getId();
            }
        }
        return min;
    }

    /**
     * Linear search where the first floor with a matching id wins; returns an empty string when no
     * floor matches.
     */
    public static String getMapFromFloorId(int minFloor, ArrayList<FloorResponseData> mapsSend) {
        String mapImageUrl = "";
        for (int i = 0; i < mapsSend.size(); i++) {
            if (mapsSend.get(i).getId() == minFloor) {
                mapImageUrl = mapsSend.get(i).getMapImageUrl();
                break;
            }
        }
        return mapImageUrl;
    }

}
