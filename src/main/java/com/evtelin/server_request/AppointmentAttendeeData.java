/*
 * Carries one appointment attendee as an e-mail string and a status string. Jackson reads it from
 * JSON, ignoring unknown keys, and @Expose marks both fields for Gson. It is Serializable, and its
 * two keys are the same as those of AppointmentOrganizerMail.
 */
package com.evtelin.server_request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AppointmentAttendeeData implements Serializable {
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
