package com.evtelin.pojo;

import android.graphics.PointF;

import java.io.Serializable;

/**
 * Describes one map pin: point, title, id, icon given as a URL or base64 text, owner user id,
 * click flag and marker name. There is no constructor, so every field starts null, 0 or false
 * until its setter is called.
 */
public class PinObject implements Serializable {
    /**
     * Serialized as part of the object, so its type must be Serializable for Java serialization of
     * a pin to succeed.
     */
    private PointF pinCord;
    private String title;
    private int pinId;
    private String iconUri; // URL FOR THE IMAGE
    private String icon_base_64; // BASE64 IMAGE
    private String pin_user_id;
    private boolean is_pin_click;

    private String markerName;

    public PointF getPinCord() {
        return pinCord;
    }

    public void setPinCord(PointF pinCord) {
        this.pinCord = pinCord;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPinId() {
        return pinId;
    }

    public void setPinId(int pinId) {
        this.pinId = pinId;
    }

    public String getIconUri() {
        return iconUri;
    }

    public void setIconUri(String iconUri) {
        this.iconUri = iconUri;
    }

    public String getIcon_base_64() {
        return icon_base_64;
    }

    public void setIcon_base_64(String icon_base_64) {
        this.icon_base_64 = icon_base_64;
    }

    public String getPin_user_id() {
        return pin_user_id;
    }

    public void setPin_user_id(String pin_user_id) {
        this.pin_user_id = pin_user_id;
    }

    public boolean isIs_pin_click() {
        return is_pin_click;
    }

    public void setIs_pin_click(boolean is_pin_click) {
        this.is_pin_click = is_pin_click;
    }

    public String getMarkerName() {
        return markerName;
    }

    public void setMarkerName(String markerName) {
        this.markerName = markerName;
    }
}
