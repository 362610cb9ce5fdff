package com.evtelin.pojo;

import java.io.Serializable;

/**
 * Serializable holder for a time range, two text lines, a reservation id and a visibility flag.
 */
public class YotaData implements Serializable {
    private String timerange;
    private String text1;
    private String text2;
    private String reservedId;
    private boolean isRelativeVisible;

    /**
     * Every string starts empty rather than null, so getters on a default instance never return
     * null.
     */
    public YotaData() {
        timerange = "";
        text1 = "";
        text2 = "";
        reservedId = "";
        isRelativeVisible = false;
    }

    /**
     * Values are stored as given, including null, unlike the no-argument constructor.
     */
    public YotaData( String timerange, String text1, String text2, String reservedId, boolean isRelativeVisible) {
        this.timerange = timerange;
        this.text1 = text1;
        this.text2 = text2;
        this.reservedId = reservedId;
        this.isRelativeVisible = isRelativeVisible;
    }

    public String getTimerange() {
        return timerange;
    }

    public void setTimerange(String timerange) {
        this.timerange = timerange;
    }

    public String getText1() {
        return text1;
    }

    public void setText1(String text1) {
        this.text1 = text1;
    }

    public String getText2() {
        return text2;
    }

    public void setText2(String text2) {
        this.text2 = text2;
    }

    public boolean isRelativeVisible() {
        return isRelativeVisible;
    }

    public void setRelativeVisible(boolean relativeVisible) {
        isRelativeVisible = relativeVisible;
    }

    public String getReservedId() {
        return reservedId;
    }

    public void setReservedId(String reservedId) {
        this.reservedId = reservedId;
    }
}
