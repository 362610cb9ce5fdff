/*
 * Holds one workplace on a floor map as a mutable bean that Jackson and Gson map to and from JSON.
 * Java serialization can also carry it, because every field is a primitive or a String. Most
 * fields pair a @JsonProperty key with @Expose. Originalx, OriginalY, userId, reserveBy, scale and
 * isSelf carry neither annotation, so they have no key fixed here. Calls need no order: every
 * getter just returns its field, holding the defaults noted below until a setter runs.
 */
package com.evtelin.roomdatabase.tables;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Unknown keys in the JSON are skipped instead of making Jackson throw, so extra server fields do
 * not break parsing. The class declares no constructor, so both libraries use the implicit
 * no-argument one.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CombineWorkPlaceData implements Serializable
{
    @Expose
    @JsonProperty("x")
    private int x;
    @Expose
    @JsonProperty("description")
    private String description;
    /**
     * floorMapId is a String here, while ObtebexBeacons stores it as an int, so matching the two
     * needs a conversion.
     */
    @Expose
    @JsonProperty("floorMapId")
    private String floorMapId;
    @Expose
    @JsonProperty("uniqueCode")
    private String uniqueCode;
    @Expose
    @JsonProperty("name")
    private String name;
    @Expose
    @JsonProperty("height")
    private int height;
    @Expose
    @JsonProperty("width")
    private int width;
    @Expose
    @JsonProperty("imageFreeUrl")
    private String imageFreeUrl;
    @Expose
    @JsonProperty("imageReservedByMeUrl")
    private String imageReservedByMeUrl;
    @Expose
    @JsonProperty("y")
    private int y;
    @Expose
    @JsonProperty("id")
    private int id;

    /**
     * The Bytes and Url strings for the free, reserved-by-me and reserved-by-user states are kept
     * side by side as separate keys, and the class never fills one from the other.
     */
    @Expose
    @JsonProperty("imageReservedByUserBytes")
    private String imageReservedByUserBytes;
    @Expose
    @JsonProperty("imageReservedByUserUrl")
    private String imageReservedByUserUrl;

    /**
     * These table values are separate keys from x, y, width and height, and nothing in this class
     * derives one set from the other, so each must come from the JSON or a setter.
     */
    @Expose
    @JsonProperty("tableWidth")
    private int tableWidth;
    @Expose
    @JsonProperty("tableHeight")
    private int tableHeight;
    @Expose
    @JsonProperty("tableX")
    private int tableX;
    @Expose
    @JsonProperty("tableY")
    private int tableY;


    /**
     * These fields are package-private with no JSON annotation, so other classes in this package
     * can read or write them directly, bypassing the setters. All of them start at 0, with scale
     * at 0.0f, until set.
     */
    int Originalx;
    int OriginalY;
    int userId;
    /**
     * Starts as an empty String rather than null, so getReserveBy returns a non-null value until
     * setReserveBy is given null.
     */
    private String reserveBy= new String();
    float scale;

    @Expose
    @JsonProperty("imageFreeBytes")
    private String imageFreeBytes;
    @Expose
    @JsonProperty("imageReservedByMeBytes")
    private String imageReservedByMeBytes;

    /**
     * Defaults to false, and that value stays when the JSON has no reservedWorkPlace key.
     */
    @Expose
    @JsonProperty("reservedWorkPlace")
    private boolean reservedWorkPlace=false;
    /**
     * Unlike reservedWorkPlace, this flag has no JSON key of its own here; it starts false and
     * changes through setSelf.
     */
    private boolean isSelf=false;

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

    public String getImageReservedByUserUrl() {
        return imageReservedByUserUrl;
    }

    public void setImageReservedByUserUrl(String imageReservedByUserUrl) {
        this.imageReservedByUserUrl = imageReservedByUserUrl;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getOriginalx() {
        return Originalx;
    }

    /**
     * The field keeps its capital-O name, so the assignment needs no this. qualifier: the
     * parameter originalx differs from it in case.
     */
    public void setOriginalx(int originalx) {
        Originalx = originalx;
    }

    public int getOriginalY() {
        return OriginalY;
    }

    public void setOriginalY(int originalY) {
        OriginalY = originalY;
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

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public String getReserveBy() {
        return reserveBy;
    }

    public void setReserveBy(String reserveBy) {
        this.reserveBy = reserveBy;
    }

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
}
