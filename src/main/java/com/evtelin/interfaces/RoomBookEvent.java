package com.evtelin.interfaces;

/**
 * Events of the free meeting-room list: a room ticked or unticked, and whether the user's own
 * meetings in the period are shown.
 */
public interface RoomBookEvent {
    void onRoomBook(boolean isAdded, Object room);

    void isBookedMeetingRoom(boolean isAdded);
}
