/*
 * Receives the server's reply to a HID invitation request and is read by Jackson. It holds an
 * invitation code, its creation and expiration stamps, and a RESULT_SUCCESS or RESULT_FAILURE
 * text.
 */
package com.evtelin.server_request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * ignoreUnknown makes Jackson skip JSON keys that have no matching property instead of failing.
 * The implicit no-argument constructor lets Jackson create the object before filling its fields.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HIDInvitationResponse implements Serializable
{
    @JsonProperty("invitationCode")
    @Expose
    private String invitationCode;

    @JsonProperty("RESULT_SUCCESS")
    @Expose
    private String RESULT_SUCCESS;

    @JsonProperty("RESULT_FAILURE")
    @Expose
    private String RESULT_FAILURE;

    /**
     * Both timestamps stay as raw strings; this class does no parsing and no expiry check.
     */
    @JsonProperty("invitationDateTimeCreated")
    @Expose
    private String invitationDateTimeCreated;

    @JsonProperty("invitationDateTimeExpiration")
    @Expose
    private String invitationDateTimeExpiration;

    public String getInvitationCode()
    {
        return invitationCode;
    }

    public void setInvitationCode(String invitationCode)
    {
        this.invitationCode = invitationCode;
    }

    public String getRESULT_SUCCESS()
    {
        return RESULT_SUCCESS;
    }

    public void setRESULT_SUCCESS(String RESULT_SUCCESS)
    {
        this.RESULT_SUCCESS = RESULT_SUCCESS;
    }

    public String getRESULT_FAILURE()
    {
        return RESULT_FAILURE;
    }

    public void setRESULT_FAILURE(String RESULT_FAILURE)
    {
        this.RESULT_FAILURE = RESULT_FAILURE;
    }

    public String getInvitationDateTimeCreated()
    {
        return invitationDateTimeCreated;
    }

    public void setInvitationDateTimeCreated(String invitationDateTimeCreated)
    {
        this.invitationDateTimeCreated = invitationDateTimeCreated;
    }

    public String getInvitationDateTimeExpiration()
    {
        return invitationDateTimeExpiration;
    }

    public void setInvitationDateTimeExpiration(String invitationDateTimeExpiration)
    {
        this.invitationDateTimeExpiration = invitationDateTimeExpiration;
    }
}
