/*
 * Carries a room cancellation as three strings, appointmentEwsId, wifiSSID and tokenUUID, which
 * Gson writes under the keys given in @SerializedName. appointmentEwsId is the same key that
 * BookRoomResponse reads. Unset fields stay null, and Gson omits null fields by default.
 */
package com.evtelin.server_request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CancelRoomRequest {
	 	@Expose
	    @SerializedName("appointmentEwsId")
	    private String appointmentEwsId;
	    
	    @Expose
	    @SerializedName("wifiSSID")
	    private String wifiSSID;
	    
	    @Expose
	    @SerializedName("tokenUUID")
	    private String tokenUUID;

		public String getAppointmentEwsId() {
			return appointmentEwsId;
		}

		public void setAppointmentEwsId(String appointmentEwsId) {
			this.appointmentEwsId = appointmentEwsId;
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

}
