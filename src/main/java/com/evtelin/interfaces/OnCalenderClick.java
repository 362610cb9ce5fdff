package com.evtelin.interfaces;

import java.util.Calendar;

/**
 * Events of the month calendar: the chosen days, the month arrows and the done/cancel actions.
 */
public interface OnCalenderClick {
    void onDoneClick(Calendar checkInDate, Calendar checkOutDate);

    void onCancelClick();

    void prevMonth(Calendar date);

    void nextMonth(Calendar date);

    void checkinDate(Calendar date);

    void checkOutDate(Calendar date);
}
