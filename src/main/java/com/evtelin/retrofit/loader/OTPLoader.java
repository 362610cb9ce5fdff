/*
 * Loader that requests an OTP through CommunicationLink.actionOTP on a background thread. Any
 * exception, such as a RetrofitException for a non-2xx reply, is printed and turned into a null
 * result.
 */
package com.evtelin.retrofit.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evtelin.retrofit.CommunicationLink;
import com.evtelin.server_request.OTPRequest;
import com.evtelin.server_request.OTPResponse;

public class OTPLoader extends AsyncTaskLoader<OTPResponse> {

    private Context mContext;
    OTPRequest otpRequest;

    public OTPLoader(Context context, OTPRequest otpRequest) {
        super(context);
        this.mContext = context;
        this.otpRequest = otpRequest;
    }

    @Override
    public OTPResponse loadInBackground() {
        try {
            Gson gson = new GsonBuilder().create();
            String json = gson.toJson(otpRequest);
            return CommunicationLink.actionOTP(otpRequest);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Nothing is cached, so every start sends the OTP request again.
     */
    @Override
    protected void onStartLoading() {
        forceLoad();
    }
}
