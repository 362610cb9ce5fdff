package com.evtelin.interfaces;

/**
 * Where the meeting screen was opened from, passed as the Serializable extra "type": the
 * calendar (DEFAULT), a person's card (USER) or a meeting room (ROOM).
 */
public enum NavigationType {
    DEFAULT, USER, ROOM
}
