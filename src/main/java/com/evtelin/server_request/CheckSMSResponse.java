/*
 * Bean for one JSON object that both Jackson and Gson can map. Jackson reads it through
 * @JsonProperty, and ignoreUnknown lets keys the class has no field for pass without an error.
 * Gson has no @SerializedName here, so it uses the Java field names. These equal every
 * @JsonProperty key, so both libraries read and write the same keys. Being Serializable, it can be
 * put into a Bundle or Intent as a whole.
 */
package com.evtelin.server_request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * The signed-in user, as answered by rest/checkSMSUserCode. The whole object is stored as JSON
 * under "user_data" and read back wherever the user's id, uid (the Basic credentials), category
 * or contact details are needed.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CheckSMSResponse implements Serializable {

    /**
     * Both result fields keep the server's text exactly as sent; nothing in this class interprets
     * them.
     */
    @JsonProperty("RESULT_SUCCESS")
    @Expose
    private String RESULT_SUCCESS;

    @JsonProperty("RESULT_FAILURE")
    @Expose
    private String RESULT_FAILURE;

    /**
     * The label id, a decimal number sent as text.
     */
    @JsonProperty("id")
    @Expose
    private String id;

    @JsonProperty("uid")
    @Expose
    private String uid;

    /**
     * "1" may use any connection; every other category needs Wi-Fi.
     */
    @JsonProperty("category")
    @Expose
    private String category;

    @JsonProperty("name")
    @Expose
    private String name;

    @JsonProperty("mail")
    @Expose
    private String mail;

    @JsonProperty("mainPhone")
    @Expose
    private String mainPhone;

    @JsonProperty("tokenUUID")
    @Expose
    private String tokenUUID;

    /**
     * Because this is a primitive boolean, it reads as false when the key is absent from the
     * answer.
     */
    @JsonProperty("isSendingUserMessagesEnabled")
    @Expose
    private boolean isSendingUserMessagesEnabled;

    /**
     * Jackson and Gson build the object through this no-arg constructor and then fill the fields.
     */
    public CheckSMSResponse() {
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

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getMainPhone() {
        return mainPhone;
    }

    public void setMainPhone(String mainPhone) {
        this.mainPhone = mainPhone;
    }

    public String getTokenUUID() {
        return tokenUUID;
    }

    public void setTokenUUID(String tokenUUID) {
        this.tokenUUID = tokenUUID;
    }

    public boolean isSendingUserMessagesEnabled() {
        return isSendingUserMessagesEnabled;
    }

    public void setSendingUserMessagesEnabled(boolean sendingUserMessagesEnabled) {
        isSendingUserMessagesEnabled = sendingUserMessagesEnabled;
    }
}
