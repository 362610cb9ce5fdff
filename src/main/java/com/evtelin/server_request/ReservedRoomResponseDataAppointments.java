/*
 * Carries the appointment fields of a reserved room: times, subject, id, organizer and location.
 * It lacks the room id, status and attendee list found in ReservedRoomResponseData. Values enter
 * through Jackson field mapping or Gson exposed fields and leave through getters; setters just
 * overwrite.
 */
package com.evtelin.server_request;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

public class ReservedRoomResponseDataAppointments implements Serializable {

    @JsonProperty("appointmentDateFrom")
    @Expose
    private String appointmentDateFrom;

    @JsonProperty("appointmentDateTo")
    @Expose
    private String appointmentDateTo;

    @JsonProperty("appointmentSubject")
    @Expose
    private String appointmentSubject;

    /**
     * Has a getter but no setter, so its value comes in only through the JSON mapping, which
     * writes the annotated field directly.
     */
    @JsonProperty("appointmentEwsId")
    @Expose
    private String appointmentEwsId;

    @JsonProperty("appointmentOrganizerMail")
    @Expose
    private String appointmentOrganizerMail;

    @JsonProperty("appointmentLocationString")
    @Expose
    private String appointmentLocationString;

    @JsonProperty("appointmentLocationArray")
    @Expose
    private ArrayList<String> appointmentLocationArray;

    public String getAppointmentEwsId() {
        return appointmentEwsId;
    }

    public String getAppointmentSubject() {
        return appointmentSubject;
    }

    public void setAppointmentSubject(String appointmentSubject) {
        this.appointmentSubject = appointmentSubject;
    }

    public String getAppointmentDateTo() {
        return appointmentDateTo;
    }

    public void setAppointmentDateTo(String appointmentDateTo) {
        this.appointmentDateTo = appointmentDateTo;
    }

    public String getAppointmentLocationString() {
        return appointmentLocationString;
    }

    public void setAppointmentLocationString(String appointmentLocationString) {
        this.appointmentLocationString = appointmentLocationString;
    }

    public String getAppointmentDateFrom() {
        return appointmentDateFrom;
    }

    public void setAppointmentDateFrom(String appointmentDateFrom) {
        this.appointmentDateFrom = appointmentDateFrom;
    }

    /**
     * Returns the stored list reference, so caller edits change this object; the value stays null
     * when the key is absent.
     */
    public ArrayList<String> getAppointmentLocationArray() {
        return appointmentLocationArray;
    }

    public void setAppointmentLocationArray(ArrayList<String> appointmentLocationArray) {
        this.appointmentLocationArray = appointmentLocationArray;
    }
    public String getAppointmentOrganizerMail() {
        return appointmentOrganizerMail;
    }

    public void setAppointmentOrganizerMail(String appointmentOrganizerMail) {
        this.appointmentOrganizerMail = appointmentOrganizerMail;
    }


}
