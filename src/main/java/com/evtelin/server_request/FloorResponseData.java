/*
 * Holds one floor map record, read from JSON by Jackson and stored in floor_response_data_table by
 * Room. It is keyed by an int id and carries a buildingId, a name, a floor number, a description,
 * the map width, height and mapPixelsInMeter, the map image as both a URL and String data, and two
 * location identifiers. Room and Jackson both create it through the no-argument constructor and
 * fill it through the setters. The full constructor is marked @Ignore and is meant for app code.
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

@Entity(tableName = "floor_response_data_table")
@JsonIgnoreProperties(ignoreUnknown = true)
public class FloorResponseData implements Serializable {

    /**
     * mapImageUrl is not a parameter of the full constructor, so an object built that way keeps it
     * null until setMapImageUrl is called.
     */
    @JsonProperty("mapImageUrl")
    @Expose
    @ColumnInfo(name = "mapImageUrl")
    private String mapImageUrl;
    /**
     * The two location identifiers are Strings, kept as received with no format checks in this
     * class.
     */
    @JsonProperty("obtebexLocationId")
    @Expose
    @ColumnInfo(name = "obtebexLocationId")
    private String obtebexLocationId;
    @JsonProperty("obtebexSublocationId")
    @Expose
    @ColumnInfo(name = "obtebexSublocationId")
    private String obtebexSublocationId;
    /**
     * A primitive int primary key defaults to 0 when the JSON lacks id, so such records share one
     * key.
     */
    @JsonProperty("id")
    @Expose
    @PrimaryKey
    @NonNull
    private int id;
    /**
     * buildingId is a plain int column with no declared foreign key, so Room doesn't check it
     * against any other table.
     */
    @JsonProperty("buildingId")
    @Expose
    @ColumnInfo(name = "buildingId")
    private int buildingId;
    /**
     * mapHeight, mapWidth and mapPixelsInMeter are ints, so any ratio held in mapPixelsInMeter is
     * a whole number; 0 is what Jackson leaves when a key is missing.
     */
    @JsonProperty("mapHeight")
    @Expose
    @ColumnInfo(name = "mapHeight")
    private int mapHeight;
    @JsonProperty("mapWidth")
    @Expose
    @ColumnInfo(name = "mapWidth")
    private int mapWidth;
    @JsonProperty("mapPixelsInMeter")
    @Expose
    @ColumnInfo(name = "mapPixelsInMeter")
    private int mapPixelsInMeter;
    @JsonProperty("description")
    @Expose
    @ColumnInfo(name = "description")
    private String description;
    @JsonProperty("mapImageBytes")
    @Expose
    @ColumnInfo(name = "mapImageBytes")
    private String mapImageBytes;
    @JsonProperty("name")
    @Expose
    @ColumnInfo(name = "name")
    private String name;
    /**
     * floorNumber is a String, so sorting by this column is textual: "10" sorts before "2".
     */
    @JsonProperty("floorNumber")
    @Expose
    @ColumnInfo(name = "floorNumber")
    private String floorNumber;

    /**
     * Parameter order (name first, obtebexSublocationId last) doesn't follow field order, so
     * positional arguments must be matched against this list rather than the field list.
     */
    @Ignore
    public FloorResponseData(
            String name,
            String floorNumber,
            String mapImageBytes,
            String description,
            int mapPixelsInMeter,
            int id,
            int mapWidth,
            int mapHeight,
            int buildingId,
            String obtebexLocationId,
            String obtebexSublocationId) {
        this.name = name;
        this.floorNumber = floorNumber;
        this.mapImageBytes = mapImageBytes;
        this.description = description;
        this.mapPixelsInMeter = mapPixelsInMeter;
        this.id = id;
        this.mapWidth = mapWidth;
        this.mapHeight = mapHeight;
        this.buildingId = buildingId;
        this.obtebexLocationId = obtebexLocationId;
        this.obtebexSublocationId = obtebexSublocationId;
    }

    public FloorResponseData() {/*Empty constructor for Jackson to work */}

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFloorNumber() {
        return floorNumber;
    }

    public void setFloorNumber(String floorNumber) {
        this.floorNumber = floorNumber;
    }

    public String getMapImageBytes() {
        return mapImageBytes;
    }

    public void setMapImageBytes(String mapImageBytes) {
        this.mapImageBytes = mapImageBytes;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getMapPixelsInMeter() {
        return mapPixelsInMeter;
    }

    public void setMapPixelsInMeter(int mapPixelsInMeter) {
        this.mapPixelsInMeter = mapPixelsInMeter;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMapWidth() {
        return mapWidth;
    }

    public void setMapWidth(int mapWidth) {
        this.mapWidth = mapWidth;
    }

    public int getMapHeight() {
        return mapHeight;
    }

    public void setMapHeight(int mapHeight) {
        this.mapHeight = mapHeight;
    }

    public int getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(int buildingId) {
        this.buildingId = buildingId;
    }

    public String getMapImageUrl() {
        return mapImageUrl;
    }

    public void setMapImageUrl(String mapImageUrl) {
        this.mapImageUrl = mapImageUrl;
    }

    public String getObtebexLocationId() {
        return obtebexLocationId;
    }

    public void setObtebexLocationId(String obtebexLocationId) {
        this.obtebexLocationId = obtebexLocationId;
    }

    public String getObtebexSublocationId() {
        return obtebexSublocationId;
    }

    public void setObtebexSublocationId(String obtebexSublocationId) {
        this.obtebexSublocationId = obtebexSublocationId;
    }

}
