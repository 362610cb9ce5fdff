/*
 * A single class serves as a Room table row and a JSON element. Jackson maps the key "id" to mId
 * through @JsonProperty, and Gson does so through @SerializedName. getId and setId give Jackson
 * the same "id" property as the field, so they do not add a second key.
 */
package com.evtelin.server_request.buildingapi;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Room row for one building, also one entry of the "buildings" array of
 * rest/getBuildingsDictionaryData. The server's "id" is kept in the column "mId".
 */
@Entity(tableName = "building_table")
@JsonIgnoreProperties(ignoreUnknown = true)
public class Building implements Serializable {

    @JsonProperty("description")
    @Expose
    @ColumnInfo(name = "description")
    private String description;

    @JsonProperty("id")
    @SerializedName("id")
    @Expose
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "mId")
    private Long mId;

    @JsonProperty("name")
    @Expose
    @ColumnInfo(name = "name")
    private String name;

    /**
     * Room and Jackson both create the row through this no-arg constructor and then fill it.
     */
    public Building() {
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long getId() {
        return mId;
    }

    public void setId(Long id) {
        this.mId = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
