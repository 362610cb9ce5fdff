/*
 * Draws one month's day cells for a GridView from a list of CalendarDate objects, each carrying
 * selection and paint flags. getView compares every cell's date with currentDate, the Calendar for
 * the month being shown, and with the present moment. Past days of the shown month are dimmed,
 * days whose month differs are hidden, and the remaining days are styled by their flags. The list
 * is served through getCount, getItem and getPosition rather than through the ArrayAdapter base,
 * so all item access goes through dateObjList.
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

public class GridAdapter extends ArrayAdapter {
    private static final String TAG = "GridAdapter";
    private List<CalendarDate> dateObjList;
    private LayoutInflater mInflater;
    /**
     * The month this grid shows. Its day of month is also compared in getView, and a cell matching
     * that day is never dimmed.
     */
    private Calendar currentDate;

    public GridAdapter(Context context, Calendar cal, List<CalendarDate> dateList) {
        // No items are handed to the base class; the overrides below supply the count and the
        // items from dateObjList.
        super(context, R.layout.single_cell_layout);
        this.currentDate = cal;
        this.dateObjList = dateList;
        mInflater = LayoutInflater.from(context);//inflate the layout
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CalendarDate calendarDate = dateObjList.get(position);//getting the date object

        Calendar obtainedDate = Calendar.getInstance();

        obtainedDate.setTime(calendarDate.getDate());

        int date = obtainedDate.get(Calendar.DAY_OF_MONTH);
        // Calendar months start at 0, so both sides add 1 and compare values from 1 to 12.
        int month = obtainedDate.get(Calendar.MONTH) + 1;
        int year = obtainedDate.get(Calendar.YEAR);

        int getDate = obtainedDate.get(Calendar.DATE);


        int currentMonth = currentDate.get(Calendar.MONTH) + 1;
        int currentYear = currentDate.get(Calendar.YEAR);
        int currentDay = currentDate.get(Calendar.DATE);



        View view = convertView;

        // A recycled cell still carries the previous cell's look. For that reason visibility and
        // the cell background are reset below, and every branch sets alpha, text background and
        // text colour again.
        if (convertView == null) {
            view = mInflater.inflate(R.layout.single_cell_layout, parent, false);//inflating a layout for gridview items
        }

        TextView dateTextView = (TextView) view.findViewById(R.id.calendar_date_id);
        dateTextView.setText(String.valueOf(date));
        dateTextView.setVisibility(View.VISIBLE);
        view.setBackgroundColor(Color.TRANSPARENT);


        // A day not after now, other than currentDate's own day, is treated as past: it is dimmed
        // to 0.4 alpha, and it is hidden when its month differs from the shown month.
        if (!obtainedDate.after(Calendar.getInstance())
                && (month != currentMonth || year != currentYear || currentDay != getDate)) {
            dateTextView.setAlpha(0.4f);
            dateTextView.setBackgroundResource(R.drawable.calander_default_bg);
            dateTextView.setTextColor(getContext().getResources().getColor(R.color.black));

            if (month != currentMonth) {
                dateTextView.setVisibility(View.INVISIBLE);
            }

        } else if (month == currentMonth && year == currentYear) {
            dateTextView.setAlpha(1f);
            // Calendar.MONTH is zero-based, so adding 1 lets the test below check that the shown
            // month is the real current month; the year is not part of that test.
            int monthCircleStyle = Calendar.getInstance().get(Calendar.MONTH);

            // currentDate's own day gets the accent text colour while unselected and the filled
            // circle once either select flag is set.
            if (getDate == currentDay && (currentMonth == (monthCircleStyle + 1))) {

                if (calendarDate.getIsFirstSelect() == -1 && calendarDate.getIsDaySelect() == -1) {
                    dateTextView.setBackgroundResource(R.drawable.calander_default_bg);
                    dateTextView.setTextColor(Color.parseColor("#CB0B6B"));
                } else {
                    dateTextView.setBackgroundResource(R.drawable.calendar_selected_circleview);
                    dateTextView.setTextColor(Color.WHITE);
                }

            } else {

                // The flags are tested in this order, so a start flag wins over end and end wins
                // over in-between. The select flags are looked at only when all three range flags
                // are -1. A date tapped in CalanderViewAdapter has range flags -1 and
                // isFirstSelect 0, so it reaches the final else and is drawn as a white-on-circle
                // selection.
                if (calendarDate.getPaintStartPosition() != -1) {
                    //setting the start of paint in the range
                    view.setBackgroundResource(R.drawable.ic_cal_select_start);
                    dateTextView.setBackgroundResource(R.drawable.calendar_selected_circleview);
                    dateTextView.setTextColor(getContext().getResources().getColor(R.color.black));
                } else if (calendarDate.getPaintEndPosition() != -1) {
                    //setting the end of paint in the range
                    view.setBackgroundResource(R.drawable.ic_cal_select_end);
                    dateTextView.setBackgroundResource(R.drawable.calendar_selected_circleview);
                    dateTextView.setTextColor(getContext().getResources().getColor(R.color.black));
                } else if (calendarDate.getInBetween() != -1) {
                    dateTextView.setBackgroundColor(Color.parseColor("#FF9E1B"));
                    dateTextView.setTextColor(getContext().getResources().getColor(R.color.black));
                } else if (calendarDate.getIsFirstSelect() == -1 && calendarDate.getIsDaySelect() == -1) {

                    // A booked meeting on an unselected day shows as a ring instead of the plain
                    // background.
                    if (calendarDate.getIsMeetingBooked() != -1) {
                        view.setBackgroundColor(Color.TRANSPARENT);
                        dateTextView.setBackgroundResource(R.drawable.border_selected_circleview);
                        dateTextView.setTextColor(getContext().getResources().getColor(R.color.black));
                    } else {
                        view.setBackgroundColor(Color.TRANSPARENT);
                        dateTextView.setBackgroundResource(R.drawable.calander_default_bg);
                        dateTextView.setTextColor(getContext().getResources().getColor(R.color.black));

                    }
                } else {
                    dateTextView.setBackgroundResource(R.drawable.calendar_selected_circleview);
                    dateTextView.setTextColor(getContext().getResources().getColor(R.color.white));
                }
            }
        } else {
            dateTextView.setAlpha(0.4f);
            dateTextView.setBackgroundColor(Color.TRANSPARENT);
            dateTextView.setVisibility(View.INVISIBLE);
            dateTextView.setTextColor(getContext().getResources().getColor(R.color.black));
        }
        return view;
    }

    //return the size of the date list
    public int getCount() {
        return dateObjList.size();
    }

    //return the date object
    @Nullable
    public Object getItem(int position) {
        return dateObjList.get(position);
    }

    //returns the position of date
    public int getPosition(Object item) {
        // indexOf relies on CalendarDate equality and returns -1 for an item not in the list.
        return dateObjList.indexOf(item);
    }
}
