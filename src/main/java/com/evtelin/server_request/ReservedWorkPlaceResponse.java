/*
 * Wraps the server reply listing reserved workplaces together with a success or failure string.
 * Jackson uses the no-argument constructor and the annotated fields. Code that builds a reply by
 * hand picks either the constructor that sets the success string and list, or the one that sets
 * only the failure string.
 */
package com.evtelin.server_request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ReservedWorkPlaceResponse implements Serializable {

    @JsonProperty("workplaces")
    @Expose
    private ArrayList<ReservedWorkPlaceResponseData> workplaces;


    @JsonProperty("RESULT_SUCCESS")
    @Expose
    private String RESULT_SUCCESS;


    @JsonProperty("RESULT_FAILURE")
    @Expose
    private String RESULT_FAILURE;


    public ReservedWorkPlaceResponse(String RESULT_SUCCESS, ArrayList<ReservedWorkPlaceResponseData> workplaces) {
        this.RESULT_SUCCESS = RESULT_SUCCESS;
        this.workplaces = workplaces;
    }

    /**
     * Leaves workplaces and RESULT_SUCCESS null, so in a failure reply getWorkplaces returns null.
     */
    public ReservedWorkPlaceResponse(String RESULT_FAILURE) {
        this.RESULT_FAILURE = RESULT_FAILURE;
    }

    public ReservedWorkPlaceResponse() {

    }

    public ArrayList<ReservedWorkPlaceResponseData> getWorkplaces() {
        return workplaces;
    }

    public void setWorkplaces(ArrayList<ReservedWorkPlaceResponseData> workplaces) {
        this.workplaces = workplaces;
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
}
