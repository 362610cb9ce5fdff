/*
 * Holds the data of one calendar month: its list of dates, display name and backing Calendar.
 */
package com.evtelin.pojo;

import com.evtelin.custom.CalendarDate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalanderDescriptor {
    private ArrayList<CalendarDate> dateArray;
    private String monthName;
    private Calendar cal;

    public ArrayList<CalendarDate> getDateArray() {
        return dateArray;
    }

    /**
     * Casts to ArrayList: passing any other List implementation throws ClassCastException, while
     * null is stored as is.
     */
    public void setDateArray(List<CalendarDate> dateArray) {
        this.dateArray = (ArrayList<CalendarDate>) dateArray;
    }

    public String getMonthName() {
        return monthName;
    }

    public void setMonthName(String monthName) {
        this.monthName = monthName;
    }

    public Calendar getCal() {
        return cal;
    }

    public void setCal(Calendar cal) {
        this.cal = cal;
    }
}
