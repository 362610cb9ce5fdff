/*
 * Describes one tracked label position: floor map id, x and y, zone id, a processing time string
 * and an id. The class serves both as a Jackson-read JSON item and as a Room row in
 * processed_user_table. Two flags sit beside the server data: isSelf, which is read from JSON, and
 * isClick, which is kept out of JSON.
 */
package com.evtelin.server_request;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
@Entity(tableName = "processed_user_table")
public class ProcessedUserResponseData implements Serializable
{

    @JsonProperty("floorMapId")
    @Expose
    @ColumnInfo(name = "floorMapId")
    private int floorMapId;

    @JsonProperty("x")
    @Expose
    @ColumnInfo(name = "x")
    private int x;

    @JsonProperty("y")
    @Expose
    @ColumnInfo(name = "y")
    private int y;

    @JsonProperty("zoneId")
    @Expose
    @ColumnInfo(name = "zoneId")
    private int zoneId;

    @JsonProperty("processingDateTime")
    @Expose
    @ColumnInfo(name = "processingDateTime")
    private String processingDateTime;

    @JsonProperty("id")
    @Expose
    @PrimaryKey
    @NonNull
    private String id;

    /**
     * Defaults to false, so a JSON item without an isSelf key still reads as not self.
     */
    @JsonProperty("isSelf")
    @Expose
    private boolean isSelf = false;

    @JsonIgnore
    private boolean isClick;

    @Ignore
    public ProcessedUserResponseData(
            int floorMapId,
            int x,
            int y,
            int zoneId,
            String processingDateTime,
            String id)
    {
        this.floorMapId = floorMapId;
        this.x = x;
        this.y = y;
        this.zoneId = zoneId;
        this.processingDateTime = processingDateTime;
        this.id = id;
    }

    public ProcessedUserResponseData()
    {
    }

    public int getFloorMapId()
    {
        return floorMapId;
    }

    public void setFloorMapId(int floorMapId)
    {
        this.floorMapId = floorMapId;
    }

    public int getX()
    {
        return x;
    }

    public void setX(int x)
    {
        this.x = x;
    }

    public int getY()
    {
        return y;
    }

    public void setY(int y)
    {
        this.y = y;
    }

    public int getZoneId()
    {
        return zoneId;
    }

    public void setZoneId(int zoneId)
    {
        this.zoneId = zoneId;
    }

    public String getProcessingDateTime()
    {
        return processingDateTime;
    }

    public void setProcessingDateTime(String processingDateTime)
    {
        this.processingDateTime = processingDateTime;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public boolean isClick()
    {
        return isClick;
    }

    public void setClick(boolean click)
    {
        isClick = click;
    }

    public boolean isSelf()
    {
        return isSelf;
    }

    public void setSelf(boolean isSelf) {
        this.isSelf = isSelf;
    }
}
