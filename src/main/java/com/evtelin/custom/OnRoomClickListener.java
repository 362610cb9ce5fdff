package com.evtelin.custom;

import com.evtelin.server_request.RoomDictionaryData;

/**
 * Told when a meeting room on the map is tapped.
 */
public interface OnRoomClickListener {
    void onRoomClick(RoomDictionaryData room);
}
