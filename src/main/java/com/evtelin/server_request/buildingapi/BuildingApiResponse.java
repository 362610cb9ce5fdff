/*
 * Jackson bean in which unknown keys are ignored. Each element of "buildings" is turned into a
 * Building, which itself ignores keys it has no field for.
 */
package com.evtelin.server_request.buildingapi;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of rest/getBuildingsDictionaryData. Stored whole as JSON under "building_data".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BuildingApiResponse implements Serializable {

    /**
     * The result strings are kept as the server wrote them; this class does not decide success or
     * failure.
     */
    @JsonProperty("RESULT_SUCCESS")
    @Expose
    private String RESULT_SUCCESS;

    @JsonProperty("RESULT_FAILURE")
    @Expose
    private String RESULT_FAILURE;

    /**
     * If the key is absent the list stays null rather than empty, so callers must check for null
     * before iterating.
     */
    @JsonProperty("buildings")
    @Expose
    private List<Building> buildings;

    public BuildingApiResponse() {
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

    public List<Building> getBuildings() {
        return buildings;
    }

    public void setBuildings(List<Building> buildings) {
        this.buildings = buildings;
    }
}
