package com.evtelin.pojo;

/**
 * Pairs a time slot label with whether that slot is occupied.
 */
public class TimerData {
    String timerSlot;
    boolean occupiedStatus;

    public TimerData(String timerSlot, boolean occupiedStatus) {
        this.timerSlot = timerSlot;
        this.occupiedStatus = occupiedStatus;
    }

    public String getTimerSlot() {
        return timerSlot;
    }

    public void setTimerSlot(String timerSlot) {
        this.timerSlot = timerSlot;
    }

    public boolean isOccupiedStatus() {
        return occupiedStatus;
    }

    public void setOccupiedStatus(boolean occupiedStatus) {
        this.occupiedStatus = occupiedStatus;
    }
}
