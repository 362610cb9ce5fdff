/*
 * An ArrayAdapter that draws one grid cell for each CalendarDate in the list it was given,
 * overriding getItem, getCount and getPosition so its own internal storage is never used. getView
 * resets a recycled cell, then styles it in order: booked ring, grey weekend text, selected blue
 * circle with white text, and finally hides days outside the shown month. Because of that order,
 * selection overrides the weekend colour, and days outside the shown month are hidden even if they
 * are booked or selected.
 */
package com.evtelin.calanderWithscrollableMonths;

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

public class GridAdapter extends ArrayAdapter {

    private LayoutInflater mInflater;
    private List<CalendarDate> dateObjList;
    private Calendar currentDate;

    public GridAdapter(Context context, Calendar currentDate, List<CalendarDate> dateList) {
        // Only the cell layout goes to the superclass, and no data; every count and lookup reads
        // dateObjList.
        super(context, R.layout.single_cell_layout);
        this.currentDate = currentDate;
        // Keeps the caller's list itself, so clearing and refilling it in the fragment changes
        // what this adapter shows.
        this.dateObjList = dateList;
        mInflater = LayoutInflater.from(context);

    }
    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CalendarDate dateObj = dateObjList.get(position);
        Calendar cal = Calendar.getInstance();
        cal.setTime(dateObj.getDate());
        int date = cal.get(Calendar.DAY_OF_MONTH);
        int month = cal.get(Calendar.MONTH) + 1;
        int year = cal.get(Calendar.YEAR);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        // Only the month is compared below; the year and day of currentDate don't affect which
        // cells are hidden.
        int currentMonth = currentDate.get(Calendar.MONTH) + 1;
        int currentYear = currentDate.get(Calendar.YEAR);
        int currentDay = currentDate.get(Calendar.DAY_OF_MONTH);

        // A recycled view is reused, and its leftover styling is cleared next.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.single_cell_layout, parent, false);
        }
        //show the day number of the date
        TextView dateText = (TextView) convertView.findViewById(R.id.calendar_date_id);
        dateText.setText(String.valueOf(date));
        // A recycled cell is put back to the layout's own styling first.
        convertView.setBackgroundResource(0);
        dateText.setBackgroundResource(0);
        dateText.setTextColor(getContext().getResources().getColor(R.color.black));
        dateText.setVisibility(View.VISIBLE);

        //change the color if date is already booked
        if (dateObj.getIsMeetingBooked() != -1) {
            convertView.setBackgroundColor(Color.TRANSPARENT);
            dateText.setBackgroundResource(R.drawable.border_selected_circleview);
            dateText.setTextColor(getContext().getResources().getColor(android.R.color.black));
        }
        //make grey color if its a weekend date
        if (cal.get(Calendar.DAY_OF_WEEK) == 7 || cal.get(Calendar.DAY_OF_WEEK) == 1)
            dateText.setTextColor(Color.GRAY);

        //change the background if date is selected store date
        if (dateObj.getIsFirstSelect() != -1) {
            dateText.setBackgroundResource(R.drawable.small_circle_blue);
            dateText.setTextColor(Color.WHITE);
        }
        //hide the date if it does not belong to the shown month
        if (month != currentMonth)
            dateText.setVisibility(View.INVISIBLE);
        return convertView;
    }

    @Nullable
    @Override
    public Object getItem(int position) {
        // DateFragment's click listener reads the tapped CalendarDate through this.
        return dateObjList.get(position);
    }

    @Override
    public int getCount() {
        return dateObjList.size();
    }

    @Override
    public int getPosition(Object item) {
        return dateObjList.indexOf(item);
    }

}
