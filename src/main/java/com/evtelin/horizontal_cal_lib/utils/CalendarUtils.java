package com.evtelin.horizontal_cal_lib.utils;

import org.joda.time.DateTime;

/**
 * State shared by the week strip and the meeting screens.
 */
public class CalendarUtils {
    /**
     * The day chosen in the week strip. The strip sets it when it is created (if still null), on
     * setSelectedDate and on a day tap; the meeting screen clears it when it closes.
     */
    public static DateTime selectedDateTime;
    /**
     * Whether a past selected day keeps its filled circle in the strip.
     */
    public static boolean isBgShown = true;
}
