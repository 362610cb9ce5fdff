package com.evtelin.retrofit;

import android.util.Log;

import com.evtelin.retrofit.service.SmartOfficeService;
import com.evtelin.utils.Preference;
import com.evtelin.utils.Utility;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;
import okhttp3.logging.HttpLoggingInterceptor.Logger;

import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

public class CommunicationApi {

    private static final String PROTOCOL_CHARSET = "utf-8";
    private static final String PROTOCOL_CONTENT_TYPE = String.format(
            "application/json; charset=%s", PROTOCOL_CHARSET);

    private static final String PROTOCOL_CONTENT_TYPE_2 = String.format(
            "application/json; charset=%s", PROTOCOL_CHARSET);
    private static final String API_BASE_URL =  Preference.getAPPURL();;

    private static final String API_CALLER_URL = API_BASE_URL;

    public static SmartOfficeService service;

    private static String serviceUrl;

    public static SmartOfficeService getService() {
        // Rebuilt when the server URL typed on the launcher changes.
        if (service  == null || !Preference.getAPPURL().equals(serviceUrl)) {
            serviceUrl = Preference.getAPPURL();
            service = restAdapterGen(serviceUrl);
        }
        return service;
    }

    public static SmartOfficeService restAdapterGen(String baseUrl) {

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(JacksonConverterFactory.create())
                .client(getDefaultOkHttpClient())
                .build();

        return retrofit.create(SmartOfficeService.class);
    }

    public synchronized static OkHttpClient getDefaultOkHttpClient() {

        Interceptor paramsInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                request = request.newBuilder()
                        .addHeader("Accept", "application/json")

                        .addHeader("Content-Type", "application/json")
                        .addHeader("Content-Encoding", "UTF-8")
                        .cacheControl(CacheControl.FORCE_NETWORK)
                        .build();

                return chain.proceed(request);
            }
        };

        Logger logger = new Logger() {
            @Override
            public void log(String message) {
                // Skip header lines such as cookies and credentials
                if(message.startsWith("C")||message.startsWith("Set")||message.startsWith("Authorization")||message.startsWith("X-Powered-By")||message.startsWith("Server:"))
                {

                }else {

                    Log.d("responseHttp", message);
                    Utility.saveAPILog(message);
                }
            }
        };

        HttpLoggingInterceptor loggingInterceptor =
                new HttpLoggingInterceptor(logger);
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.connectTimeout(0, TimeUnit.MICROSECONDS).writeTimeout(0, TimeUnit.MICROSECONDS).readTimeout(0, TimeUnit.MICROSECONDS);

        httpClient.interceptors().add(loggingInterceptor);

        httpClient.interceptors().add(paramsInterceptor);

        return httpClient.build();
    }

}
