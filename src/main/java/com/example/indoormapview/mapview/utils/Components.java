/*
 * Lists the kinds of component: object, chair, user, meeting room and current user.
 */
package com.example.indoormapview.mapview.utils;

public enum Components {
    OBJECT,
    CHAIR,
    USER,
    MEETING_ROOM,
    CURRENT_USER;
}
