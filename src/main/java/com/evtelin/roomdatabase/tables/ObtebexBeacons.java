/*
 * Describes one beacon position reading that is both a Room row in obtebex_beacon and a JSON
 * object, using the same name for each column, Jackson key and Gson key. A reading can be built in
 * one step with the eleven-value constructor, or field by field through setters after the
 * no-argument constructor. Room uses the no-argument constructor because the other is marked
 * @Ignore. id and timestamp have no JSON annotation and are transient, and neither constructor
 * sets them.
 */
package com.evtelin.roomdatabase.tables;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.Expose;

/**
 * Room table obtebex_beacon. The same fields double as the JSON body, and Jackson ignores unknown
 * keys.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Entity(tableName = "obtebex_beacon")
public class ObtebexBeacons
{
    @Expose
    @JsonProperty("tokenUUID")
    @ColumnInfo(name = "tokenUUID")
    private String tokenUUID;
    @Expose
    @JsonProperty("labelId")
    @ColumnInfo(name = "labelId")
    private int labelId;
    @Expose
    @JsonProperty("deviceOperationSystem")
    @ColumnInfo(name = "deviceOperationSystem")
    private String deviceOperationSystem;
    @Expose
    @JsonProperty("floorMapId")
    @ColumnInfo(name = "floorMapId")
    private int floorMapId;
    /**
     * x and y are ints while the obtebexMeters values are floats, and the class never converts
     * between the two.
     */
    @Expose
    @JsonProperty("x")
    @ColumnInfo(name = "x")
    private int x;
    @Expose
    @JsonProperty("y")
    @ColumnInfo(name = "y")
    private int y;
    /**
     * Metre coordinates and their accuracy are stored as given, with no unit conversion or range
     * check here, so a negative accuracy is kept as it is.
     */
    @Expose
    @JsonProperty("obtebexMetersX")
    @ColumnInfo(name = "obtebexMetersX")
    private float obtebexMetersX;
    @Expose
    @JsonProperty("obtebexMetersY")
    @ColumnInfo(name = "obtebexMetersY")
    private float obtebexMetersY;
    @Expose
    @JsonProperty("obtebexMetersAccuracy")
    @ColumnInfo(name = "obtebexMetersAccuracy")
    private float obtebexMetersAccuracy;
    /**
     * The entity declares no foreign key or index, so location, sublocation and floor ids are
     * stored as given and are not checked against any other table.
     */
    @Expose
    @JsonProperty("obtebexLocationId")
    @ColumnInfo(name = "obtebexLocationId")
    private int obtebexLocationId;
    @Expose
    @JsonProperty("obtebexSublocationId")
    @ColumnInfo(name = "obtebexSublocationId")
    private int obtebexSublocationId;

    /**
     * With autoGenerate, Room treats an id of 0 as unset on insert and assigns the next row id.
     * For example, a reading made by either constructor has id 0 and receives 1, 2 and so on as
     * rows are added. Because the field is transient, Gson leaves it out by default.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    private transient int id;

    @ColumnInfo(name = "timestamp")
    private transient long timestamp;

    /**
     * Room builds rows through this constructor and then fills each private column through its
     * public setter, so every column needs a setter.
     */
    public ObtebexBeacons()
    {

    }

    @Ignore
    public ObtebexBeacons(String tokenUUID, int labelId, String deviceOperationSystem, int floorMapId, int x, int y, float obtebexMetersX, float obtebexMetersY, float obtebexMetersAccuracy, int obtebexLocationId, int obtebexSublocationId)
    {
        this.tokenUUID = tokenUUID;
        this.labelId = labelId;
        this.deviceOperationSystem = deviceOperationSystem;
        this.floorMapId = floorMapId;
        this.x = x;
        this.y = y;
        this.obtebexMetersX = obtebexMetersX;
        this.obtebexMetersY = obtebexMetersY;
        this.obtebexMetersAccuracy = obtebexMetersAccuracy;
        this.obtebexLocationId = obtebexLocationId;
        this.obtebexSublocationId = obtebexSublocationId;
    }

    public String getTokenUUID() {
        return tokenUUID;
    }

    public void setTokenUUID(String tokenUUID) {
        this.tokenUUID = tokenUUID;
    }

    public int getLabelId() {
        return labelId;
    }

    public void setLabelId(int labelId) {
        this.labelId = labelId;
    }

    public String getDeviceOperationSystem() {
        return deviceOperationSystem;
    }

    public void setDeviceOperationSystem(String deviceOperationSystem) {
        this.deviceOperationSystem = deviceOperationSystem;
    }

    public int getFloorMapId() {
        return floorMapId;
    }

    public void setFloorMapId(int floorMapId) {
        this.floorMapId = floorMapId;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public float getObtebexMetersX() {
        return obtebexMetersX;
    }

    public void setObtebexMetersX(float obtebexMetersX) {
        this.obtebexMetersX = obtebexMetersX;
    }

    public float getObtebexMetersY() {
        return obtebexMetersY;
    }

    public void setObtebexMetersY(float obtebexMetersY) {
        this.obtebexMetersY = obtebexMetersY;
    }

    public float getObtebexMetersAccuracy() {
        return obtebexMetersAccuracy;
    }

    public void setObtebexMetersAccuracy(float obtebexMetersAccuracy) {
        this.obtebexMetersAccuracy = obtebexMetersAccuracy;
    }

    public int getObtebexLocationId() {
        return obtebexLocationId;
    }

    public void setObtebexLocationId(int obtebexLocationId) {
        this.obtebexLocationId = obtebexLocationId;
    }

    public int getObtebexSublocationId() {
        return obtebexSublocationId;
    }

    public void setObtebexSublocationId(int obtebexSublocationId) {
        this.obtebexSublocationId = obtebexSublocationId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
