/*
 * Loader that sends one SendMessageRequest through CommunicationLink.sendMsg on a background
 * thread. When the call throws, including the RetrofitException for a non-2xx reply, it prints the
 * stack trace and yields null.
 */
package com.evtelin.retrofit.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evtelin.retrofit.CommunicationLink;
import com.evtelin.server_request.MessageResponse;
import com.evtelin.server_request.SendMessageRequest;

public class MessageLoader extends AsyncTaskLoader<MessageResponse> {

    private Context mContext;
    SendMessageRequest sendMessageRequest;
    /**
     * Last delivered result; a failed load delivers null here, so the next start sends the message
     * again.
     */
    private MessageResponse messageResponse;

    public MessageLoader(Context context, SendMessageRequest sendMessageRequest) {
        super(context);
        this.mContext = context;
        this.sendMessageRequest = sendMessageRequest;
    }

    @Override
    public MessageResponse loadInBackground() {
        try {
            Gson gson = new GsonBuilder().create();
            String json = gson.toJson(sendMessageRequest);
            return CommunicationLink.sendMsg(sendMessageRequest);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void deliverResult(MessageResponse data) {
        // Cached before being passed on, so onStartLoading can redeliver it without a second
        // network call.
        messageResponse = data;
        super.deliverResult(data);
    }

    // A started loader sends the message once; a later start delivers the answer it got.
    @Override
    protected void onStartLoading() {
        if (messageResponse != null) {
            deliverResult(messageResponse);
        } else {
            forceLoad();
        }
    }
}
