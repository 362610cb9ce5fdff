/*
 * Declares two callbacks that style one day cell's number and weekday views, given that day, the
 * range bounds and a booked flag.
 */
package com.evtelin.horizontal_cal_lib.decorator;

import android.view.View;
import android.widget.TextView;

import org.joda.time.DateTime;

/**
 * Decorate the calendar days
 */

public interface DayDecorator {


    void decorate(View rootView, TextView dayNumberText, TextView weekDayText, DateTime curDate, DateTime firstDate, DateTime lastDate, boolean isBookedDay);

    void decorateInvalidate(View rootView, TextView dayNumberText, TextView weekDayText, DateTime curDate, DateTime firstDate, DateTime lastDate, boolean isBookedDay);
}
