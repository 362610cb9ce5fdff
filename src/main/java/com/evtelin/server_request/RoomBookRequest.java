/*
 * Builds the body of a room booking request that Gson turns into JSON under the @SerializedName
 * keys. Callers fill each part through setters before sending, and nothing is validated. Null
 * fields are left out of the JSON under Gson's default settings.
 */
package com.evtelin.server_request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RoomBookRequest{


    @SerializedName("tokenUUID")
    @Expose
    private String tokenUUID;


    @SerializedName("wifiSSID")
    @Expose
    private String wifiSSID;


    /**
     * Dates are sent exactly as the caller formats them; no conversion happens here.
     */
    @SerializedName("appointmentDateFrom")
    @Expose
    private String appointmentDateFrom;

    @SerializedName("appointmentDateTo")
    @Expose
    private String appointmentDateTo;

    @SerializedName("appointmentSubject")
    @Expose
    private String appointmentSubject;

    @SerializedName("appointmentBody")
    @Expose
    private String appointmentBody;

    /**
     * The field name and its JSON key differ: the room ids are written under appointmentRoomsList,
     * so renaming the field leaves the output unchanged, but changing the annotation changes the
     * key.
     */
    @SerializedName("appointmentRoomsList")
    @Expose
    private ArrayList<Integer> appointmentRoomId;


    /**
     * The list is held by reference, so changes the caller makes after this call still reach the
     * serialized request.
     */
    public void setAppointmentRoomId(ArrayList<Integer> appointmentRoomId) {
        this.appointmentRoomId = appointmentRoomId;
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

    public String getAppointmentDateFrom() {
        return appointmentDateFrom;
    }

    public void setAppointmentDateFrom(String appointmentDateFrom) {
        this.appointmentDateFrom = appointmentDateFrom;
    }

    public String getAppointmentDateTo() {
        return appointmentDateTo;
    }

    public void setAppointmentDateTo(String appointmentDateTo) {
        this.appointmentDateTo = appointmentDateTo;
    }

    public String getAppointmentSubject() {
        return appointmentSubject;
    }

    public void setAppointmentSubject(String appointmentSubject) {
        this.appointmentSubject = appointmentSubject;
    }

    public String getAppointmentBody() {
        return appointmentBody;
    }

    public void setAppointmentBody(String appointmentBody) {
        this.appointmentBody = appointmentBody;
    }
}
