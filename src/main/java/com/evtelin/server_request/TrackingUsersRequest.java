/*
 * Two-field Gson bean with no logic, filled through its setters.
 */
package com.evtelin.server_request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of rest/getLabelsDictionaryData and rest/getProcessedLabelsData.
 */
public class TrackingUsersRequest {

    /**
     * id is a String, so even a numeric id goes out quoted, unlike the int id of
     * BuildingApiRequest.
     */
    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("tokenUUID")
    private String tokenUUID;

    public TrackingUsersRequest() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTokenUUID() {
        return tokenUUID;
    }

    public void setTokenUUID(String tokenUUID) {
        this.tokenUUID = tokenUUID;
    }
}
