/*
 * Jackson-read reply holding a success text and a list of processed tracking labels, with each
 * JSON item mapped into a ProcessedUserResponseData.
 */
package com.evtelin.server_request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * There is no RESULT_FAILURE property here. With ignoreUnknown, a failure text in the JSON is
 * dropped silently, and RESULT_SUCCESS and the list stay null unless the JSON supplies them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProcessedUserResponse implements Serializable
{

    @JsonProperty("RESULT_SUCCESS")
    @Expose
    private String RESULT_SUCCESS;

    @JsonProperty("processedTrackingLabels")
    @Expose
    private ArrayList<ProcessedUserResponseData> processedTrackingLabels;

    /**
     * Keeps the given list reference without copying it, so later changes to the caller's list are
     * visible through getProcessedTrackingLabels.
     */
    public ProcessedUserResponse(String RESULT_SUCCESS, ArrayList<ProcessedUserResponseData> processedTrackingLabels)
    {
        this.RESULT_SUCCESS = RESULT_SUCCESS;
        this.processedTrackingLabels = processedTrackingLabels;
    }

    public ProcessedUserResponse()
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

    public ArrayList<ProcessedUserResponseData> getProcessedTrackingLabels()
    {
        return processedTrackingLabels;
    }

    public void setProcessedTrackingLabels(ArrayList<ProcessedUserResponseData> processedTrackingLabels)
    {
        this.processedTrackingLabels = processedTrackingLabels;
    }
}
