/*
 * Jackson-read reply to a message-read call: a success or failure text plus a numeric id.
 */
package com.evtelin.server_request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ReadMessageResponse implements Serializable
{
    @JsonProperty("RESULT_SUCCESS")
    @Expose
    private String RESULT_SUCCESS;

    @JsonProperty("RESULT_FAILURE")
    @Expose
    private String RESULT_FAILURE;

    /**
     * As a primitive int, the id stays 0 when the JSON has no id key, and that 0 cannot be told
     * apart from a real id of 0.
     */
    @JsonProperty("id")
    @Expose
    private int id;

    /**
     * Builds a success reply with its id; RESULT_FAILURE stays null.
     */
    public ReadMessageResponse(String RESULT_SUCCESS, int id)
    {
        this.RESULT_SUCCESS = RESULT_SUCCESS;
        this.id = id;
    }

    public ReadMessageResponse()
    {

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

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }
}
