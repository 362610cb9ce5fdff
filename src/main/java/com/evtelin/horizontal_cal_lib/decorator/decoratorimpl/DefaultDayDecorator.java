/*
 * Styles one day cell from shared state: booked days come from the static
 * HorizontalCalendarView.bookedDays, and the chosen date comes from the NewMeetingInfo singleton.
 * decorate applies its looks in order (booked ring, then weekend gray, then the chosen-date solid
 * circle), so later steps win. decorateInvalidate clears every day except lastDate, and gives
 * lastDate a solid circle only while CalendarUtils.isBgShown is true. Both finish by applying the
 * configured text size and typeface.
 */
package com.evtelin.horizontal_cal_lib.decorator.decoratorimpl;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.evtelin.R;
import com.evtelin.activity.NewMeetingInfo;
import com.evtelin.horizontal_cal_lib.HorizontalCalendarView;
import com.evtelin.horizontal_cal_lib.decorator.DayDecorator;
import com.evtelin.horizontal_cal_lib.utils.CalendarUtils;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;

/**
 * Decorate the calendar days
 */

public class DefaultDayDecorator implements DayDecorator {

    private final int selectedDateColor;
    /**
     * Tint for the solid circle behind the date chosen in NewMeetingInfo.
     */
    private final int todayDateColor;
    private final int selectedDateTextColor;
    private Typeface weekTypeFace;
    private int whiteColor;
    private int todayDateTextColor;
    private int textColor;
    /**
     * Size in pixels; -1 keeps each view's current size.
     */
    private float textSize;
    boolean selected;
    private Context context;

    public DefaultDayDecorator(Context context, @ColorInt int selectedDateColor,
                               @ColorInt int selectedDateTextColor, @ColorInt int todayDateColor,
                               @ColorInt int todayDateTextColor, @ColorInt int textColor,
                               float textSize, Typeface weekTypeFace) {

        this.context = context;
        this.selectedDateColor = selectedDateColor;
        this.selectedDateTextColor = selectedDateTextColor;
        this.todayDateColor = todayDateColor;
        this.todayDateTextColor = todayDateTextColor;
        whiteColor = context.getResources().getColor(R.color.white);
        this.textColor = textColor;
        this.textSize = textSize;
        this.weekTypeFace = weekTypeFace;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void decorate(View rootView, TextView dayNumberText, TextView weekDayText,
                         DateTime curDate, DateTime firstDate, DateTime lastDate, boolean isBookedDay) {


        // Drawables are fetched on every call; SRC_ATOP tinting recolors only their painted
        // pixels, so the ring and disc keep their shapes.
        Drawable circle = ContextCompat.getDrawable(context, R.drawable.holo_circle);
        Drawable drawableFutdate = ContextCompat.getDrawable(context, R.drawable.solid_circle);

        circle.setColorFilter(selectedDateColor, PorterDuff.Mode.SRC_ATOP);
        drawableFutdate.setColorFilter(todayDateColor, PorterDuff.Mode.SRC_ATOP);

        // Days match as yyyy-MM-dd strings from LocalDate.toString, so bookedDays entries must use
        // that exact form, and time of day is ignored.
        if(HorizontalCalendarView.bookedDays.contains(curDate.toLocalDate().toString())) {
            // A booked weekend keeps the ring, but both of its texts turn gray, replacing the
            // textColor set just before.
            dayNumberText.setTextColor(textColor);
            // Weekends are detected by day-of-week number, independent of the default locale.
            if(curDate.getDayOfWeek() == DateTimeConstants.SATURDAY || curDate.getDayOfWeek() == DateTimeConstants.SUNDAY){
                dayNumberText.setTextColor(Color.GRAY);
                weekDayText.setTextColor(Color.GRAY);
            }
            dayNumberText.setBackground(circle);
        } else {
            // An unbooked weekend loses any background and turns gray; an unbooked weekday is not
            // restyled here.
            if(curDate.getDayOfWeek() == DateTimeConstants.SATURDAY || curDate.getDayOfWeek() == DateTimeConstants.SUNDAY) {
                dayNumberText.setBackground(null);
                dayNumberText.setTextColor(Color.GRAY);
                weekDayText.setTextColor(Color.GRAY);
            }
        }

        // This runs last, so the chosen date's circle and text color replace any ring or gray
        // number set above. Once an instance exists, its selectedDateForCalAct must be non-null.
        if(NewMeetingInfo.getInstance() != null &&
           NewMeetingInfo.getInstance().selectedDateForCalAct.toLocalDate().toString()
                .equalsIgnoreCase(curDate.toLocalDate().toString())) {
            dayNumberText.setBackground(drawableFutdate);
            dayNumberText.setTextColor(selectedDateTextColor);

        }
        // getTextSize returns pixels, so -1 reapplies the current size unchanged; a value of 42f
        // sets 42 px whatever the screen density.
        dayNumberText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                this.textSize != -1 ? this.textSize : dayNumberText.getTextSize());
        dayNumberText.setTypeface(this.weekTypeFace);
        weekDayText.setTypeface(this.weekTypeFace);
    }

    @Override
    public void decorateInvalidate(View rootView, TextView dayNumberText, TextView weekDayText,
                                   DateTime curDate, DateTime firstDate, DateTime lastDate, boolean isBookedDay) {
        // Only calendar days are compared, so a lastDate late in the day still matches a curDate
        // at midnight.
        if (curDate.toLocalDate().equals(lastDate.toLocalDate())) {
            // While the flag is false, the last day keeps its previous background and color.
            if (CalendarUtils.isBgShown) {
                Drawable drawableFutdate = ContextCompat.getDrawable(context, R.drawable.solid_circle);
                dayNumberText.setBackground(drawableFutdate);
                dayNumberText.setTextColor(context.getResources().getColor(R.color.white));
            }
        } else {
            // Every other day is shown as unavailable, with no circle.
            dayNumberText.setBackground(null);
            dayNumberText.setTextColor(context.getResources().getColor(R.color.invalidate_day));
        }
        dayNumberText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                this.textSize != -1 ? this.textSize : dayNumberText.getTextSize());
        dayNumberText.setTypeface(this.weekTypeFace);
        weekDayText.setTypeface(this.weekTypeFace);
    }

}
