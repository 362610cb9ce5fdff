/*
 * Carries a room id, a from/to range, a token and an organizer id as a JSON request body, with
 * keys set by @SerializedName.
 */
package com.evtelin.server_request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GetReservedRoomRequest implements Serializable
{
    @SerializedName("roomId")
    @Expose
    private String roomId;

    /**
     * Like dateTimeTo, this is a free-form string; this class does not check its format or that it
     * precedes dateTimeTo.
     */
    @SerializedName("dateTimeFrom")
    @Expose
    private String dateTimeFrom;

    @SerializedName("dateTimeTo")
    @Expose
    private String dateTimeTo;

    @SerializedName("tokenUUID")
    @Expose
    private String tokenUUID;

    @SerializedName("requestAppointmentOrganizerId")
    @Expose
    private String requestAppointmentOrganizerId;

    /**
     * Sets only the room and the range. tokenUUID and requestAppointmentOrganizerId stay null
     * until their setters run, and because Gson drops nulls by default, a request sent without
     * them has neither key.
     */
    public GetReservedRoomRequest(String roomId, String dateTimeFrom, String dateTimeTo)
    {
        this.roomId = roomId;
        this.dateTimeFrom = dateTimeFrom;
        this.dateTimeTo = dateTimeTo;
    }

    /**
     * Leaves all five fields null so the request can be built field by field through the setters.
     */
    public GetReservedRoomRequest()
    {
    }

    public String getRoomId()
    {
        return roomId;
    }

    public void setRoomId(String roomId)
    {
        this.roomId = roomId;
    }

    public String getDateTimeFrom()
    {
        return dateTimeFrom;
    }

    public void setDateTimeFrom(String dateTimeFrom)
    {
        this.dateTimeFrom = dateTimeFrom;
    }

    public String getDateTimeTo()
    {
        return dateTimeTo;
    }

    public void setDateTimeTo(String dateTimeTo)
    {
        this.dateTimeTo = dateTimeTo;
    }

    public String getTokenUUID()
    {
        return tokenUUID;
    }

    public void setTokenUUID(String tokenUUID)
    {
        this.tokenUUID = tokenUUID;
    }

    public String getRequestAppointmentOrganizerId()
    {
        return requestAppointmentOrganizerId;
    }

    public void setRequestAppointmentOrganizerId(String requestAppointmentOrganizerId)
    {
        this.requestAppointmentOrganizerId = requestAppointmentOrganizerId;
    }
}
