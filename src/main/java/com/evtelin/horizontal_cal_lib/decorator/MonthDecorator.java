package com.evtelin.horizontal_cal_lib.decorator;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Decorate the calendar Months
 */

public interface MonthDecorator {

    /**
     * Decorates the monthly calendar
     */
    void decorate(TextView monthTextView, ImageView leftArrow, ImageView rightArrow);
}
