package com.evtelin.horizontal_cal_lib.listener;

import java.util.Date;

/**
 * Told the day tapped in the week strip.
 */
public interface OnDatePickedListener {
    void OnDatePicked(Date date);
}
