/*
 * Lists one meeting room's time slots for a single date, showing each slot's time range and,
 * depending on its state, a book button, a cancel button or another user's name. Each bind
 * compares the slot's getText1 value with the id of the user parsed from Preference in the
 * constructor. A button tap opens MeetingRoomBooking for a result: request code 1 for booking and
 * 2 for cancelling. A separate path builds a confirmation dialog, sends a cancel request through
 * Retrofit with a Basic auth header, shows a progress dialog while the call runs and records the
 * outcome in RestApiStatistics. The alert field links the two steps, so showPopUpForCancelBooking
 * must run before makeCancelRequest can dismiss anything.
 */
package com.evtelin.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.evtelin.R;
import com.evtelin.activity.MeetingRoomBooking;
import com.evtelin.apiTraking.RestApiHitResult;
import com.evtelin.apiTraking.RestApiStatistics;
import com.evtelin.pojo.YotaData;
import com.evtelin.retrofit.CommunicationApi;
import com.evtelin.retrofit.service.SmartOfficeService;
import com.evtelin.server_request.CancelRoomRequest;
import com.evtelin.server_request.CheckSMSResponse;
import com.evtelin.server_request.OTPResponse;
import com.evtelin.server_request.RoomDictionaryData;
import com.evtelin.utils.Preference;
import com.evtelin.utils.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.Header;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.impl.auth.BasicScheme;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MeetingHistoryAdapter extends RecyclerView.Adapter<MeetingHistoryAdapter.MyViewHolder>{
    /**
     * The constructor replaces this empty list with the caller's list, which is kept as is; rows
     * are read from it by position, so getItemCount reflects its current size.
     */
    ArrayList<YotaData> yotaDatas = new ArrayList<>();
    Activity activity;
    ProgressDialog progress_dialog;
    /**
     * Sent to MeetingRoomBooking with each intent; the cancel dialog reads only the text before
     * the first space and parses it as yyyy-MM-dd.
     */
    String dateTime;
    RoomDictionaryData roomDictionaryData;
    /**
     * Builds the progress dialog once and parses the stored user a single time; every bind
     * compares rows against this userData.
     */
    public MeetingHistoryAdapter(ArrayList<YotaData> yotaDatas,Activity activity,RoomDictionaryData roomDictionaryData,String date) {
        this.yotaDatas = yotaDatas;
        this.activity = activity;
        this.roomDictionaryData = roomDictionaryData;
        this.dateTime = date;
        progress_dialog = new ProgressDialog(activity);
        progress_dialog.setMessage(activity.getString(R.string.please_wait));
        userData= new GsonBuilder().create().fromJson(Preference.getUserData(), CheckSMSResponse.class);
    }
    /**
     * Caches the row's views once so binding never has to search the view tree again.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder{
        TextView mTextViewTime,mTextView1,mTextView2;
        Button booking;
        RelativeLayout mRelativeLayoutTextView;
        public MyViewHolder(View itemView) {
            super(itemView);
            mTextViewTime = (TextView) itemView.findViewById(R.id.textViewtime);
            mTextView1 = (TextView) itemView.findViewById(R.id.textView1);
            mTextView2 = (TextView) itemView.findViewById(R.id.booked_user_name);
            booking = (Button) itemView.findViewById(R.id.booking);
            mRelativeLayoutTextView = (RelativeLayout) itemView.findViewById(R.id.relativeLayoutText);

        }
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the layout params are resolved.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.meeting_adapter_item,parent,false);
        return new MyViewHolder(itemView);
    }
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        YotaData yotaData = yotaDatas.get(position);

        holder.mTextViewTime.setText(yotaData.getTimerange());
        holder.mTextView2.setText(yotaData.getText2());
        // Holders are recycled, so every branch sets the visibility, text and background of both
        // the button and the layout; otherwise a reused row would keep the previous row's look.
        // Flag true and owned by the user gives cancel; flag true and not owned shows the layout
        // with no button; flag false gives book.
        if(yotaData.isRelativeVisible()){

            // The comparison ignores case, so ids that differ only in letter case count as the
            // same user.
            if(yotaData.getText1().equalsIgnoreCase(userData.getId())){
                holder.mRelativeLayoutTextView.setVisibility(View.GONE);
                holder.booking.setVisibility(View.VISIBLE);
                holder.booking.setText(activity.getString(R.string.cancel));
                holder.booking.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.button_background_shape_magenta));

            }
            else {
                holder.mRelativeLayoutTextView.setVisibility(View.VISIBLE);
                holder.booking.setVisibility(View.GONE);
                holder.booking.setText(activity.getString(R.string.book_room));
                holder.booking.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.button_background_shape));
            }
        }else {
            holder.booking.setVisibility(View.VISIBLE);
            holder.booking.setText(activity.getString(R.string.book_room));
            holder.booking.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.button_background_shape));
            holder.mRelativeLayoutTextView.setVisibility(View.GONE);

        }

        // A new listener is set on every bind so that it captures this row's yotaData and not the
        // data of the row the holder last showed.
        holder.booking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // When the flag is true but the slot belongs to someone else, the tap does
                // nothing; in that case the button is hidden anyway.
                if(yotaData.isRelativeVisible()){

                    if(yotaData.getText1().equalsIgnoreCase(userData.getId())) {
                        // The cancel path sends the reservation id and the user id, and uses
                        // request code 2 so the caller's onActivityResult can tell it apart from a
                        // booking.
                        Intent intent = new Intent(activity, MeetingRoomBooking.class);
                        intent.putExtra("reserved_id", yotaData.getReservedId());
                        intent.putExtra("user_id", userData.getId());
                        intent.putExtra("dateValue", dateTime);
                        intent.putExtra("room_data", roomDictionaryData);
                        intent.putExtra("time_range", yotaData.getTimerange());
                        intent.putExtra("booking", "cancel");
                        activity.startActivityForResult(intent, 2);
                    }

                }
                else {


                    // The booking path sends the whole row object under "data" and no reservation
                    // id, and uses request code 1.
                    Intent intent = new Intent(activity, MeetingRoomBooking.class);
                    intent.putExtra("time_range", yotaData.getTimerange());
                    intent.putExtra("booking", "ok");
                    intent.putExtra("dateValue", dateTime);
                    intent.putExtra("data", yotaData);
                    intent.putExtra("room_data", roomDictionaryData);
                    activity.startActivityForResult(intent, 1);

                }

            }
        });

    }

    /**
     * @ method
     * show cancel booking request pop up
     */

    private AlertDialog alert;

    /**
     * Builds and shows the confirmation dialog and stores it in alert. OK starts the cancel
     * request but does not close the dialog itself; the request callbacks dismiss it. Cancel only
     * dismisses it.
     */
    public void showPopUpForCancelBooking(final String bookedId, final String userId) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

        //inflate view
        View alertLayout = LayoutInflater.from(activity).inflate(R.layout.room_alert_layout, null,
                false);

        //apply alert dialog
        TextView mSelectedRoomName = (TextView) alertLayout.findViewById(R.id.roomText);
        // split(" ", 2)[0] keeps the text before the first space, or the whole string when there
        // is no space; that part must be in yyyy-MM-dd form for the conversion.
        String dateNewFormat1 = convertedDate1ForButtons(dateTime.split(" ", 2)[0]);
        mSelectedRoomName.setText(activity.getString(R.string.douwant)+ " ");
        final Button ok = (Button) alertLayout.findViewById(R.id.ok);
        Button cancel = (Button) alertLayout.findViewById(R.id.cancel);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CheckSMSResponse userData = new GsonBuilder().create().fromJson(Preference.getUserData(), CheckSMSResponse.class);//get data of user
                makeCancelRequest(bookedId,userId);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });
        alertDialogBuilder.setView(alertLayout);
        alert = alertDialogBuilder.create();
        alert.show();
    }

    /**
     * @ method
     * send cancel booking request
     */

    private void makeCancelRequest(String bookedId,String userId) {
        // The progress dialog stays up until a callback hides it. A new Retrofit instance is built
        // on each call, using the base URL stored in Preference at that moment.
        showProgressDialog();
        CheckSMSResponse userData = null;
        Retrofit retrofit = new Retrofit.Builder().baseUrl(Preference.getAPPURL())
                .addConverterFactory(GsonConverterFactory.create())
                .client(CommunicationApi.getDefaultOkHttpClient())
                .build();

        // The request body carries the appointment id, the stored token and the SSID of the Wi-Fi
        // network the device is on right now.
        CancelRoomRequest request = new CancelRoomRequest();
        request.setAppointmentEwsId(bookedId);
        request.setTokenUUID(Preference.getTokenUUID());
        request.setWifiSSID(Utility.getCurrentWifiSSID(activity));

        SmartOfficeService service = retrofit.create(SmartOfficeService.class);

        String Credentials = "";
        // When user JSON is stored, the Basic header is built with the user's uid as both the
        // username and the password, encoded in UTF-8. An empty preference uses the fixed header
        // value below instead.
        if (!Preference.getUserData().equalsIgnoreCase("")) {
            //basic auth
            userData = new GsonBuilder().create().fromJson(Preference.getUserData(), CheckSMSResponse.class);
            UsernamePasswordCredentials creds = new UsernamePasswordCredentials(userData.getUid(), userData.getUid());
            Header header = BasicScheme.authenticate(creds, "UTF-8", false);
            Credentials = header.getValue();
        } else {
            Credentials = "Basic cmVwbGljYXRvcjpyZXBsaWNhdG9y";
        }
        // One statistics record is created per request and reported once: true when a body is
        // returned, false for an error body or a network failure.
        final RestApiHitResult restApiHitResult = Utility.getRestApiHitResultObject(
                "rest/cancelEwsAppointment");
        Call<OTPResponse> call = service.cancelRoom(Credentials, request);
        call.enqueue(new Callback<OTPResponse>() {
            @Override
            public void onResponse(Call<OTPResponse> call, Response<OTPResponse> response) {
                // The progress dialog is hidden first so that no outcome leaves it on screen.
                hideProgressDialog();
                if (response.body() != null) {
                    RestApiStatistics.getInstance().addApi(restApiHitResult, true);
                    // If RESULT_SUCCESS equals "ok" in any case, the dialog closes and the host
                    // activity finishes. If RESULT_SUCCESS is null, RESULT_FAILURE is shown as a
                    // toast.
                    if(response.body().getRESULT_SUCCESS()!=null) {
                        if ((response.body().getRESULT_SUCCESS().equalsIgnoreCase("ok")))
                        {
                            alert.dismiss();
                            activity.finish();
                        }
                    } else
                        Utility.showToast(activity, response.body().getRESULT_FAILURE());
                }
                else {
                    // For a non-success response, the error body is read as JSON and its
                    // RESULT_FAILURE text is shown. Any exception, such as a missing key or a body
                    // that is not JSON, shows the exception's message instead.
                    alert.dismiss();
                    try {
                        RestApiStatistics.getInstance().addApi(restApiHitResult, false);
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        Utility.showToast(activity, jObjError.getString("RESULT_FAILURE"));
                    } catch (Exception e) {
                        Utility.showToast(activity, e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<OTPResponse> call, Throwable t) {
                // On a transport failure the call is recorded as failed and both dialogs close,
                // with no message to the user.
                RestApiStatistics.getInstance().addApi(restApiHitResult, false);
                hideProgressDialog();
                alert.dismiss();
            }
        });



    }

    /**
     * Parses yyyy-MM-dd and returns MMM-dd-yyyy; for example, month 03 and day 05 become "Mar-05-"
     * followed by the year. The month abbreviation comes from the default locale.
     */
    public String convertedDate1ForButtons(String date) {

        SimpleDateFormat dateFormat2 = new SimpleDateFormat("MMM-dd-yyyy");
        SimpleDateFormat readDate1 = new SimpleDateFormat("yyyy-MM-dd");
        Date date1 = null;
        try {
            date1 = readDate1.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return dateFormat2.format(date1);



    }




    /**
     * @ method
     * show requested dialog and hide when work done
     */
    public void showProgressDialog() {
        // setCancelable(false) stops a back press from closing the dialog while a request is in
        // flight.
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
    /**
     * This field is final and is assigned in the constructor, which is also where its value is
     * first read.
     */
    private final CheckSMSResponse userData;


    @Override
    public int getItemCount() {
        return yotaDatas.size();
    }
}
