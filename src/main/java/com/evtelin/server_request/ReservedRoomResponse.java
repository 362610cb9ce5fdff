/*
 * Jackson-read reply holding a success or failure text and a list of reservations as
 * ReservedRoomResponseData items.
 */
package com.evtelin.server_request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ReservedRoomResponse implements Serializable
{
    @JsonProperty("RESULT_SUCCESS")
    @Expose
    private String RESULT_SUCCESS;

    @JsonProperty("RESULT_FAILURE")
    @Expose
    private String RESULT_FAILURE;

    @JsonProperty("reservations")
    @Expose
    private ArrayList<ReservedRoomResponseData> reservations;

    /**
     * Success constructor: stores the text and keeps the given list reference without copying it.
     */
    public ReservedRoomResponse(String RESULT_SUCCESS, ArrayList<ReservedRoomResponseData> reservations)
    {
        this.RESULT_SUCCESS = RESULT_SUCCESS;
        this.reservations = reservations;
    }

    /**
     * Unlike the single-string constructors of MessageResponse and OTPResponse, this one fills
     * RESULT_FAILURE and leaves RESULT_SUCCESS and reservations null.
     */
    public ReservedRoomResponse(String RESULT_FAILURE)
    {
        this.RESULT_FAILURE = RESULT_FAILURE;
    }

    /**
     * Jackson uses this constructor to create the object before setting its fields from the JSON.
     */
    public ReservedRoomResponse()
    {

    }

    public ArrayList<ReservedRoomResponseData> getReservations()
    {
        return reservations;
    }

    public void setReservations(ArrayList<ReservedRoomResponseData> reservations)
    {
        this.reservations = reservations;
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
