/*
 * Gson bean whose fields are all Strings, so ids and times go out as JSON strings. No value is
 * derived or checked here.
 */
package com.evtelin.server_request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the chat history requests (rest/getChatUserMessages, rest/getLastUserMessages,
 * rest/getWebUserMessages): the parties and the "yyyy-MM-dd HH:mm:ss.SSS Z" time window.
 */
public class GetAllMessageRequest {

    /**
     * Gson leaves out any field still null, unless serializeNulls is set, so fields not set for a
     * given request do not appear in the body.
     */
    @Expose
    @SerializedName("toId")
    private String toId;

    @Expose
    @SerializedName("labelId")
    private String labelId;

    /**
     * labelId, labelId1 and labelId2 are three separate keys, and each one is sent only when it is
     * set.
     */
    @Expose
    @SerializedName("labelId1")
    private String labelId1;

    @Expose
    @SerializedName("labelId2")
    private String labelId2;

    /**
     * The time window is sent exactly as set. Nothing here checks the text's format or that
     * dateTimeFrom comes before dateTimeTo.
     */
    @Expose
    @SerializedName("dateTimeFrom")
    private String dateTimeFrom;

    @Expose
    @SerializedName("dateTimeTo")
    private String dateTimeTo;

    @Expose
    @SerializedName("tokenUUID")
    private String tokenUUID;

    /**
     * Fill the body through the setters before it is serialized; nothing is set by the
     * constructor.
     */
    public GetAllMessageRequest() {
    }

    public String getToId() {
        return toId;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    public String getLabelId() {
        return labelId;
    }

    public void setLabelId(String labelId) {
        this.labelId = labelId;
    }

    public String getLabelId1() {
        return labelId1;
    }

    public void setLabelId1(String labelId1) {
        this.labelId1 = labelId1;
    }

    public String getLabelId2() {
        return labelId2;
    }

    public void setLabelId2(String labelId2) {
        this.labelId2 = labelId2;
    }

    public String getDateTimeFrom() {
        return dateTimeFrom;
    }

    public void setDateTimeFrom(String dateTimeFrom) {
        this.dateTimeFrom = dateTimeFrom;
    }

    public String getDateTimeTo() {
        return dateTimeTo;
    }

    public void setDateTimeTo(String dateTimeTo) {
        this.dateTimeTo = dateTimeTo;
    }

    public String getTokenUUID() {
        return tokenUUID;
    }

    public void setTokenUUID(String tokenUUID) {
        this.tokenUUID = tokenUUID;
    }
}
