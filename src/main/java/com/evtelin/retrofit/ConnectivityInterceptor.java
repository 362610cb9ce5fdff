/*
 * OkHttp interceptor that stops each request before it is sent by throwing NoConnectivityException
 * when Utility.isInternetConnectedWifi returns false for the stored context; otherwise it forwards
 * the request.
 */
package com.evtelin.retrofit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evtelin.utils.NoConnectivityException;
import com.evtelin.utils.Utility;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ConnectivityInterceptor implements Interceptor {

    private Context mContext;

    public ConnectivityInterceptor(Context context) {
        mContext = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        if (!Utility.isInternetConnectedWifi(mContext)) {

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {

                }
            });

            throw new NoConnectivityException();
        }
        // Rebuilding through newBuilder changes nothing, so the request proceeds as it arrived.
        Request.Builder builder = chain.request().newBuilder();
        return chain.proceed(builder.build());
    }
}
