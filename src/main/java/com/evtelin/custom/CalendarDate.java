/*
 * Holds one day of a month grid as a Date plus int markers that the grid and its adapter read when
 * drawing.
 */
package com.evtelin.custom;

import java.util.Date;

/**
 * One day cell of a month grid. Every int marker is -1 ("off") until set; any other value turns it
 * on.
 */
public class CalendarDate {
    private Date date;
    /**
     * MyCalenderView.getDateList sets this to 0 on the check-in day; 0 counts as on, since only -1
     * means off.
     */
    private int isFirstSelect = -1;
    private int isDaySelect = -1;
    private int isMeetingBooked = -1;
    private int paintStartPosition = -1;
    private int paintEndPosition = -1;
    private int inBetween = -1;

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public int getIsFirstSelect() {
        return isFirstSelect;
    }

    public void setIsFirstSelect(int isFirstSelect) {
        this.isFirstSelect = isFirstSelect;
    }

    public int getIsDaySelect() {
        return isDaySelect;
    }

    public int getIsMeetingBooked() {
        return isMeetingBooked;
    }

    public void setIsMeetingBooked(int isMeetingBooked) {
        this.isMeetingBooked = isMeetingBooked;
    }

    public int getPaintStartPosition() {
        return paintStartPosition;
    }

    public void setPaintStartPosition(int paintStartPosition) {
        this.paintStartPosition = paintStartPosition;
    }

    public int getPaintEndPosition() {
        return paintEndPosition;
    }

    public void setPaintEndPosition(int paintEndPosition) {
        this.paintEndPosition = paintEndPosition;
    }

    public int getInBetween() {
        return inBetween;
    }

    public void setInBetween(int inBetween) {
        this.inBetween = inBetween;
    }
}
