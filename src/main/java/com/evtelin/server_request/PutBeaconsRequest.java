/*
 * Request body that sends a label uid, an sdk string, a list of BeaconsData and a token as JSON,
 * with keys taken from @SerializedName.
 */
package com.evtelin.server_request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PutBeaconsRequest {

    @SerializedName("labelUid")
    @Expose
    private String labelUid;

    @SerializedName("sdk")
    @Expose
    private String sdk;

    @SerializedName("beaconsData")
    @Expose
    private ArrayList<BeaconsData> beaconsData;

    @SerializedName("tokenUUID")
    @Expose
    private String tokenUUID;

    public PutBeaconsRequest() {
    }

    /**
     * Leaves tokenUUID null, so Gson omits it from the output until setTokenUUID runs. The list
     * reference is stored as given without copying, so later additions to the caller's list also
     * appear in the request.
     */
    public PutBeaconsRequest(String labelUid, String sdk, ArrayList<BeaconsData> beaconsData) {
        this.labelUid = labelUid;
        this.sdk = sdk;
        this.beaconsData = beaconsData;
    }

    public String getLabelUid() {
        return labelUid;
    }

    public void setLabelUid(String labelUid) {
        this.labelUid = labelUid;
    }

    public ArrayList<BeaconsData> getBeaconsData() {
        return beaconsData;
    }

    public void setBeaconsData(ArrayList<BeaconsData> beaconsData) {
        this.beaconsData = beaconsData;
    }

    public String getSdk() {
        return sdk;
    }

    public void setSdk(String sdk) {
        this.sdk = sdk;
    }


    public String getTokenUUID() {
        return tokenUUID;
    }

    public void setTokenUUID(String tokenUUID) {
        this.tokenUUID = tokenUUID;
    }
}
