/*
 * Shows a confirmation screen either for booking a meeting room or for cancelling an existing
 * booking, chosen by the "booking" extra, and sends the matching request to the server. onCreate
 * reads the room, time range and date from the launching intent into fields. meetingRoomHits then
 * builds the message text and wires the two buttons. In booking mode the ok button calls
 * makeBookingRequest; in any other mode the cancel button calls makeCancelRequest. Each request
 * builds its own Retrofit client from the stored base URL, shows a non-cancellable progress dialog
 * while in flight, records the hit in RestApiStatistics, and reports success to the caller through
 * RESULT_OK.
 */
package com.evtelin.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.evtelin.R;
import com.evtelin.apiTraking.RestApiHitResult;
import com.evtelin.apiTraking.RestApiStatistics;
import com.evtelin.pojo.YotaData;
import com.evtelin.retrofit.CommunicationApi;
import com.evtelin.retrofit.service.SmartOfficeService;
import com.evtelin.server_request.BookRoomResponse;
import com.evtelin.server_request.CancelRoomRequest;
import com.evtelin.server_request.CheckSMSResponse;
import com.evtelin.server_request.OTPResponse;
import com.evtelin.server_request.RoomBookRequest;
import com.evtelin.server_request.RoomDictionaryData;
import com.evtelin.server_request.SettingResponse;
import com.evtelin.utils.Preference;
import com.evtelin.utils.Utility;
import com.evtelin.utils.Constants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.impl.auth.BasicScheme;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MeetingRoomBooking extends AppCompatActivity {
    Button ok;
    TextView roomText;
    Intent intent;
    /**
     * "ok" selects booking confirmation mode; every other value is treated as viewing an existing
     * booking that can be cancelled.
     */
    String bookingType;
    YotaData yotaData;
    RoomDictionaryData roomDictionaryData;
    /**
     * timeRange is expected as "start-end", e.g. "10:00-11:00", and dateTime as "<date>
     * <time>.<fraction> <zone>" with the date part in yyyy-MM-dd. reservedId and userId stay null
     * unless the intent carries them.
     */
    String timeRange, dateTime, reservedId, userId;
    ProgressDialog progress_dialog;
    Button cancel;
    /**
     * Set only after the server confirms a cancellation; from then on the ok button returns
     * RESULT_OK so the caller learns the booking changed.
     */
    boolean flagForCancel = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utility.changeLang("ru", this);
        // Lets this screen appear over the lock screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.meeting_room_booking);
        intent = getIntent();
        timeRange = intent.getStringExtra("time_range");
        bookingType = intent.getStringExtra("booking");
        yotaData = (YotaData) intent.getSerializableExtra("data");
        roomDictionaryData = (RoomDictionaryData) intent.getSerializableExtra("room_data");
        dateTime = intent.getStringExtra("dateValue");
        if(intent.hasExtra("reserved_id")) {
            reservedId = intent.getStringExtra("reserved_id");
        }
        if(intent.hasExtra("user_id")) {
            userId = intent.getStringExtra("user_id");
        }
        // Created before meetingRoomHits runs, so both request methods find a dialog to show.
        progress_dialog = new ProgressDialog(this);
        progress_dialog.setMessage(getString(R.string.please_wait));
        roomText = (TextView) findViewById(R.id.roomText);
        meetingRoomHits();
    }

    private void meetingRoomHits() {
        // Keeps only the part before the first space, the yyyy-MM-dd date.
        String date1 = dateTime.split(" ", 2)[0];
        String convertedDateValue = convertedDate1ForButtons(date1);
        if (bookingType.equalsIgnoreCase("ok")) {
            // book_nego must contain a space: its first word goes on one line and the rest on the
            // next. The time range is split at the hyphen, so "10:00-11:00" shows start "10:00"
            // and end "11:00".
            roomText.setText(getString(R.string.book_nego).split(" ", 2)[0] + "\n" + getString(R.string.book_nego).split(" ", 2)[1] + "\n "
                    + roomDictionaryData.getName() + ","  + roomDictionaryData.getDescription() + "\n " + getString(R.string.c) + " " + timeRange.split("-")[0]
                    + " " + getString(R.string.till) + " " + timeRange.split("-", 2)[1] + "\n " + convertedDateValue + "?");
        } else {
            // youbook must contain at least two spaces; its first two words stay on one line and
            // the remainder moves to the next.
            roomText.setText(getString(R.string.youbook).split(" ", 3)[0] + " " + getString(R.string.youbook).split(" ", 3)[1] + "\n"
                    + getString(R.string.youbook).split(" ", 3)[2] + "\n " + roomDictionaryData.getName() + "," + roomDictionaryData.getDescription() + "\n "
                    + getString(R.string.c) + " " + timeRange.split("-")[0] + " " + getString(R.string.till) + " " + timeRange.split("-", 2)[1] + "\n " + convertedDateValue);
        }

        ok = (Button) findViewById(R.id.ok);
        cancel = (Button) findViewById(R.id.cancel);
        // Only the mode "cancel" (ignoring case) relabels the button; other non-booking modes keep
        // the layout's label.
        if(bookingType.equalsIgnoreCase("cancel")) {
            cancel.setText(getString(R.string.cancelBooking));
        }
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The user record is read from stored JSON; if it parses to null, the id and name
                // passed on are null as well.
                if (bookingType.equalsIgnoreCase("ok")) {
                    CheckSMSResponse latestData = new GsonBuilder().create().
                            fromJson(Preference.getUserData(), CheckSMSResponse.class);
                    try {
                        if (bookingType.equalsIgnoreCase("ok")) {
                            makeBookingRequest(String.valueOf(roomDictionaryData.getId()), latestData == null ? null : latestData.getId(),
                                    latestData == null ? null : latestData.getName(), "book room", timeRange);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    // After a successful cancellation the caller gets RESULT_OK; otherwise the
                    // activity closes with the default result.
                    if(flagForCancel) {
                        Intent in = new Intent();
                        setResult(RESULT_OK, in);
                        finish();
                    }
                    else {
                        finish();
                    }
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In booking mode this button just backs out; otherwise it cancels the reservation
                // named by the reserved_id extra.
                if(bookingType.equalsIgnoreCase("ok")) {
                    finish();
                }
                else {
                    makeCancelRequest(reservedId, userId);
                }
            }
        });

    }

    /**
     * Parses with dateFormat1 (yyyy-MM-dd) and formats with inputDateFormat1 (dd.MM.yyyy), so the
     * variable names are the reverse of their roles.
     */
    public String  convertedDate1ForButtons(String m) {
        SimpleDateFormat inputDateFormat1 = new SimpleDateFormat("dd.MM.yyyy");
        Date date1 = null;
        SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
        try {
            date1 = dateFormat1.parse(m);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return inputDateFormat1.format(date1);
    }


    /**
     * Uses the same yyyy-MM-dd parse but formats as day plus full month name, for the text shown
     * after a cancellation.
     */
    public String  convertedDateMonths(String m) {
        SimpleDateFormat inputDateFormat1 = new SimpleDateFormat("dd MMMM");
        Date date1 = null;
        SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
        try {
            date1 = dateFormat1.parse(m);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return inputDateFormat1.format(date1);
    }

    /**
     * setCancelable(false) keeps the back key from dismissing the dialog while a request is
     * pending; each callback dismisses it instead.
     */
    public void showProgressDialog() {
        if (progress_dialog != null) {
            progress_dialog.show();
            progress_dialog.setCancelable(false);
        }
    }

    public void hideProgressDialog() {
        if (progress_dialog != null) {
            progress_dialog.dismiss();

        }
    }

    private void makeBookingRequest(String tableNumber, String setUidOfPerson, String personName, String subject, String timeRange) throws ParseException {
        showProgressDialog();
        String authKey;
        // A new Retrofit client is built per request, so the base URL currently stored in
        // Preference is always used.
        Retrofit retrofit = new Retrofit.Builder().
                baseUrl(Preference.getAPPURL()).
                addConverterFactory(GsonConverterFactory.create()).
                client(CommunicationApi.getDefaultOkHttpClient()).
                build();
        // dateTime has the form "<date> <time>.<fraction> <zone>"
        String time = dateTime.split(" ", 3)[1];
        String date1 = dateTime.split(" ", 3)[0];
        // The fraction after the dot in the time part is reused for both ends; for example, time
        // "09:15:00.123" gives millis "123".
        String millis = time.split("\\.", 2)[1];
        // Rebuilds the start timestamp from the picked date, the range start with seconds "00",
        // the original fraction and the zone. With range "10:00-11:00" and millis "123" it becomes
        // "<date> 10:00:00.123 <zone>"; dateEnd does the same with "11:00".
        String dateStart = date1 + " " + timeRange.split("-", 2)[0] + ":" + "00" + "." + millis + " " + dateTime.split(" ", 3)[2];
        String dateEnd = date1 + " " + timeRange.split("-", 2)[1] + ":" + "00" + "." + millis + " " + dateTime.split(" ", 3)[2];
        RoomBookRequest request = new RoomBookRequest();
        request.setTokenUUID(Preference.getTokenUUID());
        request.setWifiSSID(Utility.getCurrentWifiSSID(this));
        // The room id arrives as a string and is sent back as a one-element list of integers.
        request.setAppointmentRoomId(new ArrayList<>(Collections.singletonList(Integer.valueOf(tableNumber))));
        request.setAppointmentDateFrom(dateStart);
        // The appointment subject comes from the stored settings JSON.
        request.setAppointmentSubject(new GsonBuilder().create().fromJson(Preference.getSettings(), SettingResponse.class).getEwsAppointmentDefaultSubject());
        request.setAppointmentDateTo(dateEnd);
        SmartOfficeService smartOfficeService = retrofit.create(SmartOfficeService.class);
        // With stored user data, the Basic header is built from the user's uid, used as both user
        // name and password; without it, a fixed header string is sent.
        if(!Preference.getUserData().equalsIgnoreCase("")) {
            CheckSMSResponse latestData = new GsonBuilder().create().
                    fromJson(Preference.getUserData(), CheckSMSResponse.class);
            authKey = BasicScheme.authenticate(new UsernamePasswordCredentials(latestData.getUid(), latestData.getUid()), "UTF-8", false).getValue();
        }
        else {
            authKey = "Basic BASIC_AUTH_PLACEHOLDER";
        }
        // Tracks this call under its endpoint name; each outcome below records it exactly once, as
        // either a success or a failure.
        final RestApiHitResult restApiHitResult = Utility.getRestApiHitResultObject("rest/putEwsAppointment");
        Call<BookRoomResponse> call = smartOfficeService.bookRoom(authKey, request);
        call.enqueue(new Callback<BookRoomResponse>() {
            @Override
            public void onResponse(Call<BookRoomResponse> call, Response<BookRoomResponse> response) {
                hideProgressDialog();
                // Any parsed body counts as a successful hit, even when the server reports a
                // failure inside it.
                if (response.body() != null) {
                    RestApiStatistics.getInstance().addApi(restApiHitResult, true);
                    // A success value other than "ok" leaves the screen open with no message.
                    if(response.body().getRESULT_SUCCESS() != null) {
                        if(response.body().getRESULT_SUCCESS().equalsIgnoreCase("ok")) {
                            Intent in = new Intent();
                            setResult(RESULT_OK, in);
                            // RESULT_OK tells the caller the room was booked.
                            finish();
                        }
                    }
                    else {
                        Utility.showToast(MeetingRoomBooking.this, response.body().getRESULT_FAILURE());
                    }
                } else {
                    RestApiStatistics.getInstance().addApi(restApiHitResult, false);
                    try {
                        // Non-2xx replies carry the reason as JSON. A missing error body, invalid
                        // JSON or absent RESULT_FAILURE key falls to the catch, and the exception
                        // message is shown instead.
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        Utility.showToast(MeetingRoomBooking.this, jsonObject.getString("RESULT_FAILURE"));
                    } catch (Exception e) {
                        Utility.showToast(MeetingRoomBooking.this, e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<BookRoomResponse> call, Throwable t) {
                // Reached when no HTTP response arrived; the error screen opens on top and this
                // activity stays underneath.
                RestApiStatistics.getInstance().addApi(restApiHitResult, false);
                hideProgressDialog();
                Intent in = new Intent(MeetingRoomBooking.this, CommonErrorActivity.class);
                in.putExtra("type", Constants.ERROR_NO_INTERNET);
                startActivity(in);
            }
        });
    }

    /**
     * tableNumber carries the reserved id, which is sent as the EWS appointment id.
     */
    private void makeCancelRequest(String tableNumber, String setUidOfPerson) {
        showProgressDialog();
        String authKey;
        Retrofit retrofit = new Retrofit.Builder().
                baseUrl(Preference.getAPPURL()).
                addConverterFactory(GsonConverterFactory.create()).
                client(CommunicationApi.getDefaultOkHttpClient()).
                build();
        CancelRoomRequest request = new CancelRoomRequest();
        request.setAppointmentEwsId(tableNumber);
        request.setTokenUUID(Preference.getTokenUUID());
        request.setWifiSSID(Utility.getCurrentWifiSSID(this));
        SmartOfficeService smartOfficeService = retrofit.create(SmartOfficeService.class);
        // Builds the same authorization header as the booking request.
        if(!Preference.getUserData().equalsIgnoreCase("")) {
            CheckSMSResponse latestData = new GsonBuilder().create().
                    fromJson(Preference.getUserData(), CheckSMSResponse.class);
            authKey = BasicScheme.authenticate(new UsernamePasswordCredentials(latestData.getUid(), latestData.getUid()), "UTF-8", false).getValue();
        }
        else {
            authKey = "Basic BASIC_AUTH_PLACEHOLDER";
        }
        final RestApiHitResult restApiHitResult = Utility.getRestApiHitResultObject("rest/cancelEwsAppointment");
        Call<OTPResponse> call = smartOfficeService.cancelRoom(authKey, request);
        call.enqueue(new Callback<OTPResponse>() {
            @Override
            public void onResponse(Call<OTPResponse> call, Response<OTPResponse> response) {
                hideProgressDialog();
                if (response.body() != null) {
                    RestApiStatistics.getInstance().addApi(restApiHitResult, true);
                    if(response.body().getRESULT_SUCCESS() != null) {
                        if(response.body().getRESULT_SUCCESS().equalsIgnoreCase("ok")) {
                            // Set before the text changes, so from now on the ok button returns
                            // RESULT_OK.
                            flagForCancel = true;
                            String date1 = dateTime.split(" ", 2)[0];
                            String convertedDateValue = convertedDateMonths(date1);
                            // Replaces the question with a summary that ends in the cancelled
                            // label. yourbook must contain at least two spaces and is split as in
                            // the booking text.
                            roomText.setText(getString(R.string.yourbook).split(" ", 3)[0] + " " + getString(R.string.yourbook).split(" ", 3)[1] + "\n"
                                    + getString(R.string.yourbook).split(" ", 3)[2] + "\n " + roomDictionaryData.getName() + "," + roomDictionaryData.getDescription() + "\n "
                                    + getString(R.string.on) + " " + convertedDateValue + "\n" + getString(R.string.c) + " " + timeRange.split("-")[0] + " " + getString(R.string.till) + " " + timeRange.split("-", 2)[1] + "\n" + getString(R.string.cancelled));
                            // Hiding the button prevents a second cancel request for the same
                            // reservation.
                            cancel.setVisibility(View.GONE);
                        }
                    }
                    else {
                        Utility.showToast(MeetingRoomBooking.this, response.body().getRESULT_FAILURE());
                    }
                } else {
                    RestApiStatistics.getInstance().addApi(restApiHitResult, false);
                    try {
                        // Handles the error body the same way as the booking call.
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        Utility.showToast(MeetingRoomBooking.this, jsonObject.getString("RESULT_FAILURE"));
                    } catch (Exception e) {
                        Utility.showToast(MeetingRoomBooking.this, e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<OTPResponse> call, Throwable t) {
                RestApiStatistics.getInstance().addApi(restApiHitResult, false);
                hideProgressDialog();
                // A network failure opens the shared error screen with the no-internet type.
                Intent in = new Intent(MeetingRoomBooking.this, CommonErrorActivity.class);
                in.putExtra("type", Constants.ERROR_NO_INTERNET);
                startActivity(in);
            }
        });
    }

}
