/*
 * Holds the six string values sent to the server to ask for reserved rooms over a date range. Gson
 * writes them as a JSON body whose keys come from the @SerializedName values rather than from the
 * Java field names.
 */
package com.evtelin.server_request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Only the implicit constructor exists, so every field starts as null and must be filled through
 * its setter; with default settings Gson leaves null fields out of the JSON entirely.
 */
public class GetReservedEWSRoomRequest implements Serializable {

    @SerializedName("wifiSSID")
    @Expose
    private String wifiSSID;

    /**
     * Both range bounds are plain strings, so nothing here checks their format or that the start
     * comes before the end.
     */
    @SerializedName("requestAppointmentDateFrom")
    @Expose
    private String requestAppointmentDateFrom;

    @SerializedName("requestAppointmentDateTo")
    @Expose
    private String requestAppointmentDateTo;

    @SerializedName("tokenUUID")
    @Expose
    private String tokenUUID;

    @SerializedName("requestAppointmentUserId")
    @Expose
    private String requestAppointmentUserId;

    @SerializedName("requestAppointmentRoomId")
    @Expose
    private String requestAppointmentRoomId;

    public String getWifiSSID() {
        return wifiSSID;
    }

    public void setWifiSSID(String wifiSSID) {
        this.wifiSSID = wifiSSID;
    }

    public String getRequestAppointmentDateFrom() {
        return requestAppointmentDateFrom;
    }

    public void setRequestAppointmentDateFrom(String requestAppointmentDateFrom) {
        this.requestAppointmentDateFrom = requestAppointmentDateFrom;
    }

    public String getRequestAppointmentDateTo() {
        return requestAppointmentDateTo;
    }

    public void setRequestAppointmentDateTo(String requestAppointmentDateTo) {
        this.requestAppointmentDateTo = requestAppointmentDateTo;
    }

    public String getTokenUUID() {
        return tokenUUID;
    }

    public void setTokenUUID(String tokenUUID) {
        this.tokenUUID = tokenUUID;
    }

    public String getRequestAppointmentUserId() {
        return requestAppointmentUserId;
    }

    public void setRequestAppointmentUserId(String requestAppointmentUserId) {
        this.requestAppointmentUserId = requestAppointmentUserId;
    }

    public String getRequestAppointmentRoomId() {
        return requestAppointmentRoomId;
    }

    public void setRequestAppointmentRoomId(String requestAppointmentRoomId) {
        this.requestAppointmentRoomId = requestAppointmentRoomId;
    }
}
