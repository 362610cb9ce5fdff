package com.evtelin.pojo;

import java.io.Serializable;

/**
 * Serializable flag set for one hour entry, identified by id and carrying a user status string.
 */
public class HourState implements Serializable {

    String id;
    String userStatus;
    boolean status;
    /**
     * Not set by the constructor, so it stays false until setEnable is called.
     */
    boolean isEnable;
    boolean freeSelected;
    boolean afterSelection;
    boolean reservedPositionBasedStatus;

    /**
     * Argument order is id, userStatus, status, freeSelected, afterSelection,
     * reservedPositionBasedStatus; the boolean parameters are easy to swap silently.
     */
    public HourState( String id, String userStatus,boolean status, boolean freeSelected, boolean afterSelection,boolean reservedPositionBasedStatus ) {
        this.id = id;
        this.userStatus = userStatus;
        this.status = status;
        this.freeSelected =  freeSelected;
        this.afterSelection = afterSelection;
        this.reservedPositionBasedStatus = reservedPositionBasedStatus;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public boolean isFreeSelected() {
        return freeSelected;
    }

    public void setFreeSelected(boolean freeSelected) {
        this.freeSelected = freeSelected;
    }

    public boolean isAfterSelection() {
        return afterSelection;
    }

    public void setAfterSelection(boolean afterSelection) {
        this.afterSelection = afterSelection;
    }

    public boolean isReservedPositionBasedStatus() {
        return reservedPositionBasedStatus;
    }

    public void setReservedPositionBasedStatus(boolean reservedPositionBasedStatus) {
        this.reservedPositionBasedStatus = reservedPositionBasedStatus;
    }

    public String getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(String userStatus) {
        this.userStatus = userStatus;
    }

    public boolean isEnable() {
        return isEnable;
    }

    public void setEnable(boolean enable) {
        isEnable = enable;
    }
}
