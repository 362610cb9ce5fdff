/*
 * Gson bean with no logic. The three ids and the priority are ints and the rest are Strings, so
 * the body mixes JSON numbers and strings.
 */
package com.evtelin.server_request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of rest/addNewUserMessage. Jackson (CommunicationLink) writes the getters' names, which
 * are the same as the Gson names here.
 */
public class SendMessageRequest {

    /**
     * fromId, toId and priority are primitives, so each goes out as a JSON number. Any of them
     * left unset is sent as 0.
     */
    @Expose
    @SerializedName("fromId")
    private int fromId;

    @Expose
    @SerializedName("toId")
    private int toId;

    @Expose
    @SerializedName("priority")
    private int priority;

    /**
     * subject and text are sent as given, with no length or emptiness check here. A null one is
     * omitted by Gson's default settings.
     */
    @Expose
    @SerializedName("subject")
    private String subject;

    @Expose
    @SerializedName("text")
    private String text;

    @Expose
    @SerializedName("tokenUUID")
    private String tokenUUID;

    /**
     * The SSID string travels unchanged; this class does not read the network itself.
     */
    @Expose
    @SerializedName("wifiSSID")
    private String wifiSSID;

    public SendMessageRequest() {
    }

    public int getFromId() {
        return fromId;
    }

    public void setFromId(int fromId) {
        this.fromId = fromId;
    }

    public int getToId() {
        return toId;
    }

    public void setToId(int toId) {
        this.toId = toId;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTokenUUID() {
        return tokenUUID;
    }

    public void setTokenUUID(String tokenUUID) {
        this.tokenUUID = tokenUUID;
    }

    public String getWifiSSID() {
        return wifiSSID;
    }

    public void setWifiSSID(String wifiSSID) {
        this.wifiSSID = wifiSSID;
    }
}
