package com.evtelin.callbacks;

import com.evtelin.pojo.YotaData;
import com.evtelin.server_request.RoomDictionaryData;

/**
 * Told when a slot of a room in the booking grid is tapped that is neither free nor the user's own.
 */
public interface OnBookRoomListener {
    void onRoomBook(YotaData slot, RoomDictionaryData room);
}
