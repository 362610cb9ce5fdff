/*
 * Gson-mapped holder for one appointment entry in a meeting room search reply. Each field is
 * filled from the JSON key named in its @SerializedName, so a Java field can be renamed freely but
 * the annotation string must keep matching the server's key. The start and end dates stay plain
 * strings and are never parsed here. Location arrives in two independent forms, a list and a
 * single string, and nothing keeps them in step.
 */
package com.evtelin.server_request.meetingroomsearch;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AppointmentsList {

    /**
     * If the reply has no such key, Gson leaves the field null, so readers of these getters must
     * allow for null.
     */
    @SerializedName("appointmentDateFrom")
    private String mAppointmentDateFrom;
    @SerializedName("appointmentDateTo")
    private String mAppointmentDateTo;
    @SerializedName("appointmentEwsId")
    private String mAppointmentEwsId;
    @SerializedName("appointmentOrganizerMail")
    private String mAppointmentOrganizerMail;
    @SerializedName("appointmentSubject")
    private String mAppointmentSubject;


    /**
     * Kept separately from the string form below; setting one leaves the other as it was.
     */
    @SerializedName("appointmentLocationArray")
    private ArrayList<String> appointmentLocationArray;

    @SerializedName("appointmentLocationString")
    private String appointmentLocationString;

    public String getAppointmentLocationString() {
        return appointmentLocationString;
    }

    public void setAppointmentLocationString(String appointmentLocationString) {
        this.appointmentLocationString = appointmentLocationString;
    }

    /**
     * Returns the stored list itself, so a caller who changes it also changes this object.
     */
    public ArrayList<String> getAppointmentLocationArray() {
        return appointmentLocationArray;
    }

    public void setAppointmentLocationArray(ArrayList<String> appointmentLocationArray) {
        this.appointmentLocationArray = appointmentLocationArray;
    }

    public String getAppointmentDateFrom() {
        return mAppointmentDateFrom;
    }

    public void setAppointmentDateFrom(String mAppointmentDateFrom) {
        this.mAppointmentDateFrom = mAppointmentDateFrom;
    }

    public String getAppointmentDateTo() {
        return mAppointmentDateTo;
    }

    public void setAppointmentDateTo(String mAppointmentDateTo) {
        this.mAppointmentDateTo = mAppointmentDateTo;
    }

    public String getAppointmentEwsId() {
        return mAppointmentEwsId;
    }

    public void setAppointmentEwsId(String mAppointmentEwsId) {
        this.mAppointmentEwsId = mAppointmentEwsId;
    }

    public String getAppointmentOrganizerMail() {
        return mAppointmentOrganizerMail;
    }

    public void setAppointmentOrganizerMail(String mAppointmentOrganizerMail) {
        this.mAppointmentOrganizerMail = mAppointmentOrganizerMail;
    }

    public String getAppointmentSubject() {
        return mAppointmentSubject;
    }

    public void setAppointmentSubject(String mAppointmentSubject) {
        this.mAppointmentSubject = mAppointmentSubject;
    }

}
