/*
 * Describes one workplace both as a JSON item in the workplace list and as a row of the Room table
 * workplace_table. Jackson reads the @JsonProperty keys and Gson the @Expose fields. Room stores
 * every field not marked @Ignore, using the @ColumnInfo names where they are given and the field
 * names otherwise. Some fields carry only Room columns and some only JSON keys, while the touch
 * coordinates belong to neither. Room builds rows through the no-argument constructor because the
 * other constructor is marked @Ignore.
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

/**
 * Room creates the table workplace_table from this class, and Jackson skips JSON keys that have no
 * matching field.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Entity(tableName = "workplace_table")
public class WorkPlaceResponseData implements Serializable
{
    @ColumnInfo(name = "scale")
    float scale;
    @ColumnInfo(name = "Originalx")
    int Originalx;
    @ColumnInfo(name = "OriginalY")
    int OriginalY;
    /**
     * Starts as an empty string rather than null, so getReserveBy returns a non-null value until
     * something else is stored.
     */
    @ColumnInfo(name = "reserveBy")
    private String reserveBy = new String();
    @ColumnInfo(name = "userId")
    int userId;
    @Expose
    @JsonProperty("reservedWorkPlace")
    private boolean reservedWorkPlace = false;
    @Expose
    @JsonProperty("isSelf")
    private boolean isSelf = false;
    @Expose
    @JsonProperty("reservedByLabelId")
    private int reservedByLabelId;


    public WorkPlaceResponseData() {
    }


    @Ignore
    public WorkPlaceResponseData(String floorMapId, String imageFreeBytes, String imageReservedByMeBytes, String imageFreeUrl, String imageReservedByMeUrl, String uniqueCode, String name, int width, int x, String description, int y, int id, String imageReservedByUserBytes, String imageReservedByUserUrl, int height, int tableWidth, int tableHeight, int tableX, int tableY) {
        this.floorMapId = floorMapId;
        this.imageFreeBytes = imageFreeBytes;
        this.imageReservedByMeBytes = imageReservedByMeBytes;
        this.imageFreeUrl = imageFreeUrl;
        this.imageReservedByMeUrl = imageReservedByMeUrl;
        this.uniqueCode = uniqueCode;
        this.name = name;
        this.width = width;
        this.x = x;
        this.description = description;
        this.y = y;
        this.id = id;
        this.imageReservedByUserBytes = imageReservedByUserBytes;
        this.imageReservedByUserUrl = imageReservedByUserUrl;
        this.height = height;
        this.tableWidth = tableWidth;
        this.tableHeight = tableHeight;
        this.tableX = tableX;
        this.tableY = tableY;
    }

    /**
     * These fields are declared after the constructor but still get their values there, because
     * field order in the source does not affect assignments in a constructor.
     */
    @Expose
    @JsonProperty("floorMapId")
    @ColumnInfo(name = "floorMapId")
    private String floorMapId;

    /**
     * Both the *Bytes and the *Url image values are held as String, so Room stores them as text
     * columns.
     */
    @Expose
    @JsonProperty("imageFreeBytes")
    @ColumnInfo(name = "imageFreeBytes")
    private String imageFreeBytes;
    @Expose
    @JsonProperty("imageReservedByMeBytes")
    @ColumnInfo(name = "imageReservedByMeBytes")
    private String imageReservedByMeBytes;
    @Expose
    @JsonProperty("imageFreeUrl")
    @ColumnInfo(name = "imageFreeUrl")
    private String imageFreeUrl;
    @Expose
    @JsonProperty("imageReservedByMeUrl")
    @ColumnInfo(name = "imageReservedByMeUrl")
    private String imageReservedByMeUrl;
    @Expose
    @JsonProperty("uniqueCode")
    @ColumnInfo(name = "uniqueCode")
    private String uniqueCode;
    @Expose
    @JsonProperty("name")
    @ColumnInfo(name = "name")
    private String name;
    @Expose
    @JsonProperty("width")
    @ColumnInfo(name = "width")
    private int width;
    @Expose
    @JsonProperty("x")
    @ColumnInfo(name = "x")
    private int x;
    @Expose
    @JsonProperty("description")
    @ColumnInfo(name = "description")
    private String description;
    @Expose
    @JsonProperty("y")
    @ColumnInfo(name = "y")
    private int y;
    @Expose
    @JsonProperty("id")
    @PrimaryKey
    @NonNull
    private int id;
    @Expose
    @JsonProperty("imageReservedByUserBytes")
    @ColumnInfo(name = "imageReservedByUserBytes")
    private String imageReservedByUserBytes;
    @Expose
    @JsonProperty("imageReservedByUserUrl")
    @ColumnInfo(name = "imageReservedByUserUrl")
    private String imageReservedByUserUrl;
    @Expose
    @JsonProperty("height")
    @ColumnInfo(name = "height")
    private int height;
    @Expose
    @JsonProperty("tableWidth")
    @ColumnInfo(name = "tableWidth")
    private int tableWidth;
    @Expose
    @JsonProperty("tableHeight")
    @ColumnInfo(name = "tableHeight")
    private int tableHeight;
    @Expose
    @JsonProperty("tableX")
    @ColumnInfo(name = "tableX")
    private int tableX;
    @Expose
    @JsonProperty("tableY")
    @ColumnInfo(name = "tableY")
    private int tableY;

    @Ignore
    private float touchedX;
    @Ignore
    private float touchedY;
    public String getFloorMapId() {
        return floorMapId;
    }

    public void setFloorMapId(String floorMapId) {
        this.floorMapId = floorMapId;
    }

    public String getImageFreeBytes() {
        return imageFreeBytes;
    }

    public void setImageFreeBytes(String imageFreeBytes) {
        this.imageFreeBytes = imageFreeBytes;
    }

    public String getImageReservedByMeBytes() {
        return imageReservedByMeBytes;
    }

    public void setImageReservedByMeBytes(String imageReservedByMeBytes) {
        this.imageReservedByMeBytes = imageReservedByMeBytes;
    }

    public String getUniqueCode() {
        return uniqueCode;
    }

    public void setUniqueCode(String uniqueCode) {
        this.uniqueCode = uniqueCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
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

    public String getImageReservedByUserBytes() {
        return imageReservedByUserBytes;
    }

    public void setImageReservedByUserBytes(String imageReservedByUserBytes) {
        this.imageReservedByUserBytes = imageReservedByUserBytes;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getReserveBy() {
        return reserveBy;
    }

    public void setReserveBy(String reserveBy) {
        this.reserveBy = reserveBy;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getImageFreeUrl() {
        return imageFreeUrl;
    }

    public void setImageFreeUrl(String imageFreeUrl) {
        this.imageFreeUrl = imageFreeUrl;
    }

    public String getImageReservedByMeUrl() {
        return imageReservedByMeUrl;
    }

    public void setImageReservedByMeUrl(String imageReservedByMeUrl) {
        this.imageReservedByMeUrl = imageReservedByMeUrl;
    }

    public String getImageReservedByUserUrl() {
        return imageReservedByUserUrl;
    }

    public void setImageReservedByUserUrl(String imageReservedByUserUrl) {
        this.imageReservedByUserUrl = imageReservedByUserUrl;
    }

    public int getTableWidth() {
        return tableWidth;
    }

    public void setTableWidth(int tableWidth) {
        this.tableWidth = tableWidth;
    }

    public int getTableHeight() {
        return tableHeight;
    }

    public void setTableHeight(int tableHeight) {
        this.tableHeight = tableHeight;
    }

    public int getTableX() {
        return tableX;
    }

    public void setTableX(int tableX) {
        this.tableX = tableX;
    }

    public int getTableY() {
        return tableY;
    }

    public void setTableY(int tableY) {
        this.tableY = tableY;
    }


    public int getOriginalx() {
        return Originalx;
    }

    public void setOriginalx(int originalx) {
        Originalx = originalx;
    }

    public int getOriginalY() {
        return OriginalY;
    }

    public void setOriginalY(int originalY) {
        OriginalY = originalY;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * The field starts as false, so an item parsed without the reservedWorkPlace key reads as not
     * reserved.
     */
    public boolean isReservedWorkPlace() {
        return reservedWorkPlace;
    }

    public void setReservedWorkPlace(boolean reservedWorkPlace) {
        this.reservedWorkPlace = reservedWorkPlace;
    }

    public boolean isSelf() {
        return isSelf;
    }

    public void setSelf(boolean self) {
        isSelf = self;
    }

    public int getReservedByLabelId() {
        return reservedByLabelId;
    }

    /**
     * Held as an int, so a JSON item without this key leaves the value at 0.
     */
    public void setReservedByLabelId(int reservedByLabelId) {
        this.reservedByLabelId = reservedByLabelId;
    }

    public float getTouchedX() {
        return touchedX;
    }

    public void setTouchedX(float touchedX) {
        this.touchedX = touchedX;
    }

    public float getTouchedY() {
        return touchedY;
    }

    public void setTouchedY(float touchedY) {
        this.touchedY = touchedY;
    }
}
