/*
 * Wraps a JSON reply with a list of FloorResponseData under the key floorMaps, plus success and
 * failure strings. The two-argument constructor builds a success reply, the one-argument
 * constructor builds a failure reply whose list is null, and Jackson uses the no-argument
 * constructor.
 */
package com.evtelin.server_request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FloorResponse implements Serializable {

    /**
     * Declared as ArrayList rather than List, so the field's type is itself Serializable along
     * with the rest of this object.
     */
    @JsonProperty("floorMaps")
    @Expose
    private ArrayList<FloorResponseData> floorMaps;
    @JsonProperty("RESULT_SUCCESS")
    @Expose
    private String RESULT_SUCCESS;
    @JsonProperty("RESULT_FAILURE")
    @Expose
    private String RESULT_FAILURE;

    /**
     * Leaves RESULT_FAILURE null.
     */
    public FloorResponse(String RESULT_SUCCESS, ArrayList<FloorResponseData> floorMaps) {
        this.RESULT_SUCCESS = RESULT_SUCCESS;
        this.floorMaps = floorMaps;
    }

    public FloorResponse(String RESULT_FAILURE) {
        this.RESULT_FAILURE = RESULT_FAILURE;
    }

    public FloorResponse() {/*Empty constructor for Jackson to work */}

    public ArrayList<FloorResponseData> getFloorMaps() {
        return floorMaps;
    }

    public void setFloorMaps(ArrayList<FloorResponseData> floorMaps) {
        this.floorMaps = floorMaps;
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
