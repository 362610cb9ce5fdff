/*
 * Holds a selected date and two positions; -1 means none.
 */
package com.evtelin.adapter;

import java.util.Date;

class PointingDate {
    int recyclerViewPosition = -1;
    int gridViewPosition = -1;
    Date selectedDate = null;
}
