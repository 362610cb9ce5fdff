/*
 * Request body for a meeting room search, turned into JSON through the @SerializedName keys. It
 * carries the date range as strings, a token, a Wi-Fi SSID and a building id. With a default Gson,
 * string fields left null are left out of the JSON.
 */
package com.evtelin.server_request.meetingroomsearch;

import com.google.gson.annotations.SerializedName;

public class MeetingRoomSearchRequest {

    @SerializedName("requestDateFrom")
    private String mRequestDateFrom;
    @SerializedName("requestDateTo")
    private String mRequestDateTo;
    @SerializedName("tokenUUID")
    private String mTokenUUID;
    @SerializedName("wifiSSID")
    private String mWifiSSID;

    /**
     * As a primitive int this defaults to 0 and is always written, even when never set, unlike the
     * nullable strings above.
     */
    @SerializedName("requestBuildingId")
    private int mRequestBuildingId;

    public int getRequestBuildingId() {
        return mRequestBuildingId;
    }

    public void setRequestBuildingId(int mRequestBuildingId) {
        this.mRequestBuildingId = mRequestBuildingId;
    }

    public String getRequestDateFrom() {
        return mRequestDateFrom;
    }

    public void setRequestDateFrom(String mRequestDateFrom) {
        this.mRequestDateFrom = mRequestDateFrom;
    }

    public String getRequestDateTo() {
        return mRequestDateTo;
    }

    public void setRequestDateTo(String mRequestDateTo) {
        this.mRequestDateTo = mRequestDateTo;
    }

    public String getTokenUUID() {
        return mTokenUUID;
    }

    public void setTokenUUID(String mTokenUUID) {
        this.mTokenUUID = mTokenUUID;
    }

    public String getWifiSSID() {
        return mWifiSSID;
    }

    public void setWifiSSID(String mWifiSSID) {
        this.mWifiSSID = mWifiSSID;
    }

}
