/*
 * Holds the reply to a room booking: a success string or a failure string, the appointmentEwsId,
 * and the location as one string or as a list. Jackson fills it through the no-argument
 * constructor and skips unknown keys. The two-argument constructor builds a success reply
 * directly.
 */
package com.evtelin.server_request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BookRoomResponse implements Serializable{

	 @Expose
	    @JsonProperty("appointmentLocationString")
	    private String appointmentLocationString;
	    
	    /**
	     * Both result keys are upper case in the JSON and are separate fields, so a reply can
	     * carry either, both or neither; nothing here makes them exclusive.
	     */
	    @Expose
	    @JsonProperty("RESULT_FAILURE")
	    private String RESULT_FAILURE;
	    
	    @Expose
	    @JsonProperty("RESULT_SUCCESS")
	    private String RESULT_SUCCESS;
	    
	    @Expose
	    @JsonProperty("appointmentLocationArray")
	    private ArrayList<String> appointmentLocationArray;
	    
	    @Expose
	    @JsonProperty("appointmentEwsId")
	    private String appointmentEwsId;
	    
	    

		/**
		 * Sets only RESULT_SUCCESS and appointmentEwsId, so the failure text and both location
		 * fields stay null.
		 */
		public BookRoomResponse(String rESULT_SUCCESS, String appointmentEwsId) {
			super();
			RESULT_SUCCESS = rESULT_SUCCESS;
			this.appointmentEwsId = appointmentEwsId;
		}

		public BookRoomResponse() {
		}

		public String getAppointmentEwsId() {
			return appointmentEwsId;
		}

		public void setAppointmentEwsId(String appointmentEwsId) {
			this.appointmentEwsId = appointmentEwsId;
		}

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

		public String getAppointmentLocationString() {
			return appointmentLocationString;
		}

		public void setAppointmentLocationString(String appointmentLocationString) {
			this.appointmentLocationString = appointmentLocationString;
		}

		public ArrayList<String> getAppointmentLocationArray() {
			return appointmentLocationArray;
		}

		public void setAppointmentLocationArray(
				ArrayList<String> appointmentLocationArray) {
			this.appointmentLocationArray = appointmentLocationArray;
		}
}
