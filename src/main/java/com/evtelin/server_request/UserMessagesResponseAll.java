/*
 * Holds a server reply that carries two message lists, one under the key userMessagesMobile and
 * one under userMessagesWeb, along with success and failure strings. Jackson maps the
 * @JsonProperty keys and ignores unknown ones, Gson uses the @Expose fields, and code can also
 * build the object through its constructors.
 */
package com.evtelin.server_request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserMessagesResponseAll implements Serializable {

    @Expose
    @JsonProperty("RESULT_SUCCESS")
    private String RESULT_SUCCESS;
    @Expose
    @JsonProperty("RESULT_FAILURE")
    private String RESULT_FAILURE;
    @Expose
    @JsonProperty("userMessagesMobile")
    private ArrayList<UserMessagesData> userMessagesMobile;
        @Expose
    @JsonProperty("userMessagesWeb")
    private ArrayList<UserMessagesData> userMessagesWeb;



    /**
     * Sets the success string and both lists. No constructor takes RESULT_FAILURE, so it stays
     * null unless setRESULT_FAILURE or a parser fills it.
     */
    public UserMessagesResponseAll( String RESULT_SUCCESS,
                                    ArrayList<UserMessagesData> userMessagesMobile,
                                    ArrayList<UserMessagesData> userMessagesWeb) {
        this.RESULT_SUCCESS = RESULT_SUCCESS;
        this.userMessagesMobile = userMessagesMobile;
        this.userMessagesWeb = userMessagesWeb;
    }

    /**
     * Both lists stay null here, so getUserMessagesMobile and getUserMessagesWeb return null until
     * they are set.
     */
    public UserMessagesResponseAll(String RESULT_SUCCESS) {
        this.RESULT_SUCCESS = RESULT_SUCCESS;
    }

    /**
     * Jackson needs this no-argument constructor to create the object before filling fields.
     */
    public UserMessagesResponseAll() {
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

    public ArrayList<UserMessagesData> getUserMessagesMobile() {
        return userMessagesMobile;
    }

    public void setUserMessagesMobile(ArrayList<UserMessagesData> userMessagesMobile) {
        this.userMessagesMobile = userMessagesMobile;
    }

    public ArrayList<UserMessagesData> getUserMessagesWeb() {
        return userMessagesWeb;
    }

    public void setUserMessagesWeb(ArrayList<UserMessagesData> userMessagesWeb) {
        this.userMessagesWeb = userMessagesWeb;
    }
}
