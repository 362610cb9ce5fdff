/*
 * Top-level Gson mapping of a meeting room search reply. It carries the appointments and the rooms
 * lists and a result marker read from the upper-case key "RESULT_SUCCESS". Any key absent from the
 * JSON leaves its field null.
 */
package com.evtelin.server_request.meetingroomsearch;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MeetingRoomResponse {

    @SerializedName("appointmentsList")
    private List<AppointmentsList> mAppointmentsList;
    @SerializedName("roomsList")
    private List<RoomsList> mRoomsList;
    /**
     * The key is matched by exact text, so a reply spelled in a different case is not picked up.
     */
    @SerializedName("RESULT_SUCCESS")
    private String mRESULTSUCCESS;

    public List<AppointmentsList> getAppointmentsList() {
        return mAppointmentsList;
    }

    public void setAppointmentsList(List<AppointmentsList> mAppointmentsList) {
        this.mAppointmentsList = mAppointmentsList;
    }

    public List<RoomsList> getroomsList() {
        return mRoomsList;
    }

    public void setroomsList(List<RoomsList> roomsList) {
        this.mRoomsList = roomsList;
    }

    public String getRESULTSUCCESS() {
        return mRESULTSUCCESS;
    }

    public void setRESULTSUCCESS(String rESULTSUCCESS) {
        this.mRESULTSUCCESS = rESULTSUCCESS;
    }

}
