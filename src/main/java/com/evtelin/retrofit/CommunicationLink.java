/*
 * Wraps the server calls declared in SmartOfficeService. Each public method picks an Authorization
 * value, builds a Call through CommunicationApi.getService and runs it synchronously with
 * getResponse, which returns the parsed body or throws RetrofitException on a non-2xx status.
 * actionOTP and checkSMS always send a fixed Basic credential. sendMsg and makeMasterUser derive
 * their credential from stored user data when there is any. The loaders call these blocking
 * methods from loadInBackground.
 */
package com.evtelin.retrofit;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evtelin.retrofit.service.SmartOfficeService;
import com.evtelin.server_request.CheckSMSRequest;
import com.evtelin.server_request.CheckSMSResponse;
import com.evtelin.server_request.HIDInvitationRequest;
import com.evtelin.server_request.MessageResponse;
import com.evtelin.server_request.OTPRequest;
import com.evtelin.server_request.OTPResponse;
import com.evtelin.server_request.SendMessageRequest;
import com.evtelin.utils.Preference;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.impl.auth.BasicScheme;

import retrofit2.Call;

public class CommunicationLink {

    /**
     * Unchecked cast: T is inferred from the caller's assignment, so a mismatch with the Call's
     * body type surfaces as ClassCastException at the caller.
     */
    public static <T> T getResponse(Call call) throws IOException {
        retrofit2.Response response = call.execute();
        if (!response.isSuccessful()) {
            // The exception carries the URL, status and raw response, but a null Retrofit, so
            // getRetrofit returns null for these errors.
            throw RetrofitException.httpError(call.request().url().toString(), response.code(), response, null);
        }
        return (T) response.body();
    }

    /**
     * The status is not checked; Retrofit's errorBody is null for a successful response, so this
     * only yields data when the call failed.
     */
    public static <T> T getErrorResponse(Call call) throws IOException {
        retrofit2.Response response = call.execute();
        return (T) response.errorBody();
    }


    public static OTPResponse actionOTP(OTPRequest otpRequest) throws Exception {
        return getResponse(CommunicationApi.getService().otp("Basic BASIC_AUTH_CREDENTIALS_PLACEHOLDER", otpRequest));
    }

    public static CheckSMSResponse checkSMS(CheckSMSRequest checkSMSRequest) throws Exception {
        return getResponse(CommunicationApi.getService().checkSMS("Basic BASIC_AUTH_CREDENTIALS_PLACEHOLDER",checkSMSRequest));
    }

    public static MessageResponse sendMsg(SendMessageRequest sendMessageRequest) throws Exception {
        SmartOfficeService smartOfficeService=CommunicationApi.getService();
        String values = "";
        // Non-empty user data is parsed as a CheckSMSResponse, and its uid becomes both user name
        // and password of a Basic header. For example, uid 42 gives 42:42, which is NDI6NDI= in
        // Base64, so the value is Basic NDI6NDI=.
        if(!Preference.getUserData().equalsIgnoreCase("")) {
            Gson gson = new GsonBuilder().create();
            CheckSMSResponse checkSMSResponse = gson.fromJson(Preference.getUserData(), CheckSMSResponse.class);
            UsernamePasswordCredentials upc = new UsernamePasswordCredentials(checkSMSResponse.getUid(), checkSMSResponse.getUid());
            BasicScheme basicAuth = new BasicScheme();
            // false requests an Authorization header rather than a proxy one; only its value is
            // kept because Retrofit supplies the header name.
            Header auth = basicAuth.authenticate(upc, "UTF-8", false);
           values = auth.getValue();
        }else{
           values = "Basic BASIC_AUTH_CREDENTIALS_PLACEHOLDER";
        }
        return getResponse(smartOfficeService.sendMessage(values,sendMessageRequest));
    }

    public static OTPResponse makeMasterUser(HIDInvitationRequest hidInvitationRequest) throws Exception {
        SmartOfficeService smartOfficeService=CommunicationApi.getService();
        String values = "";
        // Same header choice as sendMsg, here sent to setTokenMaster.
        if(!Preference.getUserData().equalsIgnoreCase("")) {
            Gson gson = new GsonBuilder().create();
            CheckSMSResponse checkSMSResponse = gson.fromJson(Preference.getUserData(), CheckSMSResponse.class);
            UsernamePasswordCredentials upc = new UsernamePasswordCredentials(checkSMSResponse.getUid(), checkSMSResponse.getUid());
            BasicScheme basicAuth = new BasicScheme();
            Header auth = basicAuth.authenticate(upc, "UTF-8", false);
            values = auth.getValue();
        }else{
            values = "Basic BASIC_AUTH_CREDENTIALS_PLACEHOLDER";
        }
        return getResponse(smartOfficeService.setTokenMaster(values,hidInvitationRequest));
    }

}
