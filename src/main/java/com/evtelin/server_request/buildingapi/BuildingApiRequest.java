/*
 * Two-field Gson bean with no logic.
 */
package com.evtelin.server_request.buildingapi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of rest/getBuildingsDictionaryData; the whole list is asked for with id -5000.
 */
public class BuildingApiRequest {

    /**
     * id is a primitive int, so it goes out as a JSON number, and it is sent as 0 if it is never
     * set.
     */
    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("tokenUUID")
    private String tokenUUID;

    public BuildingApiRequest() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTokenUUID() {
        return tokenUUID;
    }

    public void setTokenUUID(String tokenUUID) {
        this.tokenUUID = tokenUUID;
    }
}
