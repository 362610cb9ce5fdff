/*
 * Holds the server reply for a user's message list. Jackson fills it through the @JsonProperty
 * keys, Gson through the @Expose fields, and code can build it through the constructors. Besides
 * the list it carries a chat-permission flag, a delivered count and separate success and failure
 * strings. The code sets each of these on its own, so a reader checks whichever string the sender
 * filled.
 */
package com.evtelin.server_request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * With ignoreUnknown, Jackson skips JSON keys that match no field instead of failing, so extra
 * keys from the server do not break parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserMessagesResponse implements Serializable {
    @Expose
    @JsonProperty("RESULT_SUCCESS")
    private String RESULT_SUCCESS;
    @Expose
    @JsonProperty("userMessages")
    private ArrayList<UserMessagesData> userMessages;
    @Expose
    @JsonProperty("isChatAllowed")
    private boolean isChatAllowed;
        @Expose
    @JsonProperty("deliveredMessagesCount")
    private int deliveredMessagesCount;
    @Expose
    @JsonProperty("RESULT_FAILURE")
    private String RESULT_FAILURE;


/**
 * The parameters put RESULT_FAILURE before deliveredMessagesCount, which differs from the field
 * order, so positional callers must follow this signature and not the field list.
 */
public UserMessagesResponse(String RESULT_SUCCESS, ArrayList<UserMessagesData> userMessages, boolean isChatAllowed, String RESULT_FAILURE,int deliveredMessagesCount) {
    this.RESULT_SUCCESS = RESULT_SUCCESS;
    this.userMessages = userMessages;
    this.isChatAllowed = isChatAllowed;
    this.RESULT_FAILURE = RESULT_FAILURE;
    this.deliveredMessagesCount=deliveredMessagesCount;
}

    /**
     * Only the success string is set here, so the list stays null, isChatAllowed stays false and
     * the delivered count stays 0.
     */
    public UserMessagesResponse(String RESULT_SUCCESS) {
        this.RESULT_SUCCESS = RESULT_SUCCESS;
    }

    /**
     * Jackson creates the object through this no-argument constructor before it assigns the keyed
     * fields.
     */
    public UserMessagesResponse() {
    }

    public String getRESULT_SUCCESS() {
        return RESULT_SUCCESS;
    }

    public void setRESULT_SUCCESS(String RESULT_SUCCESS) {
        this.RESULT_SUCCESS = RESULT_SUCCESS;
    }

    public String getRESULT_FAILURE() {
        return RESULT_FAILURE;
    }

    public void setRESULT_FAILURE(String RESULT_FAILURE) {
        this.RESULT_FAILURE = RESULT_FAILURE;
    }

    public ArrayList<UserMessagesData> getUserMessages() {
        return userMessages;
    }

    public void setUserMessages(ArrayList<UserMessagesData> userMessages) {
        this.userMessages = userMessages;
    }

    public boolean isChatAllowed() {
        return isChatAllowed;
    }

    public void setChatAllowed(boolean chatAllowed) {
        isChatAllowed = chatAllowed;
    }

    public int getDeliveredMessagesCount() {
        return deliveredMessagesCount;
    }

    public void setDeliveredMessagesCount(int deliveredMessagesCount) {
        this.deliveredMessagesCount = deliveredMessagesCount;
    }
}
