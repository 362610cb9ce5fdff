package com.evtelin.interfaces;

import java.util.Calendar;

/**
 * Told after the scrollable month calendar was swiped: the selected page and the month now shown.
 */
public interface MonthChangeEvent {
    void onMonthChange(int pagePosition, Calendar shownMonth);
}
