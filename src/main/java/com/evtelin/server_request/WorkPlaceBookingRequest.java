/*
 * Carries four string values, an id, a label id, a token and a Wi-Fi SSID, which Gson reads or
 * writes under the @SerializedName keys. Unlike the response classes it has no Jackson annotations
 * and is not Serializable.
 */
package com.evtelin.server_request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WorkPlaceBookingRequest {

    @Expose
    @SerializedName("id")
    private String id;


    /**
     * Held as a String here, while WorkPlaceResponseData keeps reservedByLabelId as an int, so
     * moving the value between them needs a conversion.
     */
    @Expose
    @SerializedName("reservedByLabelId")
    private String reservedByLabelId;

    @Expose
    @SerializedName("tokenUUID")
    private String tokenUUID;

    @Expose
    @SerializedName("wifiSSID")
    private String wifiSSID;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getReservedByLabelId() {
        return reservedByLabelId;
    }

    public void setReservedByLabelId(String reservedByLabelId) {
        this.reservedByLabelId = reservedByLabelId;
    }

    public String getTokenUUID() {
        return tokenUUID;
    }

    public void setTokenUUID(String tokenUUID) {
        this.tokenUUID = tokenUUID;
    }

    public String getWifiSSID() {
        return wifiSSID;
    }

    public void setWifiSSID(String wifiSSID) {
        this.wifiSSID = wifiSSID;
    }
}
