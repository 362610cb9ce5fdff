/*
 * Request body holding a single phone number, written to JSON under the key phoneNumber; the
 * no-argument constructor leaves it null, and Gson omits nulls by default.
 */
package com.evtelin.server_request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OTPRequest
{

    @SerializedName("phoneNumber")
    @Expose
    private String phoneNumber;

    public OTPRequest(String phoneNumber)
    {
        this.phoneNumber = phoneNumber;
    }

    public OTPRequest()
    {
    }

    public String getPhoneNumber()
    {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber)
    {
        this.phoneNumber = phoneNumber;
    }
}
