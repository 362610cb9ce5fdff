/*
 * Shows a yes/no bottom sheet for cancelling one appointment and, on yes, sends the cancel request
 * and reports the outcome. setupDialog reads the arguments into appointmentId and timeSlot and
 * creates progressDialog; cancelAppointment later reads all three, so it only runs from the yes
 * button that setupDialog wires. The request goes out through Retrofit; the callback closes the
 * progress dialog, records the call in RestApiStatistics and then returns a result to the
 * activity, shows a toast, hands the error to Utility.actionOnError or opens CommonErrorActivity.
 */
package com.evtelin.custom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.View;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.evtelin.R;
import com.evtelin.activity.CommonErrorActivity;
import com.evtelin.apiTraking.RestApiHitResult;
import com.evtelin.apiTraking.RestApiStatistics;
import com.evtelin.retrofit.CommunicationApi;
import com.evtelin.retrofit.service.SmartOfficeService;
import com.evtelin.server_request.CancelRoomRequest;
import com.evtelin.server_request.CheckSMSResponse;
import com.evtelin.server_request.OTPResponse;
import com.evtelin.utils.Preference;
import com.evtelin.utils.Utility;
import com.evtelin.utils.Constants;

import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.impl.auth.BasicScheme;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Asks whether to cancel one appointment (arguments "appointment_id", "time_slot",
 * "meeting_subject"). Yes sends rest/cancelEwsAppointment; on "ok" the hosting activity returns
 * RESULT_OK with "finish" = "meeting_cancel", "appointment_id" and "time_slot" and closes.
 */
public class BottomSheetForCancellingAppointment extends BottomSheetDialogFragment {

    private String appointmentId;
    private String timeSlot;
    private ProgressDialog progressDialog;

    /**
     * setupDialog is marked in the support library as restricted to library use, so the lint check
     * is suppressed here.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.bottom_sheet_cancel_appointment, null);
        // getArguments() must be set by the caller before the sheet is shown; the id and slot are
        // kept in fields because the response callback puts them into the result Intent.
        appointmentId = getArguments().getString("appointment_id");
        timeSlot = getArguments().getString("time_slot");
        String subject = getArguments().getString("meeting_subject");
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.please_wait));

        TextView question = contentView.findViewById(R.id.cancelQuestion);
        // A missing subject becomes an empty string in the question; timeSlot is passed as it is.
        question.setText(getString(R.string.ui_cancel_meeting_question, subject != null ? subject : "", timeSlot));
        contentView.findViewById(R.id.cancelYes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelAppointment();
            }
        });
        contentView.findViewById(R.id.cancelNo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        dialog.setContentView(contentView);
    }

    /**
     * Checks connectivity, builds the request and Basic authorization header from the stored user
     * data, and sends it asynchronously; the progress dialog is shown without cancel so the user
     * waits for onResponse or onFailure.
     */
    private void cancelAppointment() {
        CheckSMSResponse userData = new GsonBuilder().create().fromJson(Preference.getUserData(), CheckSMSResponse.class);
        // Category "1" may use any connection; the others need Wi-Fi.
        boolean connected = userData.getCategory().equalsIgnoreCase("1")
                ? Utility.isInternetConnected(getActivity()) : Utility.isInternetConnectedWifi(getActivity());
        if (!connected) {
            Utility.showToast(getActivity(), getString(R.string.no_internet));
            return;
        }
        // setCancelable(false) is called after show(), so the back key cannot close the progress
        // dialog while the call runs.
        progressDialog.show();
        progressDialog.setCancelable(false);
        Retrofit retrofit = new Retrofit.Builder().baseUrl(Preference.getAPPURL())
                .addConverterFactory(GsonConverterFactory.create()).client(CommunicationApi.getDefaultOkHttpClient()).build();
        CancelRoomRequest request = new CancelRoomRequest();
        request.setAppointmentEwsId(appointmentId);
        request.setTokenUUID(Preference.getTokenUUID());
        request.setWifiSSID(Utility.getCurrentWifiSSID(getActivity()));
        // The header value is built by BasicScheme from the user's uid.
        String auth = BasicScheme.authenticate(new UsernamePasswordCredentials(userData.getUid(), userData.getUid()), "UTF-8", false).getValue();
        // Created before enqueue so both callbacks record the same hit as a success or a failure.
        final RestApiHitResult restApiHitResult = Utility.getRestApiHitResultObject("rest/cancelEwsAppointment");
        retrofit.create(SmartOfficeService.class).cancelRoom(auth, request).enqueue(new Callback<OTPResponse>() {
            @Override
            public void onResponse(Call<OTPResponse> call, Response<OTPResponse> response) {
                // Dismissed before the activity check so the progress dialog is closed even when
                // the fragment has been detached.
                progressDialog.dismiss();
                Activity activity = getActivity();
                // A null activity means the fragment is no longer attached; nothing else can be
                // shown, so the callback stops here.
                if (activity == null) {
                    return;
                }
                if (response.body() != null) {
                    // A parsed body counts as a successful hit whatever its RESULT_SUCCESS value
                    // is.
                    RestApiStatistics.getInstance().addApi(restApiHitResult, true);
                    if (response.body().getRESULT_SUCCESS() != null) {
                        // Only "ok", in any letter case, finishes the activity; any other non-null
                        // value leaves the sheet open without a message.
                        if (response.body().getRESULT_SUCCESS().equalsIgnoreCase("ok")) {
                            Intent result = new Intent();
                            result.putExtra("finish", "meeting_cancel");
                            result.putExtra("appointment_id", appointmentId);
                            result.putExtra("time_slot", timeSlot);
                            activity.setResult(Activity.RESULT_OK, result);
                            // dismissAllowingStateLoss is used because the response can arrive
                            // after the activity has saved its state.
                            dismissAllowingStateLoss();
                            activity.finish();
                        }
                    } else {
                        // With no RESULT_SUCCESS the server's RESULT_FAILURE text is shown as a
                        // toast.
                        Utility.showToast(activity, response.body().getRESULT_FAILURE());
                    }
                } else {
                    RestApiStatistics.getInstance().addApi(restApiHitResult, false);
                    try {
                        // The error body is parsed as JSON with ERROR_CODE and RESULT_FAILURE; a
                        // missing body, a read failure or a missing key lands in the catch below.
                        JSONObject error = new JSONObject(response.errorBody().string());
                        // A server-exception code only shows the message; every other code is
                        // passed to Utility.actionOnError with the code as a string.
                        if (error.getInt("ERROR_CODE") == Constants.REST_RESPONSE_ERROR_CODE_SERVER_EXCEPTION) {
                            Utility.showToast(activity, error.getString("RESULT_FAILURE"));
                        } else {
                            Utility.actionOnError(activity, error.getString("ERROR_CODE"), error.getString("RESULT_FAILURE"));
                        }
                    } catch (Exception e) {
                        // Any parse or read failure is shown by its exception message.
                        Utility.showToast(activity, e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<OTPResponse> call, Throwable t) {
                // A transport failure, with no HTTP response at all, is shown as the no-internet
                // error screen.
                RestApiStatistics.getInstance().addApi(restApiHitResult, false);
                progressDialog.dismiss();
                // startActivity on the fragment needs it to be attached, hence the check.
                if (getActivity() != null) {
                    Intent errorIntent = new Intent(getActivity(), CommonErrorActivity.class);
                    errorIntent.putExtra("type", Constants.ERROR_NO_INTERNET);
                    startActivity(errorIntent);
                }
            }
        });
    }
}
