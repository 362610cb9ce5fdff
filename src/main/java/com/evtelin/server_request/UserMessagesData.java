/*
 * Represents one user message both as received from the server and as a row of a Room table. Each
 * server field carries a JSON key, a Gson @Expose mark and a column name, and id is the non-null
 * primary key, so two messages with the same id cannot both be rows. Room creates objects through
 * the no-argument constructor and the setters, because every other constructor is marked @Ignore.
 * Three boolean fields without JSON keys hold per-item state for the app, and the other
 * constructors let code build messages from only the parts it has.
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

/// User messages. Also stored in the db
@JsonIgnoreProperties(ignoreUnknown = true)
@Entity(tableName = "user_message_data_table") // annotation for db
public class UserMessagesData implements Serializable {

    /**
     * An int code with no constructor parameter. It is set only by JSON or by setIncomingOutgoing,
     * so objects built by any of the three argument constructors hold 0 here, as they do for
     * messageServer.
     */
    @JsonProperty("incomingOutgoing")
    @Expose
    @ColumnInfo(name = "incomingOutgoing")
    private int incomingOutgoing;

    @JsonProperty("messageServer")
    @Expose
    @ColumnInfo(name = "messageServer")
    private int messageServer;

    /**
     * Held as an int while fromId is a String, so comparing sender and recipient ids needs a
     * conversion.
     */
    @JsonProperty("toId")
    @Expose
    @ColumnInfo(name = "toId")
    private int toId;

    /**
     * Timestamps are kept as raw strings in both JSON and the table; nothing here parses them, so
     * an SQL sort on this column compares text.
     */
    @JsonProperty("dateTimeCreated")
    @Expose
    @ColumnInfo(name = "dateTimeCreated")
    private String dateTimeCreated;

    @JsonProperty("toName")
    @Expose
    @ColumnInfo(name = "toName")
    private String toName;

    @JsonProperty("subject")
    @Expose
    @ColumnInfo(name = "subject")
    private String subject;

    @JsonProperty("fromName")
    @Expose
    @ColumnInfo(name = "fromName")
    private String fromName;

    @JsonProperty("dateTimeDelivered")
    @Expose
    @ColumnInfo(name = "dateTimeDelivered")
    private String dateTimeDelivered;

    /**
     * Room needs a non-null value here. Because this is the primary key, a second message with an
     * existing id collides with the stored row.
     */
    @JsonProperty("id")
    @Expose
    @PrimaryKey
    @NonNull
    private String id; // primary key

    @JsonProperty("text")
    @Expose
    @ColumnInfo(name = "text")
    private String text;

    @JsonProperty("priority")
    @Expose
    @ColumnInfo(name = "priority")
    private String priority;

    @JsonProperty("type")
    @Expose
    @ColumnInfo(name = "type")
    private String type;

    @JsonProperty("fromId")
    @Expose
    @ColumnInfo(name = "fromId")
    private String fromId;

    @JsonProperty("status")
    @Expose
    @ColumnInfo(name = "status")
    private String status;

        private boolean oldNewStatus;
        private boolean unexpand; // unexpand item
        private boolean searchedUser; // for search by users functionality
        //------------------Constructor------------------
        @Ignore
        public UserMessagesData(int toId, String dateTimeCreated, String toName, String subject, String fromName, String dateTimeDelivered, String id, String text, String priority, String type, String fromId, String status) {
        // Copies the server fields only, so incomingOutgoing and messageServer stay 0 and the
        // three booleans stay false.
        this.toId = toId;
        this.dateTimeCreated = dateTimeCreated;
        this.toName = toName;
        this.subject = subject;
        this.fromName = fromName;
        this.dateTimeDelivered = dateTimeDelivered;
        this.id = id;
        this.text = text;
        this.priority = priority;
        this.type = type;
        this.fromId = fromId;
        this.status = status;
    }
    // The same as above, plus oldNewStatus, unexpand and searchedUser.
    @Ignore
    public UserMessagesData(int toId, String dateTimeCreated, String toName, String subject, String fromName, String dateTimeDelivered, String id, String text, String priority, String type, String fromId, String status, boolean oldNewStatus, boolean unexpand, boolean searchedUser) {
        this.toId = toId;
        this.dateTimeCreated = dateTimeCreated;
        this.toName = toName;
        this.subject = subject;
        this.fromName = fromName;
        this.dateTimeDelivered = dateTimeDelivered;
        this.id = id;
        this.text = text;
        this.priority = priority;
        this.type = type;
        this.fromId = fromId;
        this.status = status;
        this.oldNewStatus = oldNewStatus;
        this.unexpand = unexpand;
        this.searchedUser = searchedUser;
    }


    @Ignore
    public UserMessagesData(String text, String fromName, String fromId, boolean oldNewStatus, boolean searchedUser, String dateTimeCreated) {
        // Sets only the text, sender, two flags and creation time. id stays null, so setId must be
        // called before the object is stored under the non-null primary key, and unexpand stays
        // false.
        this.text = text;
        this.fromName = fromName;
        this.fromId = fromId;
        this.oldNewStatus = oldNewStatus;
        this.searchedUser = searchedUser;
        this.dateTimeCreated = dateTimeCreated;
    }

    // for db
    public UserMessagesData() {
    }

    //------------------Getters and Setters------------------

    public int getToId() {
        return toId;
    }

    public void setToId(int idTo) {
        this.toId = idTo;
    }

    public String getDateTimeCreated() {
        return dateTimeCreated;
    }

    public void setDateTimeCreated(String dateTime) {
        this.dateTimeCreated = dateTime;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getToName() {
        return toName;
    }

    public void setToName(String toName) {
        this.toName = toName;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public String getId() {
        return id;
    }

    /**
     * Changing id on an object that is already stored points it at a different primary key, so a
     * later Room update matches that other row, if one exists.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public boolean isOldNewStatus() {
        return oldNewStatus;
    }

    public void setOldNewStatus(boolean oldNewStatus) {
        this.oldNewStatus = oldNewStatus;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDateTimeDelivered() {
        return dateTimeDelivered;
    }

    public void setDateTimeDelivered(String dateTimeDelivered) {
        this.dateTimeDelivered = dateTimeDelivered;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isUnexpand() {
        return unexpand;
    }

    public void setUnexpand(boolean unexpand) {
        this.unexpand = unexpand;
    }

    public boolean isSearchedUser() {
        return searchedUser;
    }

    public void setSearchedUser(boolean searchedUser) {
        this.searchedUser = searchedUser;
    }

    public int getIncomingOutgoing() {
        return incomingOutgoing;
    }

    public void setIncomingOutgoing(int incomingOutgoing) {
        this.incomingOutgoing = incomingOutgoing;
    }

    public int getMessageServer() {
        return messageServer;
    }

    public void setMessageServer(int messageServer) {
        this.messageServer = messageServer;
    }
}
