/*
 * Holds one document returned as JSON, with a String id, a name, an HTML body and a creation time,
 * and stores it as a row of dpa_doc_table through Room. Jackson and Room both use the no-argument
 * constructor. The @Ignore-marked one-argument constructor only builds a failure reply.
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

@Entity(tableName = "dpa_doc_table")
@JsonIgnoreProperties(ignoreUnknown = true)
public class DPADocResponse implements Serializable {

    @JsonProperty("id")
    @Expose
    @PrimaryKey
    @NonNull
    private String id;
    @JsonProperty("htmlBody")
    @Expose
    @ColumnInfo(name = "htmlBody")
    private String htmlBody;
    /**
     * The creation time stays a String as received, so ordering by this column compares text, not
     * time values.
     */
    @JsonProperty("dateTimeCreated")
    @Expose
    @ColumnInfo(name = "dateTimeCreated")
    private String dateTimeCreated;
    @JsonProperty("name")
    @Expose
    @ColumnInfo(name = "name")
    private String name;
    @JsonProperty("RESULT_SUCCESS")
    @Expose
    private String RESULT_SUCCESS;
    @JsonProperty("RESULT_FAILURE")
    @Expose
    private String RESULT_FAILURE;

    @Ignore
    public DPADocResponse(String RESULT_FAILURE) {
        this.RESULT_FAILURE = RESULT_FAILURE;
    }

    public DPADocResponse() {/*Empty constructor for Jackson and Room to work */}

    public String getDateTimeCreated() {
        return dateTimeCreated;
    }

    public void setDateTimeCreated(String dateTimeCreated) {
        this.dateTimeCreated = dateTimeCreated;
    }

    public String getHtmlBody() {
        return htmlBody;
    }

    public void setHtmlBody(String htmlBody) {
        this.htmlBody = htmlBody;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRESULT_SUCCESS() {
        return RESULT_SUCCESS;
    }

    public void setRESULT_SUCCESS(String RESULT_SUCCESS) {
        this.RESULT_SUCCESS = RESULT_SUCCESS;
    }

    public String getRESULT_FAILURE() {
        return RESULT_FAILURE;
    }

    public void setRESULT_FAILURE(String RESULT_FAILURE) {
        this.RESULT_FAILURE = RESULT_FAILURE;
    }

}
