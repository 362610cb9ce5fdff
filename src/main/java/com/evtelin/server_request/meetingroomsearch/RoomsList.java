/*
 * Gson mapping for one room in a search reply, plus a selection flag kept on the client side.
 */
package com.evtelin.server_request.meetingroomsearch;

import com.google.gson.annotations.SerializedName;

public class RoomsList {

    @SerializedName("roomId")
    private Long mRoomId;

    /**
     * The server key "roomLocation" fills the field read through getRoomName.
     */
    @SerializedName("roomLocation")
    private String mRoomName;

    /**
     * Having no annotation, Gson still reads and writes this under its own field name.
     */
    private boolean isSelected;

    public Long getRoomId() {
        return mRoomId;
    }

    public void setRoomId(Long mRoomId) {
        this.mRoomId = mRoomId;
    }

    public String getRoomName() {
        return mRoomName;
    }

    public void setRoomName(String mRoomName) {
        this.mRoomName = mRoomName;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
