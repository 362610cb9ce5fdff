/*
 * Wraps a JSON reply holding a list of CustomObjectDictionaryData records together with success
 * and failure strings. Jackson builds it through the no-argument constructor, and the one-argument
 * constructor creates a failure-only reply whose list is null.
 */
package com.evtelin.server_request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CustomObjectsDictionaryResponse implements Serializable {

    @JsonProperty("RESULT_SUCCESS")
    @Expose
    private String RESULT_SUCCESS;
    @JsonProperty("RESULT_FAILURE")
    @Expose
    private String RESULT_FAILURE;

    /**
     * customObjects stays null, not empty, when the key is absent or the failure constructor is
     * used, so callers must check for null before iterating.
     */
    @JsonProperty("customObjects")
    @Expose
    private List<CustomObjectDictionaryData> customObjects;

    public CustomObjectsDictionaryResponse() {/*Empty constructor for Jackson to work */}

    public CustomObjectsDictionaryResponse(String RESULT_FAILURE) {
        this.RESULT_FAILURE = RESULT_FAILURE;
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

    public List<CustomObjectDictionaryData> getCustomObjects() {
        return customObjects;
    }

    public void setCustomObjects(List<CustomObjectDictionaryData> customObjects) {
        this.customObjects = customObjects;
    }

}
