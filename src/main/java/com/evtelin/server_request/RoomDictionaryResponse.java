/*
 * Wraps the server reply carrying the room dictionary list together with a success or failure
 * string. Jackson builds it through the no-argument constructor and the annotated fields, skipping
 * unknown keys.
 */
package com.evtelin.server_request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RoomDictionaryResponse implements Serializable{

    @JsonProperty("rooms")
    @Expose
    private List<RoomDictionaryData> rooms;

    @JsonProperty("RESULT_SUCCESS")
    @Expose
    private String RESULT_SUCCESS;

    @JsonProperty("RESULT_FAILURE")
    @Expose
    private String RESULT_FAILURE;


    public RoomDictionaryResponse(){
    }

    /**
     * Sets only the failure text, so rooms and RESULT_SUCCESS stay null and getRooms returns null
     * for such a reply.
     */
    public RoomDictionaryResponse(String RESULT_FAILURE) {
        this.RESULT_FAILURE = RESULT_FAILURE;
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

    /**
     * Hands back the stored list itself, not a copy.
     */
    public List<RoomDictionaryData> getRooms() {
        return rooms;
    }

    public void setRooms(List<RoomDictionaryData> rooms) {
        this.rooms = rooms;
    }
}
