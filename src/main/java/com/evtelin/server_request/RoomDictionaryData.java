/*
 * Describes one room from the server's room dictionary and doubles as a Room row in
 * room_dictionary_table. Jackson fills it through the annotated fields. Room creates rows with the
 * empty constructor and the setters, because the full constructor carries @Ignore. Besides name
 * and description it stores four integer layout values, a floor map id, a catering phone, Wi-Fi
 * point details and whether booking is allowed. Each accessor simply returns or replaces its field
 * with no checks.
 */
package com.evtelin.server_request;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

@Entity(tableName = "room_dictionary_table")
@JsonIgnoreProperties(ignoreUnknown = true)
public class RoomDictionaryData implements Serializable {

    public RoomDictionaryData() {
    }
    /**
     * Parameter order does not follow field order: x, width, description, y, id and height come
     * interleaved. Since x, width, y, id and height are all ints, swapping two of them still
     * compiles and silently stores wrong values.
     */
    @Ignore
    public RoomDictionaryData(int floorMapId, String name, int x, int width, String description, int y, @NonNull int id, int height, String cateringPhone, String wifiPointSsid, String wifiPointPassword, boolean isBookingAllowed) {
        this.floorMapId = floorMapId;
        this.name = name;
        this.x = x;
        this.width = width;
        this.description = description;
        this.y = y;
        this.id = id;
        this.height = height;
        this.cateringPhone = cateringPhone;
        this.wifiPointSsid = wifiPointSsid;
        this.wifiPointPassword = wifiPointPassword;
        this.isBookingAllowed = isBookingAllowed;
    }
    /**
     * Kept as an int here, while ReservedWorkPlaceResponseData keeps floorMapId as a String.
     */
    @JsonProperty("floorMapId")
    @Expose
    @ColumnInfo(name = "floorMapId")
    private int floorMapId;

    @JsonProperty("name")
    @Expose
    @ColumnInfo(name = "name")
    private String name;

    /**
     * x, y, width and height are plain ints with no range check, so negative or zero values from
     * the server are stored as received.
     */
    @JsonProperty("x")
    @Expose
    @ColumnInfo(name = "x")
    private int x;

    @JsonProperty("width")
    @Expose
    @ColumnInfo(name = "width")
    private int width;

    @JsonProperty("description")
    @Expose
    @ColumnInfo(name = "description")
    private String description;

    @JsonProperty("y")
    @Expose
    @ColumnInfo(name = "y")
    private int y;

    /**
     * The server id serves directly as the primary key, with no autoGenerate, so each id maps to
     * exactly one row.
     */
    @JsonProperty("id")
    @Expose
    @PrimaryKey
    @NonNull
    private int id;

    @JsonProperty("height")
    @Expose
    @ColumnInfo(name = "height")
    private int height;

    /**
     * Phone and Wi-Fi values are free strings; nothing here checks their format.
     */
    @JsonProperty("cateringPhone")
    @Expose
    @ColumnInfo(name = "cateringPhone")
    private String cateringPhone;

    @JsonProperty("wifiPointSsid")
    @Expose
    @ColumnInfo(name = "wifiPointSsid")
    private String wifiPointSsid;

    @JsonProperty("wifiPointPassword")
    @Expose
    @ColumnInfo(name = "wifiPointPassword")
    private String wifiPointPassword;

    /**
     * A missing JSON value leaves this false, so such rooms read as not bookable.
     */
    @JsonProperty("isBookingAllowed")
    @Expose
    @ColumnInfo(name = "isBookingAllowed")
    private boolean isBookingAllowed;


    public int getFloorMapId() {
        return floorMapId;
    }

    public void setFloorMapId(int floorMapId) {
        this.floorMapId = floorMapId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getCateringPhone() {
        return cateringPhone;
    }

    public void setCateringPhone(String cateringPhone) {
        this.cateringPhone = cateringPhone;
    }

    public String getWifiPointSsid() {
        return wifiPointSsid;
    }

    public void setWifiPointSsid(String wifiPointSsid) {
        this.wifiPointSsid = wifiPointSsid;
    }

    public String getWifiPointPassword() {
        return wifiPointPassword;
    }

    public void setWifiPointPassword(String wifiPointPassword) {
        this.wifiPointPassword = wifiPointPassword;
    }

    public boolean isBookingAllowed() {
        return isBookingAllowed;
    }

    public void setBookingAllowed(boolean bookingAllowed) {
        isBookingAllowed = bookingAllowed;
    }
}
