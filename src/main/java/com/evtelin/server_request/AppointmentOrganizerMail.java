/*
 * Holds one attendee entry, an appointmentAttendeeMail string and an appointmentAttendeeStatus
 * string, and is the element type of AppointmentByRoomList's attendee list. Jackson ignores
 * unknown keys, and Gson sees both fields through @Expose. Being Serializable lets the enclosing
 * list serialize as well.
 */
package com.evtelin.server_request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AppointmentOrganizerMail implements Serializable {

	 @Expose
	    @JsonProperty("appointmentAttendeeMail")
	    private String appointmentAttendeeMail;
	    
	    @Expose
	    @JsonProperty("appointmentAttendeeStatus")
	    private String appointmentAttendeeStatus;

		public String getAppointmentAttendeeMail() {
			return appointmentAttendeeMail;
		}

		public void setAppointmentAttendeeMail(String appointmentAttendeeMail) {
			this.appointmentAttendeeMail = appointmentAttendeeMail;
		}

		public String getAppointmentAttendeeStatus() {
			return appointmentAttendeeStatus;
		}

		public void setAppointmentAttendeeStatus(String appointmentAttendeeStatus) {
			this.appointmentAttendeeStatus = appointmentAttendeeStatus;
		}

}
