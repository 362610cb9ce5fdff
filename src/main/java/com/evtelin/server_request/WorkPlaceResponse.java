/*
 * Holds the server reply listing workplaces, with success and failure strings alongside the list.
 * Jackson maps the @JsonProperty keys and ignores unknown ones, and Gson uses the @Expose fields.
 */
package com.evtelin.server_request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WorkPlaceResponse implements Serializable
{
    @Expose
    @JsonProperty("workplaces")
    private ArrayList<WorkPlaceResponseData> workplaces;
    @Expose
    @JsonProperty("RESULT_SUCCESS")
    private String RESULT_SUCCESS;
    @Expose
    @JsonProperty("RESULT_FAILURE")
    private String RESULT_FAILURE;

    /**
     * No args constructor for use in serialization
     *
     */
    public WorkPlaceResponse() {
    }

    /**
     * This is the success form: it sets the string and the list and leaves RESULT_FAILURE null.
     */
    public WorkPlaceResponse(String RESULT_SUCCESS, ArrayList<WorkPlaceResponseData> workplaces) {
        this.RESULT_SUCCESS = RESULT_SUCCESS;
        this.workplaces = workplaces;
    }

    /**
     * The single String goes to RESULT_FAILURE, whereas the one-argument constructors of the
     * message responses set RESULT_SUCCESS. Here workplaces stays null, so getWorkplaces returns
     * null for such a reply.
     */
    public WorkPlaceResponse(String RESULT_FAILURE) {
        this.RESULT_FAILURE = RESULT_FAILURE;
    }


    public ArrayList<WorkPlaceResponseData> getWorkplaces() {
        return workplaces;
    }

    public void setWorkplaces(ArrayList<WorkPlaceResponseData> workplaces) {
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
