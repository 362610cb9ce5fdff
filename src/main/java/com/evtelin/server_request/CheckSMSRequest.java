/*
 * Sends a phone number and the SMS code the user entered, as Gson fields under phoneNumber and
 * userSMSCode. Build it with both values through the two-argument constructor, or build it empty
 * and fill it through the setters.
 */
package com.evtelin.server_request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CheckSMSRequest
{
	@Expose
	@SerializedName("phoneNumber")
	private String phoneNumber;
	@Expose
	@SerializedName("userSMSCode")
	private String userSMSCode;

	public CheckSMSRequest(String phoneNumber, String userSMSCode)
	{
		this.phoneNumber = phoneNumber;
		this.userSMSCode = userSMSCode;
	}

	public CheckSMSRequest()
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

	public String getUserSMSCode()
	{
		return userSMSCode;
	}

	public void setUserSMSCode(String userSMSCode)
	{
		this.userSMSCode = userSMSCode;
	}
}
