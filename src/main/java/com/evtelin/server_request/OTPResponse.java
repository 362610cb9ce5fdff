/*
 * Jackson-read reply carrying a RESULT_SUCCESS or RESULT_FAILURE string; because of ignoreUnknown,
 * any other keys in the JSON are skipped.
 */
package com.evtelin.server_request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OTPResponse implements Serializable
{
    @JsonProperty("RESULT_SUCCESS")
    @Expose
    private String RESULT_SUCCESS;

    @JsonProperty("RESULT_FAILURE")
    @Expose
    private String RESULT_FAILURE;

    /**
     * Builds a success reply; RESULT_FAILURE stays null until setRESULT_FAILURE is called.
     */
    public OTPResponse(String RESULT_SUCCESS)
    {
        this.RESULT_SUCCESS = RESULT_SUCCESS;
    }

    /**
     * Jackson creates the object through this no-argument constructor and then sets the fields
     * from the JSON.
     */
    public OTPResponse()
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
}
