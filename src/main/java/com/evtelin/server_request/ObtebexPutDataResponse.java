/*
 * Jackson-read reply with only RESULT_SUCCESS and RESULT_FAILURE strings. Unlike most response
 * classes here, it does not implement Serializable, so it cannot be passed where a Serializable is
 * required.
 */
package com.evtelin.server_request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.Expose;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ObtebexPutDataResponse
{
    @JsonProperty("RESULT_SUCCESS")
    @Expose
    private String RESULT_SUCCESS;

    @JsonProperty("RESULT_FAILURE")
    @Expose
    private String RESULT_FAILURE;

    /**
     * Fills only the success text and leaves RESULT_FAILURE null.
     */
    public ObtebexPutDataResponse(String RESULT_SUCCESS)
    {
        this.RESULT_SUCCESS = RESULT_SUCCESS;
    }

    public ObtebexPutDataResponse()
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
