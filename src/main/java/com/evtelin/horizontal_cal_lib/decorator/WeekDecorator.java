package com.evtelin.horizontal_cal_lib.decorator;

import android.widget.ImageView;

/**
 * Decorate the Week calendar
 */

public interface WeekDecorator {

    /**
     * Decorates the Week text view
     */
    void decorate(ImageView leftPageImgArrow, ImageView rightPageImgArrow);
}
