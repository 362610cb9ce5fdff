/*
 * Wraps the server's answer to a tracking request: Jackson fills the success and failure markers
 * and the trackingLabels list from JSON, ignoring unknown keys, and reads each list element as a
 * CheckUsersResponse. The two-argument constructor sets only the success marker and the list,
 * leaving RESULT_FAILURE null, while the no-argument constructor plus the setters serve JSON
 * libraries.
 */
package com.evtelin.server_request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

/// Tracking users response. Each tracking label is a CheckUsersResponse.

@JsonIgnoreProperties(ignoreUnknown = true)
public class TrackingUsersResponse implements Serializable {
    //------------------Fields------------------

    @JsonProperty("RESULT_FAILURE")
    @Expose
    private String RESULT_FAILURE;

    @JsonProperty("RESULT_SUCCESS")
    @Expose
    private String RESULT_SUCCESS;

    /**
     * Null when the JSON has no trackingLabels key. The getter returns this same list, so changes
     * a caller makes to it show up in this object.
     */
    @JsonProperty("trackingLabels")
    @Expose
    private ArrayList<CheckUsersResponse> trackingLabels;

    //------------------Constructors------------------
    public TrackingUsersResponse(String RESULT_SUCCESS, ArrayList<CheckUsersResponse> trackingLabels) {
        this.RESULT_SUCCESS = RESULT_SUCCESS;
        this.trackingLabels = trackingLabels;
    }

    public TrackingUsersResponse() {
    }

    //------------------Getters and Setters------------------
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

    public ArrayList<CheckUsersResponse> getTrackingLabels() {
        return trackingLabels;
    }

    public void setTrackingLabels(ArrayList<CheckUsersResponse> trackingLabels) {
        this.trackingLabels = trackingLabels;
    }
}
