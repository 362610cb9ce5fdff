/*
 * Holds one appointment in a room listing: subject, start and end as strings, a room status, the
 * organizer's e-mail and a list of attendees. Jackson reads each field from the key named on it.
 * Nothing is parsed or checked here: the dates keep whatever text format the JSON had, and a
 * missing key leaves its field null.
 */
package com.evtelin.server_request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AppointmentByRoomList implements Serializable{

	 @Expose
	    @JsonProperty("appointmentSubject")
	    private String appointmentSubject;
	    
	    @Expose
	    @JsonProperty("appointmentDateTo")
	    private String appointmentDateTo;
	    
	    @Expose
	    @JsonProperty("appointmentRoomStatus")
	    private String appointmentRoomStatus;
	    
	    @Expose
	    @JsonProperty("appointmentDateFrom")
	    private String appointmentDateFrom;
	    
	    @Expose
	    @JsonProperty("appointmentOrganizerMail")
	    private String appointmentOrganizerMail;
	    
	    /**
	     * Attendee entries use AppointmentOrganizerMail, whose keys are appointmentAttendeeMail
	     * and appointmentAttendeeStatus, so each JSON object in the array maps onto those two
	     * fields. Jackson fills an ArrayList of these objects.
	     */
	    @Expose
	    @JsonProperty("appointmentAttendeesList")
	    private ArrayList<AppointmentOrganizerMail> appointmentAttendeesList;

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

		public String getAppointmentRoomStatus() {
			return appointmentRoomStatus;
		}

		public void setAppointmentRoomStatus(String appointmentRoomStatus) {
			this.appointmentRoomStatus = appointmentRoomStatus;
		}

		public String getAppointmentDateFrom() {
			return appointmentDateFrom;
		}

		public void setAppointmentDateFrom(String appointmentDateFrom) {
			this.appointmentDateFrom = appointmentDateFrom;
		}

		public String getAppointmentOrganizerMail() {
			return appointmentOrganizerMail;
		}

		public void setAppointmentOrganizerMail(String appointmentOrganizerMail) {
			this.appointmentOrganizerMail = appointmentOrganizerMail;
		}

		/**
		 * Returns the stored list itself, so adding to or removing from it changes this object.
		 */
		public ArrayList<AppointmentOrganizerMail> getAppointmentAttendeesList() {
			return appointmentAttendeesList;
		}

		public void setAppointmentAttendeesList(
				ArrayList<AppointmentOrganizerMail> appointmentAttendeesList) {
			this.appointmentAttendeesList = appointmentAttendeesList;
		}

	   
	    
}
