/*
 * Fills a month grid of day cells for meeting booking, with one cell per CalendarDate in the list
 * passed in. The base ArrayAdapter is given no items, so getCount, getItem and getPosition are
 * overridden to read the same list that getView styles. getView decides each cell's look by
 * layered checks: booked weekday, then today, then weekend, then outside the shown month. A later
 * check overrides what an earlier one set.
 */
package com.evtelin.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evtelin.R;
import com.evtelin.custom.CalendarDate;

import java.util.Calendar;
import java.util.List;

public class GridAdapterMeeting extends ArrayAdapter {

    private static final String TAG = GridAdapterMeeting.class.getSimpleName();
    private List<CalendarDate> dateObjList;
    private LayoutInflater mInflater;
    /**
     * Only the month and year of this calendar are read; they pick which month is shown and so
     * which cells are hidden.
     */
    private Calendar currentDate;

    public GridAdapterMeeting(Context context, Calendar calendarDate ,List<CalendarDate> list) {
        super(context, R.layout.single_cell_layout);
        this.currentDate = calendarDate;
        this.dateObjList = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    @NonNull
    public View getView(int position, View view, ViewGroup parent) {
        CalendarDate calendarDate = dateObjList.get(position);
        Calendar cal = Calendar.getInstance();
        cal.setTime(calendarDate.getDate());
        int DAY_OF_MONTH = cal.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH counts from zero, so one is added on both sides to compare months as 1 to
        // 12.
        int MONTH = cal.get(Calendar.MONTH) + 1;
        int YEAR = cal.get(Calendar.YEAR);
        int DAY_OF_MONTH_CURRENT = cal.get(Calendar.DAY_OF_MONTH);
        int MONTH_CURRENT = currentDate.get(Calendar.MONTH) + 1;
        int YEAR_CURRENT = currentDate.get(Calendar.YEAR);
        int DAY_OF_MONTH_PARENT = currentDate.get(Calendar.DAY_OF_MONTH);

        if (view == null) {
            view = mInflater.inflate(R.layout.single_cell_layout, parent,false);
        }
        TextView dateTextview = (TextView) view.findViewById(R.id.calendar_date_id);
        // A recycled cell is put back to the layout's own styling first.
        view.setBackgroundResource(0);
        dateTextview.setBackgroundResource(0);
        dateTextview.setTextColor(getContext().getResources().getColor(R.color.black));
        dateTextview.setVisibility(View.VISIBLE);
        dateTextview.setText(String.valueOf(DAY_OF_MONTH));
        // Any value other than -1 marks a booked day, and Saturday and Sunday never get the booked
        // circle.
        if(calendarDate.getIsMeetingBooked()!=-1 &&  (cal.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) && (cal.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY) ) {
            view.setBackgroundColor(Color.TRANSPARENT);
            dateTextview.setBackgroundResource(R.drawable.border_selected_circleview);
            dateTextview.setTextColor(getContext().getResources().getColor(R.color.black));
        }
        Calendar today = Calendar.getInstance();

        // The cell's day number is matched against today together with the shown month and year,
        // so a day of an adjacent month with the same number also gets the blue circle, but the
        // month check below then hides it.
        if(DAY_OF_MONTH == today.get(Calendar.DAY_OF_MONTH) && MONTH_CURRENT == today.get(Calendar.MONTH) + 1 && YEAR_CURRENT == today.get(Calendar.YEAR))
        {
            dateTextview.setBackgroundResource(R.drawable.small_circle_blue);
            dateTextview.setTextColor(Color.WHITE);
        }

        if ((cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) || (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)) {
            dateTextview.setTextColor(Color.GRAY);
        }
        // Days of adjacent months keep their grid slot but are made invisible; e.g. with March
        // shown, a 28 February cell gives MONTH 2 against MONTH_CURRENT 3.
        if (MONTH != MONTH_CURRENT) {
            dateTextview.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    /**
     * The count comes straight from dateObjList, so changes to that list show only after the
     * adapter is told to redraw.
     */
    @Override
    public int getCount() {
        return dateObjList.size();
    }

    @Nullable
    @Override
    public Object getItem(int position) {
        return dateObjList.get(position);
    }

    @Override
    public int getPosition(Object item) {
        return dateObjList.indexOf(item);
    }
}
