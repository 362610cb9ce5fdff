/*
 * JSON request body holding a label id, a token, a wifi SSID and dpaId, with keys taken from
 * @SerializedName.
 */
package com.evtelin.server_request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HIDInvitationRequest
{
    @SerializedName("wifiSSID")
    @Expose
    private String wifiSSID;

    /**
     * As a primitive int, labelId is never null: if setLabelId is never called it is sent as 0,
     * whereas the unset string fields are left out.
     */
    @SerializedName("labelId")
    @Expose
    private int labelId;

    @SerializedName("tokenUUID")
    @Expose
    private String tokenUUID;

    @SerializedName("dpaId")
    @Expose
    private String dpaId;

    public int getLabelId()
    {
        return labelId;
    }

    public void setLabelId(int labelId)
    {
        this.labelId = labelId;
    }

    public String getTokenUUID()
    {
        return tokenUUID;
    }

    public void setTokenUUID(String tokenUUID)
    {
        this.tokenUUID = tokenUUID;
    }

    public String getWifiSSID()
    {
        return wifiSSID;
    }

    public void setWifiSSID(String wifiSSID)
    {
        this.wifiSSID = wifiSSID;
    }

    public String getDpaId()
    {
        return dpaId;
    }

    public void setDpaId(String dpaId)
    {
        this.dpaId = dpaId;
    }
}
