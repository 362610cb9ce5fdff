/*
 * Lets the user pick a day in a calendar view and turns it into Moscow-time request strings. A
 * serialized room extra switches the screen into single-room mode, in which Done builds a
 * midnight-to-midnight reservation request for that room. Without that extra, Done starts
 * BookingSlotsActivity with the chosen day's Date.toString() text and a 10:00 Moscow start
 * timestamp. Both paths convert the Date.toString() tokens into a numeric date in the same way
 * before building yyyy-MM-dd HH:mm:ss.SSS Z strings.
 */
package com.evtelin.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evtelin.R;
import com.evtelin.custom.MyCalenderView;
import com.evtelin.interfaces.OnCalenderClick;
import com.evtelin.retrofit.CommunicationApi;
import com.evtelin.retrofit.service.SmartOfficeService;
import com.evtelin.server_request.CheckSMSResponse;
import com.evtelin.server_request.GetReservedRoomRequest;
import com.evtelin.server_request.RoomDictionaryData;
import com.evtelin.utils.Preference;
import com.evtelin.utils.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.Header;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.impl.auth.BasicScheme;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CalendarActivity extends AppCompatActivity {

    MyCalenderView calander;
    View parentLayout;
    ImageView close, events;
    TextView calTitle;
    ProgressDialog progress_dialog;
    /**
     * Room read from the room extra; null when the screen is opened without it.
     */
    RoomDictionaryData roomDictionaryData;
    String roomNo = "";
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        Utility.changeLang("ru", CalendarActivity.this);
        setContentView(R.layout.activity_calendar_view);
        intent = getIntent();

        progress_dialog = new ProgressDialog(CalendarActivity.this);
        progress_dialog.setMessage(getString(R.string.please_wait));
        calander = (MyCalenderView) findViewById(R.id.my_cal);
        // Check-in and check-out both start at the current date.
        calander.setCheckInAndCheckoutDate(Calendar.getInstance(), Calendar.getInstance());
        parentLayout = findViewById(R.id.parentLayout);
        close = (ImageView) findViewById(R.id.icon_close);
        events = (ImageView) findViewById(R.id.events);
        calTitle = (TextView) findViewById(R.id.cal_title);
        // The room extra picks the mode: one room, with its name and description in the title and
        // a back arrow, or all rooms, with a close icon and the events icon hidden.
        if (intent.hasExtra("room")) {
            roomDictionaryData = (RoomDictionaryData) intent.getSerializableExtra("room");
            roomNo = roomDictionaryData.getName() + " " + roomDictionaryData.getDescription();
            calTitle.setText(getText(R.string.booking_of_meeting_room) + " \n" + roomNo + ":\n" + getString(R.string.kandisky_for_date));
            close.setImageResource(R.drawable.ic_arrow_back_black_24dp);
        } else {
            calTitle.setText("\n" + getText(R.string.room_booking_for_dates) + "\n");
            close.setImageResource(R.drawable.ic_close_white);
            events.setVisibility(View.GONE);
        }
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Done is the only listener callback that does any work.
        calander.listener = new OnCalenderClick() {
            @Override
            public void onDoneClick(Calendar mCheckInDate, Calendar mCheckoutDate) {
                if (intent.hasExtra("room")) {
                    try {
                        // In room mode the chosen day is passed on as its Date.toString() text and
                        // parsed again inside makeReservedInformation.
                        makeReservedInformation(mCheckInDate.getTime().toString());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    Calendar now = Calendar.getInstance(TimeZone.getTimeZone("Europe/Moscow"), new Locale("ru"));
                    // Splitting on spaces gives the month name at index 1, the day at 2 and the
                    // year at 5. The month name goes through an English parse and a MM format to
                    // become a 1-based number before it is set on a Moscow calendar that keeps the
                    // current time of day.
                    String result[] = mCheckInDate.getTime().toString().split(" ", 6);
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

                    now.set(Calendar.YEAR, Integer.parseInt(year));
                    now.set(Calendar.MONTH, months - 1);
                    now.set(Calendar.DATE, Integer.parseInt(day));
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z");
                    sdf.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
                    String timeString1 = sdf.format(now.getTime());

                    String timeDifference[] = timeString1.split(" ", 3);
                    String stringTime1 = timeDifference[1];
                    String s1 = timeDifference[0] + " 09:59:00.000 " + timeDifference[2];

                    // Slots of the chosen day start at 10:00
                    String s2 = timeString1.split(" ", 3)[0] + " " + 10 + ":00:00.000 " + timeString1.split(" ", 3)[2];
                    // The grid screen receives the chosen Moscow date at 10:00:00.000 followed by
                    // the zone offset, plus the raw Date.toString() text it uses for its title and
                    // its own requests.
                    Intent intent = new Intent(CalendarActivity.this, BookingSlotsActivity.class);
                    intent.putExtra("date_time_2", s2);
                    intent.putExtra("date_time", mCheckInDate.getTime().toString());
                    startActivity(intent);
                }
            }

            @Override
            public void onCancelClick() {
            }

            @Override
            public void prevMonth(Calendar date) {
            }

            @Override
            public void nextMonth(Calendar date) {
            }

            @Override
            public void checkinDate(Calendar date) {
            }

            @Override
            public void checkOutDate(Calendar date) {
            }
        };

    }


    /**
     * Holds the request built by the latest makeReservedInformation call.
     */
    GetReservedRoomRequest getReservedRoomRequest;

    /**
     * The same dialog object is reused for each show. It is made non-cancelable when shown.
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

    /**
     * Builds a reservation request for the room from the room extra, covering the chosen day in
     * Moscow time.
     */
    private void makeReservedInformation(String date) throws ParseException {
        showProgressDialog();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Preference.getAPPURL())
                .addConverterFactory(GsonConverterFactory.create())
                .client(CommunicationApi.getDefaultOkHttpClient())
                .build();

        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("Europe/Moscow"), new Locale("ru"));
        // Token positions follow Date.toString(): index 1 month name, 2 day, 5 year. A month name
        // that fails to parse leaves date1 null.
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

        // Only year, month and day are set, so the current Moscow time of day stays. The range
        // below replaces the time part anyway.
        now.set(Calendar.YEAR, Integer.parseInt(year));
        now.set(Calendar.MONTH, months - 1);
        now.set(Calendar.DATE, Integer.parseInt(day));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z");
        sdf.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
        String timeString1 = sdf.format(now.getTime());

        // Range covers the whole chosen day, midnight to midnight
        String timeDifference[] = timeString1.split(" ", 3);
        String stringTime1 = timeDifference[1];
        // Both ends use .000 milliseconds, so the range is exactly one calendar day, from
        // 00:00:00.000 of the chosen date to 00:00:00.000 of the next.
        String s1 = timeDifference[0] + " 00:00:00" + ".000" + " " + timeDifference[2];

        String timeString2 = timeString1.split(" ", 3)[0] + " 10:00:00.000 " + timeString1.split(" ", 3)[2];

        Calendar sdf1 = Calendar.getInstance(new Locale("ru"));
        sdf1.setTime(sdf.parse(timeString1));
        // The next date comes from parsing the formatted text back and adding one calendar day, so
        // a month end rolls into the following month.
        sdf1.add(Calendar.DATE, 1);
        String convertedDate = sdf.format(sdf1.getTime());
        String timeZone = convertedDate.split(" ", 3)[1];
        String s2 = convertedDate.split(" ", 3)[0] + " 00:00:00.000 " + convertedDate.split(" ", 3)[2];

        getReservedRoomRequest = new GetReservedRoomRequest();
        // Needs roomDictionaryData, which only room mode sets. Only that mode's Done branch calls
        // this method.
        getReservedRoomRequest.setRoomId(String.valueOf(roomDictionaryData.getId()));
        getReservedRoomRequest.setDateTimeFrom(s1);
        getReservedRoomRequest.setDateTimeTo(s2);

        SmartOfficeService smartOfficeService = retrofit.create(SmartOfficeService.class);
        String authToken = null;
        // authToken is null without stored user data. Otherwise it is a Basic authorization value
        // built from the uid in the stored user record.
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
    }
}
