/*
 * Holds one record keyed by an int id and tied to a floorMapId, with x and y coordinates, a name,
 * a description, HTML text and two image variants (normal and selected), each given as a URL and
 * as a String of image data. Jackson reads it from JSON and Room stores it as a row of
 * custom_object_dictionary_table. Both create instances through the no-argument constructor. The
 * @Ignore-marked full constructor is for building records in app code.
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
 * ignoreUnknown lets Jackson skip server keys this class lacks instead of throwing, which would
 * fail the parse of any reply that contains the record.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Entity(tableName = "custom_object_dictionary_table")
public class CustomObjectDictionaryData implements Serializable {

    /**
     * The id is a primitive int, so it is 0 when the JSON omits it, and two such records would
     * share primary key 0.
     */
    @JsonProperty("id")
    @Expose
    @PrimaryKey
    @NonNull
    private int id;
    /**
     * floorMapId is a plain column with no foreign key declared, so Room doesn't check that a
     * matching floor row exists.
     */
    @JsonProperty("floorMapId")
    @Expose
    @ColumnInfo(name = "floorMapId")
    private int floorMapId;
    @JsonProperty("name")
    @Expose
    @ColumnInfo(name = "name")
    private String name;
    @JsonProperty("x")
    @Expose
    @ColumnInfo(name = "x")
    private int x;
    @JsonProperty("description")
    @Expose
    @ColumnInfo(name = "description")
    private String description;
    @JsonProperty("y")
    @Expose
    @ColumnInfo(name = "y")
    private int y;
    @JsonProperty("imageNormalUrl")
    @Expose
    @ColumnInfo(name = "imageNormalUrl")
    private String imageNormalUrl;
    /**
     * Image data is kept as a String in a text column next to its URL; the selected variant below
     * follows the same pattern.
     */
    @JsonProperty("imageNormalBytes")
    @Expose
    @ColumnInfo(name = "imageNormalBytes")
    private String imageNormalBytes;
    @JsonProperty("imageSelectedUrl")
    @Expose
    @ColumnInfo(name = "imageSelectedUrl")
    private String imageSelectedUrl;
    @JsonProperty("imageSelectedBytes")
    @Expose
    @ColumnInfo(name = "imageSelectedBytes")
    private String imageSelectedBytes;
    @JsonProperty("htmlText")
    @Expose
    @ColumnInfo(name = "htmlText")
    private String htmlText;

    public CustomObjectDictionaryData() {/*Empty constructor for Jackson to work */}

    @Ignore
    public CustomObjectDictionaryData(int floorMapId, String name, int x,
                                      String imageNormalUrl, String description, int y,
                                      int id, String imageNormalBytes,
                                      String imageSelectedUrl, String imageSelectedBytes,
                                      String htmlText) {
        this.floorMapId = floorMapId;
        this.name = name;
        this.x = x;
        this.imageNormalUrl = imageNormalUrl;
        this.description = description;
        this.y = y;
        this.id = id;
        this.imageNormalBytes = imageNormalBytes;
        this.imageSelectedUrl = imageSelectedUrl;
        this.imageSelectedBytes = imageSelectedBytes;
        this.htmlText = htmlText;
    }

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

    public String getImageNormalUrl() {
        return imageNormalUrl;
    }

    public void setImageNormalUrl(String imageNormalUrl) {
        this.imageNormalUrl = imageNormalUrl;
    }

    public String getImageNormalBytes() {
        return imageNormalBytes;
    }

    public void setImageNormalBytes(String imageNormalBytes) {
        this.imageNormalBytes = imageNormalBytes;
    }

    public String getImageSelectedUrl() {
        return imageSelectedUrl;
    }

    public void setImageSelectedUrl(String imageSelectedUrl) {
        this.imageSelectedUrl = imageSelectedUrl;
    }

    public String getImageSelectedBytes() {
        return imageSelectedBytes;
    }

    public void setImageSelectedBytes(String imageSelectedBytes) {
        this.imageSelectedBytes = imageSelectedBytes;
    }

    public String getHtmlText() {
        return htmlText;
    }

    public void setHtmlText(String htmlText) {
        this.htmlText = htmlText;
    }

}
