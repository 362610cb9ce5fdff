/*
 * Describes one reserved workplace, both as a JSON record from the server and as a Room row in
 * reserved_workplace_table. Room builds rows with the no-argument constructor and the setters,
 * because the six-argument constructor is marked @Ignore; that constructor serves code that
 * creates entries by hand. Two local flags without JSON or Gson annotations sit next to the server
 * fields and keep their defaults unless a setter changes them.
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

@Entity(tableName = "reserved_workplace_table")
@JsonIgnoreProperties(ignoreUnknown = true)
public class ReservedWorkPlaceResponseData implements Serializable {


    public ReservedWorkPlaceResponseData() {
    }

    @Ignore
    public ReservedWorkPlaceResponseData(String floorMapId, String uniqueCode, String name, String description, int id, int reservedByLabelId) {
        this.floorMapId = floorMapId;
        this.uniqueCode = uniqueCode;
        this.name = name;
        this.description = description;
        this.id = id;
        this.reservedByLabelId = reservedByLabelId;
    }

    /**
     * Starts true, and isSelf starts false, for every new object whichever constructor runs, since
     * neither constructor sets them.
     */
    @ColumnInfo(name ="reservedWorkPlace")
    private boolean reservedWorkPlace  = true;

    @ColumnInfo(name ="isSelf")
    private boolean isSelf  = false;

    /**
     * Kept as a String here, while RoomDictionaryData keeps floorMapId as an int.
     */
    @JsonProperty("floorMapId")
    @Expose
    @ColumnInfo(name = "floorMapId")
    private String floorMapId;

    @JsonProperty("uniqueCode")
    @Expose
    @ColumnInfo(name = "uniqueCode")
    private String uniqueCode;

    @JsonProperty("name")
    @Expose
    @ColumnInfo(name = "name")
    private String name;

    @JsonProperty("description")
    @Expose
    @ColumnInfo(name = "description")
    private String description;

    /**
     * The server id is the row key as given, with no autoGenerate, so two records with the same id
     * map to the same row.
     */
    @JsonProperty("id")
    @Expose
    @PrimaryKey
    @NonNull
    private int id;

    /**
     * Stored as an int, so a missing JSON value leaves it at 0.
     */
    @JsonProperty("reservedByLabelId")
    @Expose
    @ColumnInfo(name = "reservedByLabelId")
    private int reservedByLabelId;

    public String getFloorMapId() {
        return floorMapId;
    }

    public void setFloorMapId(String floorMapId) {
        this.floorMapId = floorMapId;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getReservedByLabelId() {
        return reservedByLabelId;
    }

    public void setReservedByLabelId(int reservedByLabelId) {
        this.reservedByLabelId = reservedByLabelId;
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
