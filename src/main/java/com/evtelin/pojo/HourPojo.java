package com.evtelin.pojo;

/**
 * Holds a time interval value together with its position index.
 */
public class HourPojo {
    int timeInterval;
    int position;

    public HourPojo(int timeInterval, int position) {
        this.timeInterval = timeInterval;
        this.position = position;
    }

    public int getTimeInterval() {
        return timeInterval;
    }

    public void setTimeInterval(int timeInterval) {
        this.timeInterval = timeInterval;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
