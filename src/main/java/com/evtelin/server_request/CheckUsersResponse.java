/*
 * Carries one user record that the server sends as JSON and that the app also stores as a row of
 * check_user_table. Jackson fills it through the no-argument constructor and the @JsonProperty
 * keys. Room builds rows through that same constructor, because every other constructor is marked
 * @Ignore. Two fields, isSelf and typeOfUserSearched, have no JSON key annotation or @Expose and
 * start from local defaults. The RESULT_SUCCESS and RESULT_FAILURE strings let the same object
 * report the outcome of the request.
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
 * Room maps this class to check_user_table. ignoreUnknown makes Jackson skip JSON keys that have
 * no matching field instead of throwing and failing the whole parse.
 */
@Entity(tableName = "check_user_table")
@JsonIgnoreProperties(ignoreUnknown = true)
public class CheckUsersResponse implements Serializable {

    @JsonProperty("uid")
    @Expose
    @ColumnInfo(name = "uid")
    private String uid;
    @JsonProperty("post")
    @Expose
    @ColumnInfo(name = "post")
    private String post;
    /**
     * The JSON key is mail but the database column is mail_id, so raw queries on the table must
     * use mail_id.
     */
    @JsonProperty("mail")
    @Expose
    @ColumnInfo(name = "mail_id")
    private String mail;
    /**
     * Two getter and setter pairs, getPhone/setPhone and getPhones/setPhones, both read and write
     * this same field; mainPhone is a separate field with its own pair.
     */
    @JsonProperty("phones")
    @Expose
    @ColumnInfo(name = "phones")
    private String phones;
    @JsonProperty("mainPhone")
    @Expose
    @ColumnInfo(name = "mainPhone")
    private String mainPhone;
    @JsonProperty("name")
    @Expose
    @ColumnInfo(name = "name")
    private String name;
    @JsonProperty("description")
    @Expose
    @ColumnInfo(name = "description")
    private String description;
    /**
     * id is the primary key, so inserting a second response with the same id collides with the
     * stored row; what happens then depends on the insert strategy of whatever DAO writes it.
     */
    @JsonProperty("id")
    @Expose
    @PrimaryKey
    @NonNull
    private String id;
    /**
     * Primitive booleans fall back to false when the JSON omits the key, so a missing flag can't
     * be told apart from an explicit false.
     */
    @JsonProperty("isVisible")
    @Expose
    @ColumnInfo(name = "isVisible")
    private boolean isVisible;
    @JsonProperty("isSendingUserMessagesEnabled")
    @Expose
    @ColumnInfo(name = "isSendingUserMessagesEnabled")
    private boolean isSendingUserMessagesEnabled;
    @JsonProperty("RESULT_SUCCESS")
    @Expose
    private String RESULT_SUCCESS;
    @JsonProperty("RESULT_FAILURE")
    @Expose
    private String RESULT_FAILURE;
    /**
     * The avatar image data is held as a String rather than a byte array, both in JSON and in its
     * text column; avatarImageUrl is kept beside it as a separate field.
     */
    @JsonProperty("avatarImageBytes")
    @Expose
    @ColumnInfo(name = "avatarImageBytes")
    private String avatarImageBytes;
    @JsonProperty("avatarImageUrl")
    @Expose
    @ColumnInfo(name = "avatarImageUrl")
    private String avatarImageUrl;

    /**
     * a flag to know if this user is "my" user or not
     */
    @ColumnInfo(name = "isSelf")
    private boolean isSelf = false;

    /**
     * the kind of user searched, avatar users by default
     */
    @ColumnInfo(name = "typeOfUserSearched")
    private String typeOfUserSearched = "avtar_users";
    @JsonProperty("markerName")
    @Expose
    @ColumnInfo(name = "markerName")
    private String markerName;

    /**
     * Room and Jackson both create instances through this constructor and then fill the fields;
     * removing it breaks both, since neither is pointed at any other constructor.
     */
    public CheckUsersResponse() {
        /*Empty constructor for Jackson and Room to work */
    }

    /**
     * Builds a failure-only object with every other field null, false or at its default, so an
     * error can travel through code that expects this type.
     */
    @Ignore
    public CheckUsersResponse(String RESULT_FAILURE) {
        this.RESULT_FAILURE = RESULT_FAILURE;
    }

    /**
     * Leaves RESULT_SUCCESS, avatarImageUrl and markerName null, isSelf false and
     * typeOfUserSearched at its default value.
     */
    @Ignore
    public CheckUsersResponse(String uid, String post, String mail,
                              String phones, String mainPhone, String name, String description, String id, boolean isVisible, boolean isSendingUserMessagesEnabled,
                              String avatarImageBytes) {
        this.uid = uid;
        this.post = post;
        this.mail = mail;
        this.phones = phones;
        this.mainPhone = mainPhone;
        this.name = name;
        this.description = description;
        this.id = id;
        this.isVisible = isVisible;
        this.isSendingUserMessagesEnabled = isSendingUserMessagesEnabled;
        this.avatarImageBytes = avatarImageBytes;
    }

    /**
     * Also sets RESULT_SUCCESS and avatarImageUrl, but still leaves markerName null, isSelf false
     * and typeOfUserSearched at its default.
     */
    @Ignore
    public CheckUsersResponse(String uid, String post, String mail,
                              String phones, String mainPhone, String name, String description, String id, boolean isVisible, boolean isSendingUserMessagesEnabled,
                              String RESULT_SUCCESS, String avatarImageBytes, String avatarImageUrl) {
        this.uid = uid;
        this.post = post;
        this.mail = mail;
        this.phones = phones;
        this.mainPhone = mainPhone;
        this.name = name;
        this.description = description;
        this.id = id;
        this.isVisible = isVisible;
        this.isSendingUserMessagesEnabled = isSendingUserMessagesEnabled;
        this.RESULT_SUCCESS = RESULT_SUCCESS;
        this.avatarImageBytes = avatarImageBytes;
        this.avatarImageUrl = avatarImageUrl;
    }

    /**
     * Same as the thirteen-argument form plus typeOfUserSearched; passing null here replaces the
     * default with null rather than keeping it.
     */
    @Ignore
    public CheckUsersResponse(String uid, String post, String mail,
                              String phones, String mainPhone, String name, String description, String id, boolean isVisible, boolean isSendingUserMessagesEnabled,
                              String RESULT_SUCCESS, String avatarImageBytes, String avatarImageUrl, String typeOfUserSearched) {
        this.uid = uid;
        this.post = post;
        this.mail = mail;
        this.phones = phones;
        this.mainPhone = mainPhone;
        this.name = name;
        this.description = description;
        this.id = id;
        this.isVisible = isVisible;
        this.isSendingUserMessagesEnabled = isSendingUserMessagesEnabled;
        this.RESULT_SUCCESS = RESULT_SUCCESS;
        this.avatarImageBytes = avatarImageBytes;
        this.avatarImageUrl = avatarImageUrl;
        this.typeOfUserSearched = typeOfUserSearched;
    }

    @Ignore
    public CheckUsersResponse(String uid, String post, String mail,
                              String phones, String mainPhone, String name, String description, @NonNull String id, boolean isVisible, boolean isSendingUserMessagesEnabled,
                              String RESULT_SUCCESS, String avatarImageBytes, String avatarImageUrl, boolean isSelf,
                              String typeOfUserSearched, String markerName) {
        this.uid = uid;
        this.post = post;
        this.mail = mail;
        this.phones = phones;
        this.mainPhone = mainPhone;
        this.name = name;
        this.description = description;
        this.id = id;
        this.isVisible = isVisible;
        this.isSendingUserMessagesEnabled = isSendingUserMessagesEnabled;
        this.RESULT_SUCCESS = RESULT_SUCCESS;
        this.avatarImageBytes = avatarImageBytes;
        this.avatarImageUrl = avatarImageUrl;
        this.isSelf = isSelf;
        this.typeOfUserSearched = typeOfUserSearched;
        this.markerName = markerName;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPost() {
        return post;
    }

    public void setPost(String post) {
        this.post = post;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    /**
     * Alias of getPhones: both return the phones field.
     */
    public String getPhone() {
        return phones;
    }

    public void setPhone(String phone) {
        this.phones = phone;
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

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setVisible(boolean visible) {
        isVisible = visible;
    }

    public boolean isSendingUserMessagesEnabled() {
        return isSendingUserMessagesEnabled;
    }

    public void setSendingUserMessagesEnabled(boolean sendingUserMessagesEnabled) {
        isSendingUserMessagesEnabled = sendingUserMessagesEnabled;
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

    public String getAvatarImageBytes() {
        return avatarImageBytes;
    }

    public void setAvatarImageBytes(String avatarImageBytes) {
        this.avatarImageBytes = avatarImageBytes;
    }

    public String getPhones() {
        return phones;
    }

    public void setPhones(String phones) {
        this.phones = phones;
    }

    public String getAvatarImageUrl() {
        return avatarImageUrl;
    }

    public void setAvatarImageUrl(String avatarImageUrl) {
        this.avatarImageUrl = avatarImageUrl;
    }

    public String getTypeOfUserSearched() {
        return typeOfUserSearched;
    }

    public void setTypeOfUserSearched(String typeOfUserSearched) {
        this.typeOfUserSearched = typeOfUserSearched;
    }

    public String getMainPhone() {
        return mainPhone;
    }

    public void setMainPhone(String mainPhone) {
        this.mainPhone = mainPhone;
    }

    public boolean isSelf() {
        return isSelf;
    }

    public void setSelf(boolean self) {
        isSelf = self;
    }

    public String getMarkerName() {
        return markerName;
    }

    public void setMarkerName(String markerName) {
        this.markerName = markerName;
    }
}
