/*
 * Loader that checks an SMS code through CommunicationLink.checkSMS on a background thread. When
 * the call throws, it keeps the exception in error and returns null, so the caller can find the
 * cause through getError.
 */
package com.evtelin.retrofit.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evtelin.retrofit.CommunicationLink;
import com.evtelin.server_request.CheckSMSRequest;
import com.evtelin.server_request.CheckSMSResponse;

public class SMSLoader extends AsyncTaskLoader<CheckSMSResponse> {

    private Context mContext;
    CheckSMSRequest checkSMSRequest;
    /**
     * Assigned only on failure and never reset, so after a later success it still holds the
     * earlier exception.
     */
    private Exception error;

    public SMSLoader(Context context, CheckSMSRequest checkSMSRequest) {
        super(context);
        this.mContext = context;
        this.checkSMSRequest = checkSMSRequest;
    }

    @Override
    public CheckSMSResponse loadInBackground() {
        try {
            Gson gson = new GsonBuilder().create();
            String json = gson.toJson(checkSMSRequest);
            return CommunicationLink.checkSMS(checkSMSRequest);
        } catch (Exception e) {
            e.printStackTrace();
            error = e;
            return null;
        }
    }

    /**
     * Why the last load gave null: a RetrofitException of kind HTTP carries the server's error body.
     */
    public Exception getError() {
        return error;
    }

    /**
     * Every start sends the check again; no result is cached.
     */
    @Override
    protected void onStartLoading() {
        forceLoad();
    }
}
