/*
 * Searches for free meeting rooms in a chosen building over a date and hour range, and books the
 * rooms the user ticks. The date, time-range and building pickers each update a label or
 * buildingId and then call setRequestFromAndTwoDates. That method turns the date label and the
 * "HH:mm - HH:mm" time label into Moscow-time request strings and passes control through
 * initAPIRequest to sendDataToServer. The search reply loads either the user's own appointments or
 * the free rooms into one shared adapter, which reports room ticks back through onRoomBook into
 * mSelectedRoom. The toolbar cross then either books every selected room through
 * makeBookingRequest or closes the screen with a result flag.
 */
package com.evtelin.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evtelin.R;
import com.evtelin.adapter.IRefereshAdapter;
import com.evtelin.adapter.MeetingRoomAdapter;
import com.evtelin.apiTraking.RestApiHitResult;
import com.evtelin.apiTraking.RestApiStatistics;
import com.evtelin.callbacks.FloorSelectEvent;
import com.evtelin.custom.BottomSheetFloor;
import com.evtelin.custom.BottomSheetForBookingChangeDuration;
import com.evtelin.custom_fonts.RobotoLightTextView;
import com.evtelin.custom_fonts.RobotoRegularButton;
import com.evtelin.custom_fonts.RobotoRegularTextView;
import com.evtelin.interfaces.RoomBookEvent;
import com.evtelin.pojo.FloorPojo;
import com.evtelin.retrofit.CommunicationApi;
import com.evtelin.retrofit.service.SmartOfficeService;
import com.evtelin.server_request.BookRoomResponse;
import com.evtelin.server_request.CheckSMSResponse;
import com.evtelin.server_request.RoomBookRequest;
import com.evtelin.server_request.SettingResponse;
import com.evtelin.server_request.buildingapi.Building;
import com.evtelin.server_request.buildingapi.BuildingApiResponse;
import com.evtelin.server_request.meetingroomsearch.AppointmentsList;
import com.evtelin.server_request.meetingroomsearch.MeetingRoomResponse;
import com.evtelin.server_request.meetingroomsearch.MeetingRoomSearchRequest;
import com.evtelin.server_request.meetingroomsearch.RoomsList;
import com.evtelin.utils.Preference;
import com.evtelin.utils.Utility;
import com.evtelin.utils.Constants;

import example.enuke.timeintervalchooser.OnDateSetListener;
import example.enuke.timeintervalchooser.view.FullPageBottomTimeChooser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.impl.auth.BasicScheme;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Serves as the adapter's RoomBookEvent listener, because setRecycler passes this activity to
 * MeetingRoomAdapter.
 */
public class MeetingRoomSearch extends AppCompatActivity implements RoomBookEvent {
    /**
     * One confirmation sheet is reused for every successful booking; makeBookingRequest dismisses
     * it first when it is still added, then shows it again.
     */
    BottomSheetForBookingChangeDuration bottomSheetForBookingChangeDuration2 = new BottomSheetForBookingChangeDuration();
    ProgressDialog progress_dialog;
    MeetingRoomAdapter adapter;
    /**
     * Hold the last search reply; both lists are cleared at the start of each search response so
     * old rows never mix with new ones.
     */
    ArrayList<AppointmentsList> mAppointmentsList = new ArrayList<>();
    ArrayList<RoomsList> mRoomsList = new ArrayList<>();
    MeetingRoomSearchRequest meetingRoomSearchRequest;
    /**
     * Written only in onActivityResult with the chosen day's millis; the request strings are built
     * from the date label instead.
     */
    private Calendar calendarDate = Calendar.getInstance(new Locale("ru"));
    /**
     * Optional launch extra that seeds the date label through
     * Utility.setCurrentDateIfGreaterThanPassedDate; it stays null when the extra is absent.
     */
    private String date_time;
    private ImageView mMeetingDateIcon;
    private ImageView mMeetingTimeIcon;
    private ImageView mMeetingMarkerIcon;
    private RobotoRegularTextView mMarkerDateValue;
    private RobotoRegularTextView mMarkerTimeValue;
    private RobotoLightTextView mLabel;
    private LinearLayout mBookLayout;
    private RobotoRegularButton mBookButton;
    private RecyclerView mMeetings;
    /**
     * Room ids ticked in the list; a non-empty list turns the cross into a done button that books
     * them all in one request.
     */
    private ArrayList<Integer> mSelectedRoom = new ArrayList<>();
    private CardView mMainLayout;
    private LinearLayout mMeetingGpsLayout;
    private LinearLayout mMeetingDateLayout;
    private LinearLayout mMeetingTimeLayout;
    private ImageView mBack;
    private RobotoRegularTextView mUserName;
    private RelativeLayout mUserNameLayout;
    private ImageView mCross;
    /**
     * Id of the room most recently ticked or unticked, later put into the booking confirmation
     * bundle.
     */
    private int roomId;
    /**
     * Sent as the search's building id; it stays 0 until a floor is picked in BottomSheetFloor.
     */
    Long buildingId = 0L;
    /**
     * Search range bounds in yyyy-MM-dd HH:mm:ss.SSS Z form, rebuilt by every
     * setRequestFromAndTwoDates call.
     */
    String requestFromDate,requestTodate;
    /**
     * Copies of the last booking's range, written by makeBookingRequest before the request is
     * sent.
     */
    String formattedFromDate,formattedToDate,formattedTimeRange;
    /**
     * Set only after a booking reply whose RESULT_SUCCESS is ok.
     */
    String appointmentId;
    String emailId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        setContentView(R.layout.activity_meeting_room_search);
        progress_dialog = new ProgressDialog(this);
        progress_dialog.setMessage(getString(R.string.please_wait));
        if (getIntent().hasExtra("date_time")) {
            date_time = getIntent().getStringExtra("date_time");
        }
        // Views must be bound before setRecycler and setInitialValues use them. setInitialValues
        // must also fill the date and time labels before the first search reads them back.
        initView();
        setRecycler();
        setInitialValues();
        // Runs the first search for the default slot; a malformed label or a failed parse throws
        // here and is only printed, leaving the list empty.
        try {
            setRequestFromAndTwoDates(mMarkerDateValue.getText().toString(), mMarkerTimeValue.getText().toString());

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Converts the date label (dd MMMM yyyy) and the time label (HH:mm - HH:mm) into two
     * Moscow-time request strings, then starts a search. For 14:00 - 15:00 both strings share the
     * parsed day, differ only in hour and minute, and end in +0300 because the formatter uses
     * Moscow's zone. A to-time earlier than the from-time is passed through unchanged.
     */
    private void setRequestFromAndTwoDates(String Date, String Time) throws Exception {
        // Hides the book prompt so it does not linger from the previous result while the new
        // search runs.
        mBookLayout.setVisibility(View.GONE);
        // Month names are parsed in the device's default locale, so the label must be written in
        // that locale for the parse to succeed.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy");
        sdf.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
        Date date = null;
        // A parse failure leaves date null, so setTime below throws and the caller's catch block
        // absorbs it without sending a request.
        try {
            date = sdf.parse(Date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar mCalendarValue = Calendar.getInstance(TimeZone.getTimeZone("Europe/Moscow"), new Locale("ru"));
        SimpleDateFormat dff = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z", new Locale("ru"));
        dff.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
        mCalendarValue.setTime(date);
        // Zeroing seconds and milliseconds keeps both bounds on whole minutes, e.g.
        // ...14:00:00.000 +0300.
        mCalendarValue.set(Calendar.SECOND, 0);
        mCalendarValue.set(Calendar.MILLISECOND, 0);
        // Splitting on the dash assumes one dash between two HH:mm parts; a label without it
        // throws ArrayIndexOutOfBoundsException.
        String fromTime = Time.split("-")[0].trim();
        String toTime = Time.split("-")[1].trim();
        int fromHr = Integer.parseInt(fromTime.split(":")[0].trim());
        int fromMin = Integer.parseInt(fromTime.split(":")[1].trim());

        mCalendarValue.set(Calendar.HOUR_OF_DAY, fromHr);
        mCalendarValue.set(Calendar.MINUTE, fromMin);

        requestFromDate = dff.format(mCalendarValue.getTime());

        int toHr = Integer.parseInt(toTime.split(":")[0].trim());
        int toMin = Integer.parseInt(toTime.split(":")[1].trim());

        // The same calendar is reused, so the to-bound keeps the from-bound's day and only its
        // hour and minute change.
        mCalendarValue.set(Calendar.HOUR_OF_DAY, toHr);
        mCalendarValue.set(Calendar.MINUTE, toMin);
        requestTodate = dff.format(mCalendarValue.getTime());

        initAPIRequest();
    }

    /**
     * Packs the current range, stored token, current Wi-Fi SSID and buildingId into a fresh
     * request object each time. Without a connection nothing is sent, no progress dialog appears
     * and the previous list stays on screen.
     */
    private void initAPIRequest() {
        meetingRoomSearchRequest = new MeetingRoomSearchRequest();
        meetingRoomSearchRequest.setRequestDateFrom(requestFromDate);
        meetingRoomSearchRequest.setRequestDateTo(requestTodate);
        meetingRoomSearchRequest.setTokenUUID(Preference.getTokenUUID());
        meetingRoomSearchRequest.setWifiSSID(Utility.getCurrentWifiSSID(this));
        meetingRoomSearchRequest.setRequestBuildingId(buildingId.intValue());

        // build api request and send
        if (Utility.isInternetConnected(this))
            sendDataToServer();

    }

    /**
     * Posts the search to rest/findEwsFreeRooms and routes the reply into the shared adapter. The
     * progress dialog is shown before the call and hidden in both callbacks, and each outcome is
     * recorded with RestApiStatistics.
     */
    private void sendDataToServer() {

        showProgressDialog();

        String APP_URL = Preference.getAPPURL();
        // A new Retrofit instance is built per call from the stored base URL, so a changed app URL
        // takes effect on the next search.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(APP_URL) //Setting the Root URL
                .addConverterFactory(GsonConverterFactory.create()) //Adding the converter gson factory for gson to pojo conversion
                .client(CommunicationApi.getDefaultOkHttpClient())
                .build(); //Finally building the Retrofit adapter

        final SmartOfficeService api_service = retrofit.create(SmartOfficeService.class);
        final RestApiHitResult restApiHitResult = Utility.getRestApiHitResultObject("rest/findEwsFreeRooms");

        Call<MeetingRoomResponse> call = api_service.findEwsFreeRooms(getAuthBasicKey(), meetingRoomSearchRequest);

        call.enqueue(new Callback<MeetingRoomResponse>() {
            @Override
            public void onResponse(Call<MeetingRoomResponse> call, Response<MeetingRoomResponse> response) {
                RestApiStatistics.getInstance().addApi(restApiHitResult, true);// send api usage
                // The selection must be cleared before hideProgressDialog, because that method
                // calls setToolbarButton and so resets the cross to the close icon for the new
                // list.
                mAppointmentsList.clear();
                mRoomsList.clear();
                mSelectedRoom.clear();
                hideProgressDialog();
                // A null body, as on an HTTP error status, leaves both lists empty and falls
                // through to the empty branch.
                if (response.body() != null) {
                    if (response.body().getAppointmentsList() != null)
                        mAppointmentsList.addAll(response.body().getAppointmentsList());
                    if (response.body().getroomsList() != null)
                        mRoomsList.addAll(response.body().getroomsList());
                }

                if (adapter != null) {
                    // The user's own appointments in the range take precedence over free rooms.
                    // They are shown with a red timer and the book prompt, while the rooms wait in
                    // mRoomsList until the book button swaps them in.
                    if (mAppointmentsList.size() > 0) {
                        mLabel.setText(getString(R.string.your_meetings_during_period));
                        mMeetingTimeIcon.setImageResource(R.drawable.ic_timer_red);
                        mMarkerTimeValue.setTextColor(getResources().getColor(R.color.light_red));
                        adapter.updateData(mAppointmentsList);
                        mBookLayout.setVisibility(View.VISIBLE);

                    } else if (mRoomsList.size() > 0) {
                        mMeetingTimeIcon.setImageResource(R.drawable.ic_timer);
                        mMarkerTimeValue.setTextColor(getResources().getColor(R.color.black));
                        mLabel.setText(getString(R.string.available_meeting_rooms));
                        adapter.updateData(mRoomsList);
                        mBookLayout.setVisibility(View.GONE);

                    } else {
                        // When neither list has entries the adapter is emptied and the label keeps
                        // its previous text.
                        adapter.updateData(new ArrayList<>());
                        mBookLayout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(Call<MeetingRoomResponse> call, Throwable t) {
                RestApiStatistics.getInstance().addApi(restApiHitResult, false);// send api usage
                hideProgressDialog();
                // Any transport failure opens the common error screen as a no-internet error,
                // whatever the actual cause.
                Intent intent = new Intent(MeetingRoomSearch.this, CommonErrorActivity.class);
                intent.putExtra("type", Constants.ERROR_NO_INTERNET);
                startActivity(intent);
            }
        });

    }

    /**
     * The cross doubles as a done button: with at least one room selected it shows a check and its
     * click books, otherwise it shows a close icon and its click leaves.
     */
    private void setToolbarButton() {
        if (mSelectedRoom.size() > 0) {
            mCross.setImageResource(R.drawable.ic_done_black_24dp);
        } else {
            mCross.setImageResource(R.drawable.ic_close_grey);
        }
    }

    /**
     * Builds a Basic authorization header value from the stored user JSON, using the uid as both
     * user name and password.
     */
    private String getAuthBasicKey() {
        Gson gson = new GsonBuilder().create();
        CheckSMSResponse mCheckSMSResponse = gson.fromJson(Preference.getUserData(), CheckSMSResponse.class);
        UsernamePasswordCredentials creds = new UsernamePasswordCredentials(mCheckSMSResponse.getUid(), mCheckSMSResponse.getUid());
        // With UTF-8 and false for proxy, authenticate returns a header whose value is the full
        // Basic scheme string passed to the service call.
        return BasicScheme.authenticate(creds, "UTF-8", false).getValue();
    }

    /**
     * Made non-cancelable so the user cannot dismiss it while a search or booking is in flight.
     */
    public void showProgressDialog() {
        if (progress_dialog != null) {
            progress_dialog.show();
            progress_dialog.setCancelable(false);

        }
    }

    /**
     * Also refreshes the cross icon, so each request completion shows the current selection size.
     */
    public void hideProgressDialog() {
        if (progress_dialog != null) {
            progress_dialog.dismiss();
        }
        setToolbarButton();
    }

    /**
     * Binds views and wires the cross, back and book buttons; it must run before setRecycler and
     * setInitialValues, which use the bound views.
     */
    private void initView() {
        mBack = (ImageView) findViewById(R.id.back);
        mUserName = (RobotoRegularTextView) findViewById(R.id.userName);
        mCross = (ImageView) findViewById(R.id.cross);
        mCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The time label is passed trimmed because makeBookingRequest slices it at fixed
                // character offsets.
                if (mSelectedRoom.size() > 0) {

                    try {
                        makeBookingRequest(mMarkerTimeValue.getText().toString().trim(), mSelectedRoom);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                } else {
                    // Closing path: drops the keyboard, then finishes with a result that tells the
                    // caller to end its booking flow.
                    hideKeyboard();
                    closeBookingProcess();
                }
            }
        });
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back finishes without setting a result, unlike the cross button's
                // closeBookingProcess.
                finish();
            }
        });
        mMeetingGpsLayout = (LinearLayout) findViewById(R.id.meeting_gps_layout);
        mMeetingDateLayout = (LinearLayout) findViewById(R.id.meeting_date_layout);
        mMarkerDateValue = (RobotoRegularTextView) findViewById(R.id.markerDateValue);
        mMeetingTimeLayout = (LinearLayout) findViewById(R.id.meeting_time_layout);
        mMarkerTimeValue = (RobotoRegularTextView) findViewById(R.id.markerTimeValue);
        mMeetings = (RecyclerView) findViewById(R.id.meetings);
        mLabel = (RobotoLightTextView) findViewById(R.id.label);
        mBookLayout = (LinearLayout) findViewById(R.id.book_layout);
        mBookButton = (RobotoRegularButton) findViewById(R.id.book_button);
        // Lets the user leave the own-appointments view and see the free rooms already loaded by
        // the last search, without a new request.
        mBookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBookLayout.setVisibility(View.GONE);
                adapter.updateData(mRoomsList);
            }
        });
        mMeetingTimeIcon = (ImageView) findViewById(R.id.meeting_time_icon);


    }

    /**
     * Returns RESULT_OK with closeBookingProcess set to the string true, for the launching screen
     * to read.
     */
    public void closeBookingProcess() {
        Intent intent = new Intent();
        intent.putExtra("closeBookingProcess", "true");
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Passes this activity to the adapter; that is how row ticks reach onRoomBook and
     * isBookedMeetingRoom.
     */
    private void setRecycler() {
        mMeetings.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MeetingRoomAdapter(this);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.white_divider));
        mMeetings.addItemDecoration(dividerItemDecoration);
        mMeetings.setAdapter(adapter);
    }

    /**
     * Seeds the labels and attaches the three pickers; each picker ends by rerunning
     * setRequestFromAndTwoDates with the labels' current text.
     */
    private void setInitialValues() {

        // The time label gets the current Moscow hour slot, e.g. 14:00 - 15:00, or the settings'
        // first allowed hour when now is outside the allowed range.
        mMarkerTimeValue.setText(getCurrentTimeSlot());
        mMarkerDateValue.setText(Utility.setCurrentDateIfGreaterThanPassedDate(date_time));

        mMeetingDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1001 is the one onActivityResult checks; the current label text is
                // passed so the chooser can start on it.
                startActivityForResult(new Intent(MeetingRoomSearch.this, DateChooserActivity.class).putExtra("date", mMarkerDateValue.getText().toString()), 1001);

            }
        });
        mMeetingGpsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle mBundle = new Bundle();
                // buildingId goes to the sheet as a decimal string, which is 0 before any floor
                // has been picked.
                mBundle.putString("buildingData", String.valueOf(buildingId));
                BottomSheetFloor bottomSheetFloor = new BottomSheetFloor();
                bottomSheetFloor.setArguments(mBundle);
                bottomSheetFloor.listener = new FloorSelectEvent() {
                    @Override
                    public void onFloorSelected(FloorPojo Pojo) {
                        // Only the chosen floor's building id is kept; parseLong requires it to be
                        // a numeric string.
                        buildingId = Long.parseLong(Pojo.getBuildingId());
                        try {
                            setRequestFromAndTwoDates(mMarkerDateValue.getText().toString(), mMarkerTimeValue.getText().toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                bottomSheetFloor.show(getSupportFragmentManager(), "TAG");
            }
        });


        mMeetingTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chooser opens on the current from and to parts of the time label, passed as
                // the last two arguments.
                new Utility().showTimeChooserDialog(new FullPageBottomTimeChooser(), MeetingRoomSearch.this, new OnDateSetListener() {
                     // These stay null until the chooser reports a value, so an untouched end
                     // keeps its previous time.
                     String fromDate,toDate;

                    @Override
                    public void getFromDate(String FromDate) {
                        fromDate = FromDate;
                    }

                    @Override
                    public void getToDate(String ToDate) {
                        toDate = ToDate;

                    }

                    @Override
                    public void onDoneClick() {
                        String fromTime = mMarkerTimeValue.getText().toString().split("-")[0].trim();
                        String toTime = mMarkerTimeValue.getText().toString().split("-")[1].trim();

                        // Example: if only the start was changed to 10:00 and the label was 14:00
                        // - 15:00, the new label is 10:00 - 15:00.
                        if (fromDate == null) {
                            fromDate = fromTime;
                        }
                        if (toDate == null) {
                            toDate = toTime;
                        }
                        // The " - " separator keeps the HH:mm - HH:mm layout that
                        // setRequestFromAndTwoDates splits and makeBookingRequest slices at
                        // offsets 0 and 8.
                        mMarkerTimeValue.setText(fromDate + " - " + toDate);

                        try {
                            setRequestFromAndTwoDates(mMarkerDateValue.getText().toString(), mMarkerTimeValue.getText().toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, mMarkerTimeValue.getText().toString().split("-")[0].trim(), mMarkerTimeValue.getText().toString().split("-")[1].trim());

            }
        });


    }

    /**
     * Looks up a building name by id in the stored building JSON and stops at the first match. It
     * returns an empty string when no data is parsed, the list is absent or no id matches.
     */
    private String getCurrentBuildingId(int id) {
        String mBuildingName = "";
        Gson gson = new Gson();
        BuildingApiResponse buildingApiResponse = gson.fromJson(Preference.getBuildingData(), BuildingApiResponse.class);
        if (buildingApiResponse != null) {
            if (buildingApiResponse.getBuildings() != null) {
                for (Building building : buildingApiResponse.getBuildings()) {
                    if (building.getId() == id) {
                        mBuildingName = building.getName();
                        break;
                    }
                }
            }
        }
        return mBuildingName;
    }

    /**
     * Formats the current instant in Moscow time as HH:mm and lets setTime turn it into a one-hour
     * slot label.
     */
    private String getCurrentTimeSlot() {
        String mCurrentTime;
        Calendar mCalendarInstance = Calendar.getInstance(new Locale("ru"));
        Calendar mCalendarValue = (Calendar) mCalendarInstance.clone();
        mCalendarValue.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
        SimpleDateFormat formater = new SimpleDateFormat("HH:mm", new Locale("ru"));
        formater.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
        String strDate = formater.format(mCalendarValue.getTime());
        mCurrentTime = setTime(strDate);
        return mCurrentTime;
    }
    /**
     * Turns an HH:mm string into a one-hour HH:mm - HH:mm slot that starts at the whole hour,
     * clamped to the booking hours in the stored settings. Example: 14:37 gives 14:00 - 15:00;
     * with a min setting of 9, 07:10 gives 09:00 - 10:00. Input without a colon yields an empty
     * string.
     */
    public String setTime(String time) {

        if (!time.contains(":"))
            return "";

        // Integer division by 60 and multiplying back turns any minute value from 0 to 59 into 0,
        // e.g. 37 / 60 * 60 = 0, so the slot starts at the top of the hour.
        int minutes = Integer.parseInt(time.split(":")[1]);
        minutes = minutes / 60;
        minutes *= 60;
        String mDate = "";
        if (minutes < 10) {
            mDate = "0" + minutes;
        } else {
            mDate = String.valueOf(minutes);
        }
        // Removing the substring from the colon onward leaves the hour text, e.g. 14:37 becomes
        // 14.
        String hour = time.replace(time.substring(time.indexOf(":"), time.length()), "");
        String strDate = hour + ":" + mDate;
        String strToDate = "";
        Calendar mCalendarValue = (Calendar) Calendar.getInstance(new Locale("ru")).clone();

        try {
            SimpleDateFormat formater = new SimpleDateFormat("HH:mm", new Locale("ru"));
            formater.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
            mCalendarValue.setTime(formater.parse(strDate));
            // Adds one hour for the slot end; 23:00 wraps to 00:00 because only HH:mm is
            // formatted.
            mCalendarValue.add(Calendar.HOUR, 1);
            strToDate = formater.format(mCalendarValue.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }


        // The hour is compared as an integer with the settings' min and max, which are parsed from
        // strings.
        int hr = Integer.parseInt(hour);

        Gson gson = new Gson();
        SettingResponse mSettingResponse = gson.fromJson(Preference.getSettings(), SettingResponse.class);

        int startTime = Integer.valueOf(mSettingResponse.getEwsAppointmentCreationHoursRangeMin());
        // outside the allowed booking hours fall back to the first slot of the day
        if (hr < startTime) {
            return calculateMinTime(mSettingResponse.getEwsAppointmentCreationHoursRangeMin());
        } else if (hr >= Integer.valueOf(mSettingResponse.getEwsAppointmentCreationHoursRangeMax())) {
            // An hour equal to the max already counts as outside the range, since the check is >=.
            return calculateMinTime(mSettingResponse.getEwsAppointmentCreationHoursRangeMin());
        } else
            return strDate + " - " + strToDate;

    }

    /**
     * Builds a one-hour slot from the given whole hour with zero padding. For example 9 gives
     * 09:00 - 10:00, and 23 gives 23:00 - 24:00 because the end is the plain hour + 1 without
     * wrapping.
     */
    private String calculateMinTime(String hours) {
        String time = "";
        int min = Integer.parseInt(hours);
        min++;
        if (Integer.parseInt(hours) < 10) {
            time = "0" + Integer.parseInt(hours) + ":" + "00" + " - ";
        } else {
            time = Integer.parseInt(hours) + ":" + "00" + " - ";
        }
        if (min < 10) {
            time += "0" + min + ":00";
        } else {
            time += min + ":00";
        }
        return time;
    }

    /**
     * Returns today in the device's default zone and locale as dd MMMM yyyy.
     */
    private String getCurrentDate() {
        Calendar mCalendarInstance = Calendar.getInstance();
        Calendar mCalendarValue = (Calendar) mCalendarInstance.clone();
        SimpleDateFormat formater = new SimpleDateFormat("dd MMMM yyyy");
        return formater.format(mCalendarValue.getTime());
    }
    /**
     * Expects epoch milliseconds as a decimal string and returns that instant's day in the
     * device's zone as yyyy-MM-dd.
     */
    private String getFormatedDate(String PassedDate) {
        Date date = new Date(Long.parseLong(PassedDate));
        Calendar mCalendarValue = (Calendar) Calendar.getInstance().clone();
        mCalendarValue.setTime(date);
        SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd", new Locale("ru"));
        return formater.format(mCalendarValue.getTime());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only the date chooser's reply (request code 1001) that carries callbackData. The
        // label is set from callbackData, while the search decision uses intData, which defaults
        // to now when missing.
        if (resultCode == RESULT_OK && requestCode == 1001 && data != null && data.hasExtra("callbackData")) {
            //  get the data

            mMarkerDateValue.setText(Utility.setCurrentDateIfGreaterThanPassedDate(getFormatedDate(data.getStringExtra("callbackData"))));
            long selectedMillis = data.getLongExtra("intData",Calendar.getInstance(new Locale("ru")).getTimeInMillis());
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(selectedMillis);
            // When Utility.isDateBefore accepts the picked day, the search reruns with the new
            // date label and the unchanged time label.
            if (Utility.isDateBefore(calendar.getTime())) {
                try {
                    calendarDate.setTimeInMillis(selectedMillis);
                    setRequestFromAndTwoDates(mMarkerDateValue.getText().toString(), mMarkerTimeValue.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }else {
                //for past dates drop the loaded results
                mAppointmentsList.clear();
                mRoomsList.clear();
                // Empties the list on screen without sending any request.
                adapter.updateData(new ArrayList<>());
            }
        }

    }

    /**
     * Adapter callback for a room row being ticked or unticked; the Object is cast to RoomsList,
     * so any other type throws ClassCastException.
     */
    @Override
    public void onRoomBook(boolean isAdded, Object mRoom) {
        RoomsList mRoomsList = (RoomsList) mRoom;
        roomId = mRoomsList.getRoomId().intValue();
        if (isAdded) {
            mSelectedRoom.add(roomId);
        } else {
            // removeAll with a one-element list removes every copy of the id by value, whereas
            // remove(roomId) would treat the int as an index.
            mSelectedRoom.removeAll(Arrays.asList(roomId));
        }
        setToolbarButton();

    }

    /**
     * Adapter callback that shows or hides the book prompt.
     */
    @Override
    public void isBookedMeetingRoom(boolean isAdded) {
        if (isAdded) {
            mBookLayout.setVisibility(View.VISIBLE);
        } else {
            mBookLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Books every selected room for one time range in a single rest/putEwsAppointment call.
     * timeRange must be HH:mm - HH:mm: characters 0 to 4 give the start and 8 to 12 the end. For
     * example, 14:00 - 15:00 becomes yyyy-MM-dd 14:00:00.000 +0300 to yyyy-MM-dd 15:00:00.000
     * +0300, with the offset fixed as text.
     */
    private void makeBookingRequest(String timeRange, ArrayList<Integer> roomIds) throws ParseException {

        showProgressDialog();

        String APP_URL = Preference.getAPPURL();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(APP_URL) //Setting the Root URL
                .addConverterFactory(GsonConverterFactory.create()) //Adding the converter gson factory for gson to pojo conversion
                .client(CommunicationApi.getDefaultOkHttpClient())
                .build(); //Finally building the Retrofit adapter

        try {

            // Returns early on an empty date label, before any request is built.
            if (mMarkerDateValue.getText() == null || mMarkerDateValue.getText().length() == 0)
                return;


            // Both formatters use the default locale, so the month name in the label must match it
            // for the day to be reformatted to yyyy-MM-dd.
            SimpleDateFormat formatterForDate = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
            SimpleDateFormat editedDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            String mDate = editedDateFormat.format(formatterForDate.parse(mMarkerDateValue.getText().toString()));
            String fromDate = mDate.concat(" ").concat(timeRange.substring(0, 5)).concat(":00.000 +0300");
            String toDate = mDate.concat(" ").concat(timeRange.substring(8, 13)).concat(":00.000 +0300");

            RoomBookRequest request = new RoomBookRequest();
            request.setTokenUUID(Preference.getTokenUUID());
            request.setWifiSSID(Utility.getCurrentWifiSSID(this));
            request.setAppointmentRoomId(roomIds);
            request.setAppointmentDateFrom(fromDate);
            // An empty subject field falls back to the default subject from the stored settings.
            String subject = ((EditText) findViewById(R.id.mSubjectValue)).getText().toString();
            GsonBuilder gsonBuilder = new GsonBuilder();
            Gson gson = gsonBuilder.create();
            SettingResponse mSettingResponse = gson.fromJson(Preference.getSettings(), SettingResponse.class);
            request.setAppointmentSubject(TextUtils.isEmpty(subject) ? mSettingResponse.getEwsAppointmentDefaultSubject() : subject);
            request.setAppointmentDateTo(toDate);

            formattedFromDate = fromDate;
            formattedToDate = toDate;
            formattedTimeRange = timeRange;

            final SmartOfficeService api_service = retrofit.create(SmartOfficeService.class);
            String authKey = "Basic cmVwbGljYXRvcjpyZXBsaWNhdG9y";
            CheckSMSResponse checkSMSres = null;
            // The authorization starts at a fixed default value and is replaced by the uid-based
            // Basic header only when user data is stored.
            if (!Preference.getUserData().equalsIgnoreCase("")) {
                Gson gson2 = new GsonBuilder().create();
                checkSMSres = gson2.fromJson(Preference.getUserData(), CheckSMSResponse.class);
                UsernamePasswordCredentials creds = new UsernamePasswordCredentials(checkSMSres.getUid(), checkSMSres.getUid());
                authKey = BasicScheme.authenticate(creds, "UTF-8", false).getValue();
            }

            final RestApiHitResult restApiHitResult = Utility.getRestApiHitResultObject("rest/putEwsAppointment");

            // Effectively final copy so the callback can read the parsed user data; it stays null
            // when no user data was stored.
            CheckSMSResponse finalCheckSMSres = checkSMSres;
            api_service.bookRoom(authKey, request).enqueue(new Callback<BookRoomResponse>() {
                @Override
                public void onResponse(Call<BookRoomResponse> call, Response<BookRoomResponse> response) {
                    hideProgressDialog();
                    // A body is present only on a successful HTTP status; error statuses go to the
                    // else branch, which reads RESULT_FAILURE from the raw error JSON.
                    if (response.body() != null) {
                        RestApiStatistics.getInstance().addApi(restApiHitResult, true);// send api usage
                        // Only a RESULT_SUCCESS of ok, in any letter case, confirms the booking. A
                        // null RESULT_SUCCESS shows RESULT_FAILURE as a toast, and any other value
                        // shows nothing.
                        if (response.body().getRESULT_SUCCESS() != null) {
                            if (response.body().getRESULT_SUCCESS().equalsIgnoreCase("ok")) {

                                appointmentId = response.body().getAppointmentEwsId();
                                Gson gson = new Gson();
                                CheckSMSResponse mCheckSMSResponse = gson.fromJson(Preference.getUserData(), CheckSMSResponse.class);
                                emailId = mCheckSMSResponse.getMail();
                                // afterBookingUpdateTimeSlot only hides the book prompt. The
                                // confirmation sheet then receives the range, the last toggled
                                // room id and the day derived from toDate.
                                afterBookingUpdateTimeSlot(timeRange, fromDate, toDate,response.body().getAppointmentEwsId(),finalCheckSMSres.getMail());
                                // A sheet already on screen is dismissed before new arguments are
                                // set and it is shown again, so one instance serves repeat
                                // bookings.
                                if(!bottomSheetForBookingChangeDuration2.isAdded()){
                                    Bundle mBundle2 = new Bundle();
                                    mBundle2.putString("time_range",""+timeRange);
                                    mBundle2.putString("room_id",""+roomId);
                                    mBundle2.putString("action","successfulBookingConfirmation");
                                    mBundle2.putString("date_set",""+convertedDateMonthsIntoSelectedValue(toDate));
                                    bottomSheetForBookingChangeDuration2.setArguments(mBundle2);
                                bottomSheetForBookingChangeDuration2.show(getSupportFragmentManager(), bottomSheetForBookingChangeDuration2.getTag());
                                }else{
                                    bottomSheetForBookingChangeDuration2.dismiss();
                                    Bundle mBundle2 = new Bundle();
                                    mBundle2.putString("time_range",""+timeRange);
                                    mBundle2.putString("room_id",""+roomId);
                                    mBundle2.putString("action","successfulBookingConfirmation");
                                    mBundle2.putString("date_set",""+convertedDateMonthsIntoSelectedValue(toDate));
                                    bottomSheetForBookingChangeDuration2.setArguments(mBundle2);
                                    bottomSheetForBookingChangeDuration2.show(getSupportFragmentManager(), bottomSheetForBookingChangeDuration2.getTag());                                }
                            }
                        } else {
                            Utility.showToast(MeetingRoomSearch.this, response.body().getRESULT_FAILURE());
                        }
                    } else {
                        try {
                            RestApiStatistics.getInstance().addApi(restApiHitResult, false);// send api usage
                            // Any problem reading or parsing the error body lands in the catch,
                            // which shows the exception message instead.
                            JSONObject jsonObject = new JSONObject(response.errorBody().string());
                            Utility.showToast(MeetingRoomSearch.this, jsonObject.getString("RESULT_FAILURE"));

                        } catch (Exception ex) {
                            Utility.showToast(MeetingRoomSearch.this, ex.getMessage());
                        }
                    }
                }

                @Override
                public void onFailure(Call<BookRoomResponse> call, Throwable t) {
                    RestApiStatistics.getInstance().addApi(restApiHitResult, false);// send api usage
                    hideProgressDialog();
                    // Network failures go to the common error screen, the same way as for the
                    // search.
                    Intent intent = new Intent(MeetingRoomSearch.this, CommonErrorActivity.class);
                    intent.putExtra("type", Constants.ERROR_NO_INTERNET);
                    startActivity(intent);
                }
            });


        } catch (Throwable e) {
            // Catches anything thrown while building the request, such as a date parse failure or
            // a time label too short to slice, then logs it, hides the dialog and shows the
            // message.
            Log.e("makeBookingRequest", String.format("EXCEPTION: %s", e));
            hideProgressDialog();
            Utility.showToast(MeetingRoomSearch.this, e.getMessage());
        }

    }

    /**
     * Only hides the book prompt; its other arguments are not read.
     */
    public void afterBookingUpdateTimeSlot(String meetingTime,String fromDate,String toDate, String appointmentId,String mail) {
        mBookLayout.setVisibility(View.GONE);
    }
    /**
     * Parses a request bound string such as yyyy-MM-dd 15:00:00.000 +0300 and returns its day as
     * yyyy-MM-dd in the device's zone.
     */
    public String convertedDateMonthsIntoSelectedValue(String toTime){
        SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat dff = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z");
        Date date = null;
        try {
            date = dff.parse(toTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return  dateFormat1.format(date);
    }
    /**
     * Hides the soft keyboard from whichever view has focus, and does nothing when no view is
     * focused.
     */
    public void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }
}
