package com.evtelin.pojo;

import android.text.SpannableString;

import com.evtelin.server_request.ReservedRoomResponseData;

import java.io.Serializable;

/**
 * Serializable state of one reservable item: id, reserve and selection flags, two int layout
 * values and the reservation data. A styled meeting text can also be attached after construction.
 */
public class ObjectWithState  implements Serializable {
    String id;
    boolean isReserve;
    /**
     * Not covered by the constructor; it defaults to false until setSelf is called.
     */
    boolean isSelf;
    boolean freeSelected;
    boolean afterSelection;
    /**
     * Serialized together with this object, so it must be Serializable or null for Java
     * serialization to succeed.
     */
    ReservedRoomResponseData reservedRoomResponseData;
    boolean reservedPositionBasedStatus;
    int differenceBetweenItems;
    int positionSet;
    /**
     * Transient, so Java serialization skips it and it comes back null after deserialization;
     * callers must rebuild it.
     */
    transient SpannableString meetingText;

    /**
     * The five leading booleans and two ints are positional; the reservation data comes last,
     * after positionSet.
     */
    public ObjectWithState( String id, boolean isReserve, boolean freeSelected, boolean afterSelection,boolean reservedPositionBasedStatus,int differenceBetweenItems,int positionSet,ReservedRoomResponseData reservedRoomResponseData ) {
        this.id = id;
        this.isReserve = isReserve;
        this.freeSelected =  freeSelected;
        this.afterSelection = afterSelection;
        this.reservedPositionBasedStatus = reservedPositionBasedStatus;
        this.differenceBetweenItems = differenceBetweenItems;
        this.positionSet = positionSet;
        this.reservedRoomResponseData = reservedRoomResponseData;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isReserve() {
        return isReserve;
    }

    public void setReserve(boolean reserve) {
        isReserve = reserve;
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

    public ReservedRoomResponseData getReservedRoomResponseData() {
        return reservedRoomResponseData;
    }

    public void setReservedRoomResponseData(ReservedRoomResponseData reservedRoomResponseData) {
        this.reservedRoomResponseData = reservedRoomResponseData;
    }

    public boolean isReservedPositionBasedStatus() {
        return reservedPositionBasedStatus;
    }

    public void setReservedPositionBasedStatus(boolean reservedPositionBasedStatus) {
        this.reservedPositionBasedStatus = reservedPositionBasedStatus;
    }

    public int getDifferenceBetweenItems() {
        return differenceBetweenItems;
    }

    public void setDifferenceBetweenItems(int differenceBetweenItems) {
        this.differenceBetweenItems = differenceBetweenItems;
    }

    public int getPositionSet() {
        return positionSet;
    }

    public void setPositionSet(int positionSet) {
        this.positionSet = positionSet;
    }

    public SpannableString getMeetingText() {
        return meetingText;
    }

    public void setMeetingText(SpannableString meetingText) {
        this.meetingText = meetingText;
    }

    public boolean isSelf() {
        return isSelf;
    }

    public void setSelf(boolean self) {
        isSelf = self;
    }
}
