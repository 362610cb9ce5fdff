/*
 * Holds one reserved-room appointment as received from the server. Jackson fills it through the
 * @JsonProperty names, and Gson through the @Expose fields. Callers read it back through plain
 * getters and setters. No method derives or checks anything: each getter returns the stored value
 * and each setter replaces it, so nulls and empty strings pass through unchanged. Besides time,
 * subject and organizer, it carries the room id, a room status and a list of attendee records,
 * which the lighter appointment class in this package lacks.
 */
package com.evtelin.server_request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Unknown JSON keys are skipped instead of failing, so the server can add fields without breaking
 * parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ReservedRoomResponseData implements Serializable {

    /**
     * Start and end times stay as raw strings; no format is parsed or checked here, so comparing
     * or ordering them is left to callers.
     */
    @JsonProperty("appointmentDateFrom")
    @Expose
    private String appointmentDateFrom;

    @JsonProperty("appointmentDateTo")
    @Expose
    private String appointmentDateTo;

    @JsonProperty("appointmentSubject")
    @Expose
    private String appointmentSubject;

    @JsonProperty("appointmentEwsId")
    @Expose
    private String appointmentEwsId;

    @JsonProperty("appointmentOrganizerMail")
    @Expose
    private String appointmentOrganizerMail;

    @JsonProperty("appointmentRoomId")
    @Expose
    private String appointmentRoomId;

    /**
     * The location comes in two independent shapes, a single string and a list; setting one never
     * updates the other.
     */
    @JsonProperty("appointmentLocationString")
    @Expose
    private String appointmentLocationString;

    @JsonProperty("appointmentLocationArray")
    @Expose
    private ArrayList<String> appointmentLocationArray;

    /**
     * Unlike the other fields this one is protected, so subclasses and classes in this package can
     * reach it directly.
     */
    @JsonProperty("appointmentRoomStatus")
    @Expose
    protected String appointmentRoomStatus;


    @JsonProperty("appointmentAttendeesList")
    @Expose
    private ArrayList<AppointmentAttendeeData>appointmentAttendeesList;

    public String getAppointmentDateFrom() {
        return appointmentDateFrom;
    }

    public void setAppointmentDateFrom(String appointmentDateFrom) {
        this.appointmentDateFrom = appointmentDateFrom;
    }

    public String getAppointmentSubject() {
        return appointmentSubject;
    }

    public void setAppointmentSubject(String appointmentSubject) {
        this.appointmentSubject = appointmentSubject;
    }

    public String getAppointmentEwsId() {
        return appointmentEwsId;
    }

    public void setAppointmentEwsId(String appointmentEwsId) {
        this.appointmentEwsId = appointmentEwsId;
    }

    public String getAppointmentDateTo() {
        return appointmentDateTo;
    }

    public void setAppointmentDateTo(String appointmentDateTo) {
        this.appointmentDateTo = appointmentDateTo;
    }

    public String getAppointmentOrganizerMail() {
        return appointmentOrganizerMail;
    }

    public void setAppointmentOrganizerMail(String appointmentOrganizerMail) {
        this.appointmentOrganizerMail = appointmentOrganizerMail;
    }

    public String getAppointmentRoomId() {
        return appointmentRoomId;
    }

    public void setAppointmentRoomId(String appointmentRoomId) {
        this.appointmentRoomId = appointmentRoomId;
    }

    public String getAppointmentRoomStatus() {
        return appointmentRoomStatus;
    }

    public void setAppointmentRoomStatus(String appointmentRoomStatus) {
        this.appointmentRoomStatus = appointmentRoomStatus;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made by the caller show up in this
     * object.
     */
    public ArrayList<AppointmentAttendeeData> getAppointmentAttendeesList() {
        return appointmentAttendeesList;
    }

    public void setAppointmentAttendeesList(ArrayList<AppointmentAttendeeData> appointmentAttendeesList) {
        this.appointmentAttendeesList = appointmentAttendeesList;
    }

    public String getAppointmentLocationString() {
        return appointmentLocationString;
    }

    public void setAppointmentLocationString(String appointmentLocationString) {
        this.appointmentLocationString = appointmentLocationString;
    }

    public ArrayList<String> getAppointmentLocationArray() {
        return appointmentLocationArray;
    }

    public void setAppointmentLocationArray(ArrayList<String> appointmentLocationArray) {
        this.appointmentLocationArray = appointmentLocationArray;
    }
}
