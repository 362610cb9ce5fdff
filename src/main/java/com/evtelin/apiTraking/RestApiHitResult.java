/*
 * A plain record of one REST call: when it happened, which service it was and whether it
 * succeeded. ApiTrackerService filters these records by eventDateTime and counts the success
 * flags.
 */
package com.evtelin.apiTraking;

import java.util.Date;

public class RestApiHitResult
{
    private  Date eventDateTime;
    private String restServiceName;
    private boolean isHitResultSuccessfull;

    public Date getEventDateTime() {
        return eventDateTime;
    }

    public void setEventDateTime(Date eventDateTime) {
        this.eventDateTime = eventDateTime;
    }

    public String getRestServiceName() {
        return restServiceName;
    }

    public void setRestServiceName(String restServiceName) {
        this.restServiceName = restServiceName;
    }

    public boolean isHitResultSuccessfull() {
        return isHitResultSuccessfull;
    }

    /**
     * RestApiStatistics.addApi calls this with its own status, which replaces any flag set through
     * the constructor.
     */
    public void setHitResultSuccessfull(boolean hitResultSuccessfull) {
        isHitResultSuccessfull = hitResultSuccessfull;
    }

    /**
     * Leaves every field unset; eventDateTime stays null until setEventDateTime is called.
     */
    public RestApiHitResult() {
    }

    public RestApiHitResult(Date eventDateTime, String restServiceName, boolean isHitResultSuccessfull) {
        this.eventDateTime = eventDateTime;
        this.restServiceName = restServiceName;
        this.isHitResultSuccessfull = isHitResultSuccessfull;
    }
}
