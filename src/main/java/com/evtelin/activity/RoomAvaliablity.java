/*
 * Shows one meeting room's day as half-hour rows. onCreate reads the room, a reserved-room list, a
 * request object and a start time string from the launching intent. setDateRanges turns the start
 * time into half-hour marks up to the end of that day in Moscow time, and setDummyData pairs
 * consecutive marks into labelled rows. getLayoutId binds those rows to MeetingHistoryAdapter
 * under a title built from the room's name and description. An OK result returned for request
 * codes 1 or 2 calls makeReservedRoom.
 */
package com.evtelin.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.evtelin.R;
import com.evtelin.adapter.MeetingHistoryAdapter;
import com.evtelin.pojo.YotaData;
import com.evtelin.retrofit.CommunicationApi;
import com.evtelin.retrofit.service.SmartOfficeService;
import com.evtelin.server_request.CheckSMSResponse;
import com.evtelin.server_request.GetReservedRoomRequest;
import com.evtelin.server_request.ReservedRoomResponseData;
import com.evtelin.server_request.RoomDictionaryData;
import com.evtelin.utils.Preference;
import com.evtelin.utils.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.impl.auth.BasicScheme;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RoomAvaliablity extends AppCompatActivity {
    RecyclerView mRecyclerView;
    /**
     * Rows handed to MeetingHistoryAdapter, one for each half-hour interval.
     */
    ArrayList<YotaData> yotaDataArrayList = new ArrayList<>();
    /**
     * Short "HH:mm" labels for each half-hour mark. dateRangesFull holds the same marks in the
     * full request format, in the same index order.
     */
    ArrayList<String> dateRanges = new ArrayList<>();
    ArrayList<String> dateRangesFull = new ArrayList<>();

    MeetingHistoryAdapter meetingHistoryAdapter;
    Intent intent;
    YotaData yotaData;
    TextView calTitle;
    ArrayList<ReservedRoomResponseData> reservedArrayList;
    RoomDictionaryData roomDictionaryData;
    ImageView close;
    GetReservedRoomRequest getReservedRoomRequest;
    /**
     * Expected in the "yyyy-MM-dd HH:mm:ss.SSS Z" form that setDateRanges parses.
     */
    String date_time;
    ProgressDialog progress_dialog;
    LinearLayout parentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utility.changeLang("ru", RoomAvaliablity.this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.room_avail);
        intent = getIntent();
        roomDictionaryData = (RoomDictionaryData) intent.getSerializableExtra("room");
        reservedArrayList = (ArrayList<ReservedRoomResponseData>) intent.getSerializableExtra("room_ava");
        getReservedRoomRequest = (GetReservedRoomRequest) intent.getSerializableExtra("request_data");
        date_time = intent.getStringExtra("date_time");

        progress_dialog = new ProgressDialog(this);
        progress_dialog.setMessage(getString(R.string.please_wait));

        // Order matters here. setDummyData reads dateRanges, and getLayoutId hands
        // yotaDataArrayList to the adapter, so both must come after this call.
        setDateRanges();
        try {
            setDummyData();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        getLayoutId();
    }


    // builds 30-minute slots from date_time until the end of that day
    private void setDateRanges() {
        // The same instant is kept twice per mark: once as full text and once as an hour label.
        // Both formats use Moscow time, so labels match the day boundary tested below.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
        SimpleDateFormat hour_format = new SimpleDateFormat("HH:mm");
        hour_format.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Europe/Moscow"));
        // If date_time cannot be parsed, the calendar keeps the current time, so the marks start
        // from now.
        try {
            calendar.setTime(simpleDateFormat.parse(date_time));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        // The loop stops at the first mark that falls on the next day. A start of 22:00 gives
        // 22:00, 22:30, 23:00 and 23:30, because 00:00 ends the loop. A start of 22:10 gives
        // 22:10, 22:40, 23:10 and 23:40.
        while (calendar.get(Calendar.DAY_OF_MONTH) == dayOfMonth) {
            dateRanges.add(hour_format.format(calendar.getTime()));
            dateRangesFull.add(simpleDateFormat.format(calendar.getTime()));
            calendar.add(Calendar.MINUTE, 30);
        }
    }

    /**
     * Each row label joins two consecutive marks as "start-end". Four marks therefore give three
     * rows, ending with "23:00-23:30", and a single mark gives none. Rows are built the same way
     * whether or not reservedArrayList is empty. That list must be non-null, because its size() is
     * called.
     */
    private void setDummyData() throws ParseException {
        SimpleDateFormat gmtFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        gmtFormat.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
        // Clearing first keeps a repeated call from duplicating rows.
        yotaDataArrayList.clear();
        if (reservedArrayList.size() > 0) {
            for (int i = 0; i < dateRanges.size() - 1; i++) {
                String discription = "Sample Location";
                String name = "Sample Company";
                yotaDataArrayList.add(new YotaData(dateRanges.get(i) + "-" + dateRanges.get(i + 1), name, discription, "", false));
            }
        } else {
            for (int i = 0; i < dateRanges.size() - 1; i++) {
                String discription = "Sample Location";
                String name = "Sample Company";
                yotaDataArrayList.add(new YotaData(dateRanges.get(i) + "-" + dateRanges.get(i + 1), name, discription, "", false));
            }
        }
    }

    public void showProgressDialog() {
        if (progress_dialog != null) {
            progress_dialog.show();
            progress_dialog.setCancelable(false);
        }
    }

    /**
     * dismiss is called without an isShowing check, unlike showProgressDialog's guard, which only
     * tests for null.
     */
    public void hideProgressDialog() {
        if (progress_dialog != null)
            progress_dialog.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A resultCode of -1 is Activity.RESULT_OK; request codes 1 and 2 take the same path.
        if (resultCode == -1) {
            if (requestCode == 1) {
                makeReservedRoom();
            }
            if (requestCode == 2) {
                makeReservedRoom();
            }
        }

    }


    public void makeReservedRoom() {
        showProgressDialog();
        SmartOfficeService smartOfficeService = new Retrofit.Builder()
                .baseUrl(Preference.getAPPURL())
                .addConverterFactory(GsonConverterFactory.create())
                .client(CommunicationApi.getDefaultOkHttpClient())
                .build()
                .create(SmartOfficeService.class);

        String auth = "";
        if (!Preference.getUserData().equalsIgnoreCase("")) {
            CheckSMSResponse checkSMSResponse = new GsonBuilder().create().fromJson(Preference.getUserData(), CheckSMSResponse.class);
            UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(checkSMSResponse.getUid(), checkSMSResponse.getUid());
            auth = BasicScheme.authenticate(credentials, "UTF-8", false).getValue();
        }
    }

    private void getLayoutId() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        close = (ImageView) findViewById(R.id.icon_close);
        parentLayout = (LinearLayout) findViewById(R.id.parentLayout);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        calTitle = (TextView) findViewById(R.id.cal_title);
        // The title lists the booking heading, then the room name and description, then the time
        // prompt, each on its own line.
        calTitle.setText(getString(R.string.booking_of_meeting_room) +
                "\n " +
                roomDictionaryData.getName() +
                " " +
                roomDictionaryData.getDescription() +
                ":\n " +
                getString(R.string.kandisky_for_time) +
                "\n");


        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter also receives the room and date_time along with the row list built in
        // onCreate.
        meetingHistoryAdapter = new MeetingHistoryAdapter(yotaDataArrayList, RoomAvaliablity.this, roomDictionaryData, date_time);
        mRecyclerView.setAdapter(meetingHistoryAdapter);

    }
}
