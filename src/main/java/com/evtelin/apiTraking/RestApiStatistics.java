/*
 * A lazily created singleton that keeps every recorded REST hit in arrival order. addApi sets the
 * success flag, writes a log line through Utility.saveAPILog and appends the hit.
 * getRestApiHitResults returns the stored list itself, and ApiTrackerService reads it to compute
 * success rates.
 */
package com.evtelin.apiTraking;

import com.evtelin.utils.Utility;

import java.util.ArrayList;
import java.util.List;

public class RestApiStatistics
{
    private static RestApiStatistics instance;
    private List<RestApiHitResult> restApiHitResults;

    private RestApiStatistics() {
        restApiHitResults = new ArrayList<>();
        instance = this;
    }

    public static RestApiStatistics getInstance() {
        if (instance == null) {
            instance = new RestApiStatistics();
        }
        return instance;
    }

    public List<RestApiHitResult> getRestApiHitResults() {
        return restApiHitResults;
    }

    /**
     * The status argument decides the stored success flag, whatever flag the object had before.
     */
    public void addApi(RestApiHitResult restApiResult, boolean status) {
        restApiResult.setHitResultSuccessfull(status);
        Utility.saveAPILog("API Name" + restApiResult.getRestServiceName() + " Time  " + restApiResult.getEventDateTime() + " Is consumed Successfully " + restApiResult.isHitResultSuccessfull());
        restApiHitResults.add(restApiResult);

    }
}
