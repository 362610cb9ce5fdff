/*
 * Callbacks DateFragment fires when a day is tapped: onDateSelect only when Utility.isDateBefore
 * accepts the date, and onSlelectedDate on every tap.
 */
package com.evtelin.calanderWithscrollableMonths;

import java.util.Date;

public interface SelectDate {
    void onDateSelect(Date date);
    void onSlelectedDate(Date date);
}
