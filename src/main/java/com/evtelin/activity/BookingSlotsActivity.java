/*
 * Shows a one-day booking grid with three parts: a fixed column of half-hour ranges, a horizontal
 * header of rooms, and a horizontal grid of cells. onCreate reads two extras. The first is a
 * Date.toString() text used for the title and the requests. The second is a Moscow-time timestamp
 * where the slots begin. The views are built in a set order: slot marks, then the range column,
 * then the room header (which loads the room list), then the cell grid. The grid then sends one
 * reservation request per room, and a shared counter redraws it once every room has answered. A
 * successful result for request codes 1 or 2 runs that fetch again.
 */
package com.evtelin.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evtelin.R;
import com.evtelin.adapter.DynamicRowAdapter;
import com.evtelin.adapter.FixedRowAdapter;
import com.evtelin.adapter.HeaderAdapter;
import com.evtelin.apiTraking.RestApiHitResult;
import com.evtelin.apiTraking.RestApiStatistics;
import com.evtelin.callbacks.OnBookRoomListener;
import com.evtelin.pojo.YotaData;
import com.evtelin.retrofit.CommunicationApi;
import com.evtelin.retrofit.service.SmartOfficeService;
import com.evtelin.server_request.CheckSMSResponse;
import com.evtelin.server_request.GetReservedEWSRoomRequest;
import com.evtelin.server_request.ReservedEWSRooms;
import com.evtelin.server_request.ReservedRoomResponseData;
import com.evtelin.server_request.RoomDictionaryData;
import com.evtelin.server_request.RoomDictionaryResponse;
import com.evtelin.utils.Preference;
import com.evtelin.utils.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.Header;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.impl.auth.BasicScheme;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Passes itself to DynamicRowAdapter as the OnBookRoomListener.
 */
public class BookingSlotsActivity extends AppCompatActivity implements OnBookRoomListener {

    String bookingRoom = "13.1 MSC";
    RecyclerView header, fixedRow, dynamicRow;
    /**
     * Slot marks as HH:mm labels, used by the fixed range column and handed to the cell adapter.
     */
    ArrayList<String> dateRanges = new ArrayList<>();
    /**
     * The same marks in full yyyy-MM-dd HH:mm:ss.SSS Z form, index for index with dateRanges.
     */
    ArrayList<String> dateRangesFull = new ArrayList<>();
    ArrayList<YotaData> yotaDataArrayList = new ArrayList<>();
    /**
     * Appointments per room, keyed by the room id as a string. Filled from network callbacks and
     * read through the reference given to DynamicRowAdapter.
     */
    HashMap<String, ArrayList<ReservedRoomResponseData>> reserveData = new HashMap<>();
    DynamicRowAdapter dynamicRowAdapter;
    /**
     * Date.toString() text of the chosen day. Split on spaces, index 1 is the month name, 2 the
     * day and 5 the year.
     */
    String date_time;
    /**
     * Moscow-time start of the slots in yyyy-MM-dd HH:mm:ss.SSS Z form, parsed in setDateRanges
     * and also passed to the cell adapter.
     */
    String date_time2;
    TextView calTitle;
    /**
     * Counts the room requests answered in the current round. roomAnswered compares it with the
     * room count, and it is set back to zero before each reload.
     */
    int count = 0;
    ProgressDialog dialog;
    /**
     * Rooms from the stored room dictionary. It is assigned in setDynamicHeader, so it is null
     * until that runs.
     */
    ArrayList<RoomDictionaryData> fixedRowArrayList;
    ImageView close;
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utility.changeLang("ru", BookingSlotsActivity.this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.booking_routine);
        intent = getIntent();
        date_time = intent.getStringExtra("date_time");
        date_time2 = intent.getStringExtra("date_time_2");

        close = (ImageView) findViewById(R.id.icon_close);
        calTitle = (TextView) findViewById(R.id.cal_title);
        // With limit 6 the text splits into weekday, month name, day, time, zone and year, so the
        // title joins month name, day and year with dots.
        String result[] = date_time.split(" ", 6);
        calTitle.setText(getText(R.string.room_booking_for) + " " + result[1] + "." + result[2] + "." + result[5] + ":\n");

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Order matters: views must be found first, the marks must exist before the range column
        // and grid adapters take them, and setDynamicHeader must fill fixedRowArrayList before
        // setDynamicRow reads it.
        setResources();
        setDateRanges();
        setFixedRow();
        setDynamicHeader();
        setDynamicRow();
    }

    private void setFixedRow() {
        fixedRow.setLayoutManager(new LinearLayoutManager(BookingSlotsActivity.this));
        ArrayList<String> ranges = new ArrayList<>();
        // n marks give n - 1 ranges, each joining a mark to the next, such as 10:00-10:30. A
        // single mark gives no rows.
        for (int i = 0; i < dateRanges.size() - 1; i++) {
            String data = dateRanges.get(i) + "-" + dateRanges.get(i + 1);
            ranges.add(data);
        }
        FixedRowAdapter fixedRowAdapter = new FixedRowAdapter(BookingSlotsActivity.this, ranges);
        fixedRow.setAdapter(fixedRowAdapter);
    }

    private void setDateRanges() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z");
        format.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
        SimpleDateFormat displayFormat = new SimpleDateFormat("HH:mm");
        displayFormat.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
        Calendar calender = Calendar.getInstance(TimeZone.getTimeZone("Europe/Moscow"));
        try {
            // On a parse failure the calendar keeps the current instant, so the marks start from
            // the present Moscow time.
            calender.setTime(format.parse(date_time2));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Half-hour slots until the day changes
        final int date = calender.get(Calendar.DAY_OF_MONTH);
        // The day is read in Moscow time, as the labels are: a 10:00 start gives 28 marks, 10:00 to
        // 23:30, and so 27 ranges.
        while (calender.get(Calendar.DAY_OF_MONTH) == date) {
            dateRanges.add(displayFormat.format(calender.getTime()));
            dateRangesFull.add(format.format(calender.getTime()));
            calender.add(Calendar.MINUTE, 30);
        }
    }

    private void setDynamicRow() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(BookingSlotsActivity.this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        dynamicRow.setLayoutManager(linearLayoutManager);
        // The adapter gets the room list, the reservation map and both mark lists as references,
        // so later puts into reserveData appear after notifyDataSetChanged.
        dynamicRowAdapter = new DynamicRowAdapter(BookingSlotsActivity.this, fixedRowArrayList, reserveData, dateRanges, dateRangesFull, date_time2,BookingSlotsActivity.this);
        dynamicRow.setAdapter(dynamicRowAdapter);
        dynamicRow.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only moves made while this list is dragging or settling are copied to the
                // header. scrollBy does not change a list's scroll state, so the header's own
                // listener sees idle and does not send the move back.
                if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                    header.scrollBy(dx, dy);
                }
            }
        });
        // With no rooms there is no dialog and no request. Otherwise one asynchronous request goes
        // out per room, and roomAnswered closes the dialog after the last answer.
        if (fixedRowArrayList != null && !fixedRowArrayList.isEmpty()) {
            showProgressDialog();
            for (int i = 0; i < fixedRowArrayList.size(); i++) {
                try {
                    makeReservedInformation(date_time, "" + fixedRowArrayList.get(i).getId());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onRoomBook(YotaData yotaData, RoomDictionaryData data) {
    }

    private void setDynamicHeader() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(BookingSlotsActivity.this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        header.setLayoutManager(linearLayoutManager);
        fixedRowArrayList = new ArrayList<>();
        // The room list is parsed from a JSON string kept in Preference. The same list backs the
        // header columns and the cell grid.
        Gson gson = new GsonBuilder().create();
        String roomData = Preference.getRoomData();
        RoomDictionaryResponse response = gson.fromJson(roomData, RoomDictionaryResponse.class);
        fixedRowArrayList.addAll(response.getRooms());
        HeaderAdapter headerAdapter = new HeaderAdapter(BookingSlotsActivity.this, fixedRowArrayList);
        header.setAdapter(headerAdapter);
        header.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Forwards each user-driven header scroll to the cell list so room columns stay
                // lined up with their cells.
                if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                    dynamicRow.scrollBy(dx, dy);
                }
            }
        });
    }

    private void setResources() {
        fixedRow = (RecyclerView) findViewById(R.id.fixedRow);
        dynamicRow = (RecyclerView) findViewById(R.id.dynamicRow);
        header = (RecyclerView) findViewById(R.id.header);
    }

    /**
     * Asks for the reservations of one room on one day. date has the same Date.toString()
     * shape as in onCreate.
     */
    private void makeReservedInformation(String date, final String roomID) throws ParseException {
        // A new Retrofit client is built for every room request, with the app URL from Preference
        // as its base.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Preference.getAPPURL())
                .addConverterFactory(GsonConverterFactory.create())
                .client(CommunicationApi.getDefaultOkHttpClient())
                .build();

        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("Europe/Moscow"), new Locale("ru"));
        // Month name, day and year come from the Date.toString() tokens. Parsing the name with
        // English month names and formatting with MM turns it into a number: Mar gives 3, which is
        // stored as month index 2.
        String result[] = date.split(" ", 6);
        String day = result[2];
        String month = result[1];
        String year = result[5];

        SimpleDateFormat monthDate = new SimpleDateFormat("dd MM yyyy", Locale.ENGLISH);
        monthDate.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
        SimpleDateFormat monthDateFull = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
        monthDateFull.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
        Date date1 = null;
        try {
            date1 = monthDateFull.parse(day + " " + month + " " + year);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        int months = Integer.parseInt(monthDate.format(date1).split(" ")[1]);

        // Only the date fields change, so the calendar keeps the current Moscow time of day,
        // milliseconds included.
        now.set(Calendar.YEAR, Integer.parseInt(year));
        now.set(Calendar.MONTH, months - 1);
        now.set(Calendar.DATE, Integer.parseInt(day));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z");
        sdf.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
        String timeString1 = sdf.format(now.getTime());

        // Range runs from 09:59 of the chosen day to 10:00 of the next day
        String timeDifference[] = timeString1.split(" ", 3);
        String stringTime1 = timeDifference[1];
        String sixDigitZone1[] = stringTime1.split("\\.", 2);
        // The millisecond part of the current time is carried over. At 14:23:45.678 the start
        // becomes 09:59:00.678, followed by the same zone text.
        String s1 = timeDifference[0] + " 09:59:00" + "." + sixDigitZone1[1] + " " + timeDifference[2];

        Calendar sdf1 = Calendar.getInstance(new Locale("ru"));
        sdf1.setTime(sdf.parse(timeString1));
        // The next day is found by parsing the formatted text back and adding one calendar day, so
        // month and year ends roll over before it is formatted in Moscow time again.
        sdf1.add(Calendar.DATE, 1);
        String convertedDate = sdf.format(sdf1.getTime());

        String convertedTimes[] = convertedDate.split(" ", 3);
        String timeS = convertedTimes[1];
        String timeZone[] = timeS.split("\\.", 2);
        String s2 = convertedTimes[0] + " 10:00:00" + "." + timeZone[1] + " " + convertedTimes[2];

        GetReservedEWSRoomRequest requestData = new GetReservedEWSRoomRequest();
        requestData.setRequestAppointmentRoomId(String.valueOf(roomID));
        requestData.setRequestAppointmentDateFrom(s1);
        requestData.setRequestAppointmentDateTo(s2);
        // Besides room and range, the request carries the stored token and the current Wi-Fi SSID.
        requestData.setTokenUUID(Preference.getTokenUUID());
        requestData.setWifiSSID(Utility.getCurrentWifiSSID(this));
        SmartOfficeService smartOfficeService = retrofit.create(SmartOfficeService.class);
        String authToken = null;

        // authToken stays null when no user data is stored. Otherwise it is a Basic authorization
        // value built from the uid of the stored user record.
        if (!Preference.getUserData().equalsIgnoreCase("")) {
            Gson gson = new GsonBuilder().create();
            String data = Preference.getUserData();
            CheckSMSResponse response = gson.fromJson(data, CheckSMSResponse.class);
            String username = response.getUid();
            String password = response.getUid();
            Credentials creds = new UsernamePasswordCredentials(username, password);
            Header header = BasicScheme.authenticate(creds, "UTF-8", false);
            authToken = header.getValue();
        }
        // Each room's appointments are kept under its id; once every room has answered, the grid
        // is redrawn and the dialog hidden.
        final RestApiHitResult restApiHitResult = Utility.getRestApiHitResultObject("rest/getEwsRoomAppointments");
        smartOfficeService.getReservedRoomDictionary(authToken, requestData).enqueue(new Callback<ReservedEWSRooms>() {
            @Override
            public void onResponse(Call<ReservedEWSRooms> call, Response<ReservedEWSRooms> response) {
                // The statistics count a call as a success only when a body arrived.
                RestApiStatistics.getInstance().addApi(restApiHitResult, response.body() != null);
                if (response.body() != null && response.body().getAppointmentsByRoomList() != null) {
                    // A room whose answer has no list keeps any entry it had before, and a room
                    // that answers again has its entry replaced.
                    reserveData.put(roomID, response.body().getAppointmentsByRoomList());
                } else if (response.errorBody() != null) {
                    try {
                        JSONObject error = new JSONObject(response.errorBody().string());
                        // An error body is read as JSON with ERROR_CODE and RESULT_FAILURE fields
                        // and handed to Utility.actionOnError. Any failure while reading it is
                        // only logged.
                        Utility.actionOnError(BookingSlotsActivity.this, error.getString("ERROR_CODE"), error.getString("RESULT_FAILURE"));
                    } catch (Exception e) {
                        Utility.saveCommonLog(e);
                    }
                }
                // Called on every outcome so the counter can reach the room count even when some
                // rooms fail.
                roomAnswered();
            }

            @Override
            public void onFailure(Call<ReservedEWSRooms> call, Throwable t) {
                RestApiStatistics.getInstance().addApi(restApiHitResult, false);
                // Network failures count as answered too, so a dead request does not leave the
                // dialog open.
                roomAnswered();
            }
        });
    }

    private void roomAnswered() {
        // The redraw happens once per round, when the counter equals the room count: with three
        // rooms, the third answer triggers it. Retrofit delivers these callbacks on the main
        // thread, so the increments run one at a time.
        if (++count == fixedRowArrayList.size()) {
            hideProgressDialog();
            dynamicRowAdapter.notifyDataSetChanged();
        }
    }


    public void showProgressDialog() {
        // Each call creates a new dialog and overwrites the field, so hideProgressDialog can only
        // reach the latest one.
        dialog = new ProgressDialog(BookingSlotsActivity.this);
        dialog.setCancelable(false);
        dialog.setMessage(getString(R.string.please_wait));
        dialog.show();
    }

    public void hideProgressDialog() {
        if (dialog != null) {
            // Canceling only a showing dialog makes repeated hides harmless.
            if (dialog.isShowing())
                dialog.cancel();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Request codes 1 and 2 do the same thing. The counter is reset before the requests go
            // out so roomAnswered counts only this round's answers, and new results overwrite the
            // map entry by room id.
            if (requestCode == 1) {
                if (fixedRowArrayList != null) {
                    showProgressDialog();
                    count = 0;
                    for (int i = 0; i < fixedRowArrayList.size(); i++) {
                        try {
                            makeReservedInformation(date_time, "" + fixedRowArrayList.get(i).getId());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            if (requestCode == 2) {
                if (fixedRowArrayList != null) {
                    showProgressDialog();
                    count = 0;
                    for (int i = 0; i < fixedRowArrayList.size(); i++) {
                        try {
                            makeReservedInformation(date_time, "" + fixedRowArrayList.get(i).getId());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        // Canceled results are not passed on to super.
        if (resultCode != RESULT_CANCELED) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
