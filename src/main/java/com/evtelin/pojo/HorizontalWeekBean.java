/*
 * Pairs a weekday label with an int value for one entry of a horizontal week list.
 */
package com.evtelin.pojo;

public class HorizontalWeekBean {
    String weekDay;
    int currentDateAndSchedule;

    public HorizontalWeekBean() {}

    public HorizontalWeekBean(String weekDay, int currentDateAndSchedule) {
        this.weekDay = weekDay;
        this.currentDateAndSchedule = currentDateAndSchedule;
    }

    public String getWeekDay() {
        return weekDay;
    }

    public void setWeekDay(String weekDay) {
        this.weekDay = weekDay;
    }

    public int getCurrentDateAndSchedule() {
        return currentDateAndSchedule;
    }

    public void setCurrentDateAndSchedule(int currentDateAndSchedule) {
        this.currentDateAndSchedule = currentDateAndSchedule;
    }
}
