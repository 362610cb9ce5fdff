/*
 * Builds a horizontally paged list of month grids and relays the adapter's callbacks to the public
 * listener. setCheckInAndCheckoutDate must be called first: it fills the months, each with 42
 * CalendarDate cells from getDateList, and sets the adapter. checkInDate and checkOutDate are
 * shared by the cell builder and the adapter callbacks, which replace them when a day is chosen.
 */
package com.evtelin.custom;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.evtelin.adapter.CalanderViewAdapter;
import com.evtelin.interfaces.OnCalenderClick;
import com.evtelin.pojo.CalanderDescriptor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Month calendar paged sideways through CalanderViewAdapter, one month per page from the check-in
 * month for a year. Tapping a day from today on chooses it: the listener gets checkinDate and then
 * onDoneClick with that day as both check-in and check-out. The month arrows are passed on.
 */
public class MyCalenderView extends FrameLayout {

    private static final int MONTHS_SHOWN = 12;

    /**
     * Public and may be null; every relay checks it before calling.
     */
    public OnCalenderClick listener;
    private RecyclerView monthList;
    private Calendar checkInDate;
    private Calendar checkOutDate;

    public MyCalenderView(Context context) {
        super(context);
        initView();
    }

    public MyCalenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        monthList = new RecyclerView(getContext());
        monthList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // The snap helper stops each swipe on one whole month page.
        new PagerSnapHelper().attachToRecyclerView(monthList);
        addView(monthList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Shows the months from the check-in month on, with the check-in day marked.
     */
    public void setCheckInAndCheckoutDate(Calendar checkIn, Calendar checkOut) {
        this.checkInDate = checkIn;
        this.checkOutDate = checkOut;
        ArrayList<CalanderDescriptor> months = new ArrayList<>();
        // Cloned so stepping through the months never changes the caller's check-in Calendar.
        Calendar month = (Calendar) checkIn.clone();
        for (int i = 0; i < MONTHS_SHOWN; i++) {
            CalanderDescriptor descriptor = new CalanderDescriptor();
            descriptor.setCal((Calendar) month.clone());
            // getDateList moves the Calendar it gets, so it receives its own clone.
            descriptor.setDateArray(getDateList((Calendar) month.clone()));
            months.add(descriptor);
            // Setting the 1st before adding a month keeps the steps on whole months: from a
            // check-in on the 31st, adding a month directly would land on a shorter month's last
            // day and shift later pages.
            month.set(Calendar.DAY_OF_MONTH, 1);
            month.add(Calendar.MONTH, 1);
        }
        CalanderViewAdapter adapter = new CalanderViewAdapter(getContext(), months, 1);
        adapter.listener = new OnCalenderClick() {
            @Override
            public void onDoneClick(Calendar checkIn, Calendar checkOut) {
                if (listener != null) {
                    listener.onDoneClick(checkIn, checkOut);
                }
            }

            @Override
            public void onCancelClick() {
                if (listener != null) {
                    listener.onCancelClick();
                }
            }

            @Override
            public void prevMonth(Calendar date) {
                if (listener != null) {
                    listener.prevMonth(date);
                }
            }

            @Override
            public void nextMonth(Calendar date) {
                if (listener != null) {
                    listener.nextMonth(date);
                }
            }

            // Days before today are ignored; a valid day becomes both check-in and check-out, and
            // the listener gets checkinDate followed by onDoneClick with that day twice.
            @Override
            public void checkinDate(Calendar date) {
                if (isBeforeToday(date)) {
                    return;
                }
                checkInDate = date;
                checkOutDate = date;
                if (listener != null) {
                    listener.checkinDate(date);
                    listener.onDoneClick(checkInDate, checkOutDate);
                }
            }

            // Unlike check-in, a check-out day is stored and relayed without any date check.
            @Override
            public void checkOutDate(Calendar date) {
                checkOutDate = date;
                if (listener != null) {
                    listener.checkOutDate(date);
                }
            }
        };
        monthList.setAdapter(adapter);
    }

    /**
     * 42 cells from the Monday on or before the 1st of the month; the check-in day is marked.
     */
    private List<CalendarDate> getDateList(Calendar month) {
        List<CalendarDate> dates = new ArrayList<>();
        month.set(Calendar.DAY_OF_MONTH, 1);
        int dayOfWeek = month.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs from Sunday (1) to Saturday (7); if the 1st is a Wednesday (4) the grid
        // starts 2 days earlier, and if it is a Sunday it starts 6 days earlier, on the Monday
        // before.
        month.add(Calendar.DATE, -(dayOfWeek == Calendar.SUNDAY ? 6 : dayOfWeek - Calendar.MONDAY));
        // 42 cells make six weeks, enough for a month that starts on a Sunday: 6 leading days plus
        // 31 days is 37.
        while (dates.size() < 42) {
            CalendarDate date = new CalendarDate();
            date.setDate(month.getTime());
            // The day match compares year and day of year, so the time of day in either Calendar
            // does not matter.
            if (checkInDate != null && sameDay(month, checkInDate)) {
                date.setIsFirstSelect(0);
            }
            dates.add(date);
            month.add(Calendar.DATE, 1);
        }
        return dates;
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Compares the year first, then the day of year, so any time today counts as not before today.
     */
    private static boolean isBeforeToday(Calendar date) {
        Calendar today = Calendar.getInstance();
        return date.get(Calendar.YEAR) < today.get(Calendar.YEAR)
                || (date.get(Calendar.YEAR) == today.get(Calendar.YEAR) && date.get(Calendar.DAY_OF_YEAR) < today.get(Calendar.DAY_OF_YEAR));
    }
}
