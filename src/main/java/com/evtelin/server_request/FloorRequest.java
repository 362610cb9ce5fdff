package com.evtelin.server_request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the dictionary requests (floors, workplaces, rooms, custom objects, reserved
 * workplaces) and of the message status requests, where id is the message id. The dictionaries
 * are asked for with id "-5000".
 */
public class FloorRequest {

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("tokenUUID")
    private String tokenUUID;

    @Expose
    @SerializedName("imagesByteArrayIncluded")
    private boolean imagesByteArrayIncluded;

    @Expose
    @SerializedName("htmlTextIncluded")
    private boolean htmlTextIncluded;

    public FloorRequest() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTokenUUID() {
        return tokenUUID;
    }

    public void setTokenUUID(String tokenUUID) {
        this.tokenUUID = tokenUUID;
    }

    public boolean isImagesByteArrayIncluded() {
        return imagesByteArrayIncluded;
    }

    public void setImagesByteArrayIncluded(boolean imagesByteArrayIncluded) {
        this.imagesByteArrayIncluded = imagesByteArrayIncluded;
    }

    public boolean isHtmlTextIncluded() {
        return htmlTextIncluded;
    }

    public void setHtmlTextIncluded(boolean htmlTextIncluded) {
        this.htmlTextIncluded = htmlTextIncluded;
    }
}
