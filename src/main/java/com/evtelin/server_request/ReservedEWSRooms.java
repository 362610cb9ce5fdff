/*
 * Jackson-read reply carrying a success or failure text and two appointment lists, one by user and
 * one by room. The room list is stored in its raw ReservedRoomResponseDataAppointments form and is
 * converted to ReservedRoomResponseData only when read.
 */
package com.evtelin.server_request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.Expose;
import com.evtelin.utils.Utility;

import java.io.Serializable;
import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ReservedEWSRooms implements Serializable {

    @JsonProperty("RESULT_SUCCESS")
    @Expose
    private String RESULT_SUCCESS;

    @JsonProperty("RESULT_FAILURE")
    @Expose
    private String RESULT_FAILURE;

    @JsonProperty("appointmentsByUserList")
    @Expose
    private ArrayList<ReservedRoomResponseData> appointmentsByUserList;

    @JsonProperty("appointmentsByRoomList")
    @Expose
    private ArrayList<ReservedRoomResponseDataAppointments> appointmentsByRoomList;

    public String getRESULT_SUCCESS() {
        return RESULT_SUCCESS;
    }

    public void setRESULT_SUCCESS(String RESULT_SUCCESS) {
        this.RESULT_SUCCESS = RESULT_SUCCESS;
    }

    public String getRESULT_FAILURE() {
        return RESULT_FAILURE;
    }

    public void setRESULT_FAILURE(String RESULT_FAILURE) {
        this.RESULT_FAILURE = RESULT_FAILURE;
    }

    public ArrayList<ReservedRoomResponseData> getAppointmentsByUserList() {
        return appointmentsByUserList;
    }

    public void setAppointmentsByUserList(ArrayList<ReservedRoomResponseData> appointmentsByUserList) {
        this.appointmentsByUserList = appointmentsByUserList;
    }

    /**
     * Runs Utility.changeMeetingToUser on the stored list on every call, so the getter returns
     * ReservedRoomResponseData items while the setter takes ReservedRoomResponseDataAppointments
     * items. Each call repeats the conversion, and what happens for a null or empty list is
     * decided by that method.
     */
    public ArrayList<ReservedRoomResponseData> getAppointmentsByRoomList() {
        return Utility.changeMeetingToUser(appointmentsByRoomList);
    }

    public void setAppointmentsByRoomList(ArrayList<ReservedRoomResponseDataAppointments> appointmentsByRoomList) {
        this.appointmentsByRoomList = appointmentsByRoomList;
    }
}
