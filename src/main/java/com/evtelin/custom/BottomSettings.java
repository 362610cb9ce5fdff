/*
 * setupDialog builds the whole sheet from the serialized room argument, so that argument must be
 * set before the sheet is shown. A one-shot layout listener measures the content and reports it
 * through TransparentHeightMeasured, and onDismiss forwards every dismissal to
 * BottomUserDialogDismiss. Tapping the meetings view builds a request for the current week and
 * sends it with basic auth made from the stored user's uid. The outcome is recorded in
 * RestApiStatistics, and an OK answer hands the meetings, the request and the room to
 * NewMeetingInfo and then closes the sheet.
 */
package com.evtelin.custom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.evtelin.R;
import com.evtelin.activity.CommonErrorActivity;
import com.evtelin.activity.NewMeetingInfo;
import com.evtelin.apiTraking.RestApiHitResult;
import com.evtelin.apiTraking.RestApiStatistics;
import com.evtelin.callbacks.BottomUserDialogDismiss;
import com.evtelin.interfaces.NavigationType;
import com.evtelin.retrofit.CommunicationApi;
import com.evtelin.retrofit.service.SmartOfficeService;
import com.evtelin.server_request.CheckSMSResponse;
import com.evtelin.server_request.FloorResponseData;
import com.evtelin.server_request.GetReservedEWSRoomRequest;
import com.evtelin.server_request.ReservedEWSRooms;
import com.evtelin.server_request.ReservedRoomResponseData;
import com.evtelin.server_request.RoomDictionaryData;
import com.evtelin.utils.Preference;
import com.evtelin.utils.Utility;
import com.evtelin.utils.Constants;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.impl.auth.BasicScheme;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Meeting-room sheet on the home map (argument "room_detail"): the room's name, description and
 * floor, and its meetings of the current week, which load through rest/getEwsRoomAppointments
 * and open NewMeetingInfo as NavigationType.ROOM. After the first layout the sheet's height goes
 * to totalHeight and to the height listener, so the map can keep the room above the sheet.
 */
public class BottomSettings extends BottomSheetDialogFragment {

    /**
     * Lets the host learn the laid-out height of the sheet; it is called at most once per
     * setupDialog.
     */
    public interface TransparentHeightMeasured {
        void getTransparentHeight(int height);
    }

    /**
     * Height of the shown sheet, 0 until it has been laid out.
     */
    public int totalHeight;
    /**
     * Must be set before the first layout to be called; a listener set later is never told, and
     * only totalHeight can be read.
     */
    private TransparentHeightMeasured transparentHeightListener;
    private BottomUserDialogDismiss dialogDismiss;
    private RoomDictionaryData room;
    private ProgressDialog progressDialog;
    /**
     * Kept in a field so the response callback can pass the same request on to NewMeetingInfo as
     * "request_data".
     */
    private GetReservedEWSRoomRequest roomRequest;

    public void onTransparentHeightMeasured(TransparentHeightMeasured listener) {
        this.transparentHeightListener = listener;
    }

    public void setDialogDismiss(BottomUserDialogDismiss dialogDismiss) {
        this.dialogDismiss = dialogDismiss;
    }

    /**
     * Suppressed because setupDialog is marked as restricted to the support library, yet it is
     * overridden here to supply the custom content.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(final Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        final View contentView = View.inflate(getContext(), R.layout.bottom_settings, null);
        // The "room_detail" argument is required: without arguments getArguments() returns null,
        // and a missing key leaves room null, so either fails here.
        room = (RoomDictionaryData) getArguments().getSerializable("room_detail");
        // Reset so a sheet set up again reports 0 until the new layout has been measured.
        totalHeight = 0;
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.please_wait));

        ((TextView) contentView.findViewById(R.id.roomName)).setText(room.getName());
        TextView description = contentView.findViewById(R.id.roomDescription);
        // A null or empty description hides its row instead of leaving a blank line.
        if (room.getDescription() == null || room.getDescription().equals("")) {
            description.setVisibility(View.GONE);
        } else {
            description.setText(room.getDescription());
        }
        TextView floor = contentView.findViewById(R.id.roomFloor);
        // The floor name is looked up by the room's floor map id; when no floor matches, the floor
        // row is hidden.
        FloorResponseData floorData = Utility.getFloorMapFromId(String.valueOf(room.getFloorMapId()));
        if (floorData != null) {
            floor.setText(floorData.getName());
        } else {
            floor.setVisibility(View.GONE);
        }
        contentView.findViewById(R.id.roomClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        contentView.findViewById(R.id.roomMeetings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadWeekMeetings();
            }
        });
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first, so later layout passes of the same view do not report the height
                // again.
                contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                totalHeight = contentView.getHeight();
                if (transparentHeightListener != null) {
                    transparentHeightListener.getTransparentHeight(totalHeight);
                }
            }
        });

        dialog.setContentView(contentView);
        // The map behind stays undimmed and the sheet opens fully.
        dialog.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Looked up in onShow, when the sheet view exists; forcing STATE_EXPANDED skips
                // the collapsed peek state the sheet would otherwise open in.
                FrameLayout bottomSheet = (FrameLayout) ((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet);
                if (bottomSheet != null) {
                    BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The host is told after super, for every dismissal, including the
        // dismissAllowingStateLoss after a successful load.
        super.onDismiss(dialog);
        if (dialogDismiss != null) {
            dialogDismiss.onDialogDismiss();
        }
    }

    /**
     * Monday 00:00:00.000 to Sunday 23:59:59.000 of the current week, Moscow offset.
     */
    private void loadWeekMeetings() {
        // Each comma-separated half of the week string is split at its first space into a date and
        // the rest, and the time is inserted between them; for example, a half "A B" becomes "A
        // 00:00:00.000 B".
        String[] week = BottomSheetOnHome.getCurrentWeek(Calendar.getInstance(new Locale("ru"))).split(",");
        // Final because the callback passes it on as the "date_time" extra.
        final String fromDate = week[0].split(" ", 2)[0] + " 00:00:00.000 " + week[0].split(" ", 2)[1];
        String toDate = week[1].split(" ", 2)[0] + " 23:59:59.000 " + week[1].split(" ", 2)[1];

        roomRequest = new GetReservedEWSRoomRequest();
        roomRequest.setTokenUUID(Preference.getTokenUUID());
        roomRequest.setRequestAppointmentDateFrom(fromDate);
        roomRequest.setRequestAppointmentDateTo(toDate);
        roomRequest.setWifiSSID(Utility.getCurrentWifiSSID(getActivity()));
        roomRequest.setRequestAppointmentRoomId(String.valueOf(room.getId()));

        CheckSMSResponse userData = new GsonBuilder().create().fromJson(Preference.getUserData(), CheckSMSResponse.class);
        // The basic auth header value uses the user's uid as both the user name and the password;
        // the final false asks for the non-proxy header.
        String auth = BasicScheme.authenticate(new UsernamePasswordCredentials(userData.getUid(), userData.getUid()), "UTF-8", false).getValue();
        // A Retrofit instance is built for each request against the stored app URL, using the
        // shared OkHttp client.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(Preference.getAPPURL())
                .addConverterFactory(GsonConverterFactory.create()).client(CommunicationApi.getDefaultOkHttpClient()).build();
        // Created before the call, so that both the response path and the failure path record the
        // same hit.
        final RestApiHitResult restApiHitResult = Utility.getRestApiHitResultObject("rest/getEwsRoomAppointments");
        progressDialog.show();
        progressDialog.setCancelable(false);
        retrofit.create(SmartOfficeService.class).getReservedRoomDictionary(auth, roomRequest).enqueue(new Callback<ReservedEWSRooms>() {
            @Override
            public void onResponse(Call<ReservedEWSRooms> call, Response<ReservedEWSRooms> response) {
                progressDialog.dismiss();
                // The fragment may be detached by the time the answer arrives; in that case
                // nothing is shown or started.
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                // Retrofit gives a body only for a successful HTTP status, so the hit counts as a
                // success even when RESULT_SUCCESS is absent.
                if (response.body() != null) {
                    RestApiStatistics.getInstance().addApi(restApiHitResult, true);
                    if (response.body().getRESULT_SUCCESS() != null) {
                        // A success value other than "ok" (case ignored) does nothing and leaves
                        // the sheet open.
                        if (response.body().getRESULT_SUCCESS().equalsIgnoreCase("ok")) {
                            ArrayList<ReservedRoomResponseData> meetings = response.body().getAppointmentsByUserList();
                            // Falls back to the by-room list when the by-user list is absent; when
                            // both are absent an empty list is sent, so NewMeetingInfo never gets
                            // null.
                            if (meetings == null) {
                                meetings = response.body().getAppointmentsByRoomList();
                            }
                            Intent meetingInfoIntent = new Intent(activity, NewMeetingInfo.class);
                            meetingInfoIntent.putExtra("date_time", fromDate);
                            meetingInfoIntent.putExtra("room_ava", meetings != null ? meetings : new ArrayList<ReservedRoomResponseData>());
                            meetingInfoIntent.putExtra("request_data", roomRequest);
                            meetingInfoIntent.putExtra("room_data", room);
                            meetingInfoIntent.putExtra("type", NavigationType.ROOM);
                            startActivity(meetingInfoIntent);
                            // Allows state loss because this callback can run after the activity
                            // has saved its state, where a plain dismiss would throw.
                            dismissAllowingStateLoss();
                        }
                    } else {
                        Utility.showToast(activity, response.body().getRESULT_FAILURE());
                    }
                } else {
                    RestApiStatistics.getInstance().addApi(restApiHitResult, false);
                    // The error body is expected to be JSON with ERROR_CODE and RESULT_FAILURE; a
                    // server-exception code is only toasted, while other codes go to
                    // Utility.actionOnError.
                    try {
                        JSONObject error = new JSONObject(response.errorBody().string());
                        if (error.getInt("ERROR_CODE") == Constants.REST_RESPONSE_ERROR_CODE_SERVER_EXCEPTION) {
                            Utility.showToast(activity, error.getString("RESULT_FAILURE"));
                        } else {
                            Utility.actionOnError(activity, error.getString("ERROR_CODE"), error.getString("RESULT_FAILURE"));
                        }
                    } catch (Exception e) {
                        // A missing error body, non-JSON text or a missing key ends here and is
                        // shown by the exception's message.
                        Utility.showToast(activity, e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<ReservedEWSRooms> call, Throwable t) {
                // A transport failure is counted as failed, and if the fragment is still attached
                // it opens the no-internet error screen.
                RestApiStatistics.getInstance().addApi(restApiHitResult, false);
                progressDialog.dismiss();
                if (getActivity() != null) {
                    Intent errorIntent = new Intent(getActivity(), CommonErrorActivity.class);
                    errorIntent.putExtra("type", Constants.ERROR_NO_INTERNET);
                    startActivity(errorIntent);
                }
            }
        });
    }
}
