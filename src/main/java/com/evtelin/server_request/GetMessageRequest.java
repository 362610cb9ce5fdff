package com.evtelin.server_request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A POJO representing the request which be sent to the server in order to get
 * new messages
 */
public class GetMessageRequest {

    /**
     * Gson-only request; this class carries no Jackson annotations.
     */
    @Expose
    @SerializedName("toId")
    private String toId;
    @Expose
    @SerializedName("tokenUUID")
    private String tokenUUID;

    /**
     * Sets only toId; tokenUUID stays null until set.
     */
    public GetMessageRequest(String id) {
        this.toId = id;
    }

    public GetMessageRequest() {}

    /**
     * Alias of getToId(); both read the same field.
     */
    public String getToUid() {
        return toId;
    }

    /**
     * Alias of setToId(); both write the same field.
     */
    public void setToUid(String toId) {
        this.toId = toId;
    }


    public String getToId() {
        return toId;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    public String getTokenUUID() {
        return tokenUUID;
    }

    public void setTokenUUID(String tokenUUID) {
        this.tokenUUID = tokenUUID;
    }

}
