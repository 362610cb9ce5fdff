/*
 * Shows one day of meetings, either for a user or for a meeting room, as a grid of 15-minute
 * slots, and lets the user pick a free range in a room and book it. Appointments for the week
 * around the selected date are fetched from the server. They are filtered to the chosen day and
 * laid out in bookingStatusWithTime, a map from "HH:mm" slot keys to lists of entries, with
 * overlapping meetings padded into columns. The updateMeetingRender callback starts a selection at
 * a tapped slot or moves it, and grows it forward over free slots within the allowed hours and the
 * maximum duration from the stored settings. Bottom sheets change the selection's length, and the
 * tick button sends the booking. Selection state is spread over selectedFromPosition,
 * selectedEndPosition, selectedSlotCount and bookingArray, and the old marker entries must be
 * cleared with removeMeetingSlot before a new selection is drawn.
 */
package com.evtelin.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evtelin.R;
import com.evtelin.adapter.NewMeetingInfoAdapter;
import com.evtelin.apiTraking.RestApiHitResult;
import com.evtelin.apiTraking.RestApiStatistics;
import com.evtelin.custom.BottomSheetForBookingChangeDuration;
import com.evtelin.data.AppController;
import com.evtelin.horizontal_cal_lib.HorizontalCalendarView;
import com.evtelin.horizontal_cal_lib.listener.OnDatePickedListener;
import com.evtelin.horizontal_cal_lib.utils.CalendarUtils;
import com.evtelin.interfaces.NavigationType;
import com.evtelin.interfaces.UpdatingMeetingRenderingData;
import com.evtelin.pojo.HourState;
import com.evtelin.pojo.ObjectWithState;
import com.evtelin.pojo.TimerData;
import com.evtelin.retrofit.CommunicationApi;
import com.evtelin.retrofit.service.SmartOfficeService;
import com.evtelin.roomdatabase.YotaDataBase;
import com.evtelin.server_request.BookRoomResponse;
import com.evtelin.server_request.CheckSMSResponse;
import com.evtelin.server_request.CheckUsersResponse;
import com.evtelin.server_request.GetReservedEWSRoomRequest;
import com.evtelin.server_request.ReservedEWSRooms;
import com.evtelin.server_request.ReservedRoomResponseData;
import com.evtelin.server_request.RoomBookRequest;
import com.evtelin.server_request.RoomDictionaryData;
import com.evtelin.server_request.SettingResponse;
import com.evtelin.utils.Preference;
import com.evtelin.utils.Utility;
import com.evtelin.utils.Constants;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.impl.auth.BasicScheme;
import org.joda.time.DateTime;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class NewMeetingInfo extends AppCompatActivity implements View.OnClickListener, UpdatingMeetingRenderingData {
    /**
     * Set to the live activity in initializeBasicComponents and cleared in onDestroy. Network
     * callbacks read it through getInstance, so a null value means the screen is gone.
     */
    public static NewMeetingInfo meetingInfo;
    SettingResponse settingResponse;
    public boolean appointmentBookedFlag;
    private EditText mSubjectValue;
    /**
     * Maps each quarter-hour key such as "09:15" to what is drawn in that slot: meeting parts,
     * padding placeholders, or selection markers. An empty list or a single selected marker counts
     * as free for checkStatusFreeForSlot.
     */
    public LinkedHashMap<String, ArrayList<ObjectWithState>> bookingStatusWithTime;
    /**
     * Duration labels built by calculateFreeSlots, one per free slot found. Index n holds the
     * label for (n + 1) * 15 minutes, and reCalculateTimeSlots indexes into it by slot offset.
     */
    ArrayList<String> bookingArray;
    private String currentDateString;
    CheckUsersResponse userData;
    ProgressDialog progress_dialog;
    HashMap<String, HashMap<TimerData, String>> mapData;
    String date_time;
    private String selectedDateHeader;
    int roomIdFromSearchPage;
    public HorizontalCalendarView horizontalCalendarView;
    public TextView userName;
    public RoomDictionaryData roomDictionaryData;
    CheckSMSResponse userPersonalData;
    private RecyclerView meetingRecycler;
    public int hoursGet;
    UpdatingMeetingRenderingData updatingMeetingRenderingData;
    public int DEFAULT_MIN;
    NewMeetingInfoAdapter meetingInfoAdapter;
    /**
     * Hour label to HourState, filled by setDateRanges with ids 0..23. clearHourStatus and the
     * free-slot walks find entries by id through gettingKeyFromValueForHour, not by key.
     */
    LinkedHashMap<String, HourState> dateRanges = new LinkedHashMap<>();
    public DateTime selectedDateForCalAct = new DateTime();
    /**
     * Monday of the week last requested, as yyyy-MM-dd. makeRequestForWeekData fetches again only
     * when the Monday changes.
     */
    private String lastFromDate;
    private TextView mMonthName;
    public int maxBookingDuration = 4;
    boolean isActionMonthly = false;
    public LinearLayout mMetingSubjectLayout;
    private boolean isViewScrolled;
    boolean isUSerApiCalledForFirstTime;
    GetReservedEWSRoomRequest getReservedRoomRequest;
    GetReservedEWSRoomRequest getReservedEWSRoomRequest;
    public DateTime globalDateTime;
    public TextView timerInformation;
    public RelativeLayout timerLayout;

    /**
     * The subset of reservedRoomResponseData whose start date equals selectedDateForCalAct.
     * settingHashMap rebuilds it and sorts it by start time.
     */
    ArrayList<ReservedRoomResponseData> reservedArrayDateBasis;
    /**
     * Every appointment known for the loaded week. It starts from the intent extra and is refilled
     * in place by updateHeaders, appended to after a booking, and shrunk when a meeting is
     * cancelled.
     */
    ArrayList<ReservedRoomResponseData> reservedRoomResponseData;
    Intent userDataIntent;
    /**
     * Sheet shown when a moved selection does not fit at the new slot.
     */
    BottomSheetForBookingChangeDuration bottomSheetForBookingChangeDuration = new BottomSheetForBookingChangeDuration();
    /**
     * Sheet for choosing a new duration for the current selection.
     */
    BottomSheetForBookingChangeDuration bottomSheetForBookingChangeDuration1 = new BottomSheetForBookingChangeDuration();
    /**
     * Sheet that confirms a successful booking.
     */
    BottomSheetForBookingChangeDuration bottomSheetForBookingChangeDuration2 = new BottomSheetForBookingChangeDuration();
    public boolean dateRangeSelectionFlag = false;
    /**
     * True while a selection is shown. It switches the cross button from closing the screen to
     * sending the booking.
     */
    public boolean bookMeetingRoomTick = false;
    /**
     * Millisecond string returned by the full calendar screen. Non-empty means the next week
     * refresh must jump to that date instead of paging by seven days.
     */
    String callBackDate = "";
    /**
     * Set when a week fetch was started for a callBackDate. doRefreshAndSetNewData then reloads
     * the list for that date and clears both fields.
     */
    boolean apiCallBack;
    /**
     * Time picked in the full calendar, used by doRefreshAndSetNewData when callBackDate is set.
     */
    long timesinMilliSeconds = 0;
    /**
     * Slot index where the current selection starts. Zero is read as no selection yet by
     * updateMeetingRender.
     */
    int selectedFromPosition = 0;
    /**
     * Exclusive end slot index of the selection. Its "HH:mm" key becomes the booking end time.
     */
    int selectedEndPosition = 0;
    public int settingDuration;
    Handler handler = new Handler();
    /**
     * Wanted length of the selection in slots. calculateFreeSlots treats zero as 4 (one hour) and
     * lowers it when fewer slots are free.
     */
    int selectedSlotCount;
    ImageView back;
    ImageView calendar;
    public ImageView cross;
    public NavigationType type;
    String previousSelectedDate;
    YotaDataBase yotaDataBase;
    CheckSMSResponse userSmsData;
    String previousSelectedId;
    /**
     * Keyed by TimerData for every quarter from date_time's time to the end of that day, with the
     * hour part as value. It is handed to the adapter.
     */
    HashMap<TimerData, String> quarterRanges;
    HashMap<TimerData, String> quarterRangesFullDates;

    /**
     * Returns the activity registered in initializeBasicComponents, or null after onDestroy.
     */
    public static NewMeetingInfo getInstance() {
        return meetingInfo;
    }

    /**
     * Handles a tap on a slot. It only works when a room is set, because only a room can be
     * booked. With no selection it starts one at the tapped slot. On a finger lift it opens the
     * duration sheet. Otherwise it moves the selection to the tapped slot if the free time there
     * covers the current length, or offers a shorter range through the cancel-slot sheet.
     */
    @Override
    public void updateMeetingRender(int positionOfMeetingAdapter, String key, boolean fromActionUp) {
        Log.e("tapped hour", positionOfMeetingAdapter + "");
        Log.e("hour slot", key);
        ArrayList<ObjectWithState> objectWithStates = bookingStatusWithTime.get(key);
        // In user or default mode roomDictionaryData is null, so taps change nothing.
        if (roomDictionaryData != null) {
            bookMeetingRoomTick = true;
            cross.setVisibility(View.VISIBLE);
            cross.setImageResource(R.drawable.ic_done_black_24dp);
            timerLayout.setVisibility(View.VISIBLE);
            mMetingSubjectLayout.setVisibility(View.VISIBLE);
            int currentSelectedSlotIndex;
            // A start slot of zero stands for no current selection.
            if (selectedFromPosition == 0) {
                // The slot index is hours * 4 plus minutes / 15. For example, "09:15" gives 9 * 4
                // + 1 = 37.
                currentSelectedSlotIndex = Integer.parseInt(key.split(":")[0]) * 4 + (Integer.parseInt(key.split(":")[1]) / 15);
                Log.e("position tapped", positionOfMeetingAdapter + "");
                calculateFreeSlots(currentSelectedSlotIndex, true);
            } else {
                if (fromActionUp) {
                    // Passes the selected minutes and the longest possible range. For example, 4
                    // selected slots and 8 labels give 60 and 120.
                    showBottomSheetForHours((selectedEndPosition - selectedFromPosition) * 15, bookingArray.size() * 15);
                } else {
                    currentSelectedSlotIndex = Integer.parseInt(key.split(":")[0]) * 4 + (Integer.parseInt(key.split(":")[1]) / 15);
                    int howmuchTimePossible[] = calculateFreeTime(currentSelectedSlotIndex);
                    // calculateFreeTime returns free minutes first and the stop slot second. If
                    // the minutes are fewer than the current selection, the sheet receives the
                    // stop slot and the slot count that does fit.
                    if (howmuchTimePossible[0] < selectedSlotCount * 15) {
                        showBottonSheetForCancelSlot(currentSelectedSlotIndex, howmuchTimePossible[1], howmuchTimePossible[0] / 15);
                    } else {
                        int temp = 0;
                        // The old marker lists are emptied before the new start is drawn, or stale
                        // markers would stay on screen and block checkStatusFreeForSlot.
                        for (int t = selectedFromPosition; t < selectedEndPosition; t++) {
                            temp++;
                            Log.e("count", temp + "");
                            removeMeetingSlot(t);
                        }
                        calculateFreeSlots(currentSelectedSlotIndex, false);
                    }

                }

            }

        }


    }

    /**
     * Replaces the selection with one of count slots starting at the slot index given as a string.
     * The old range is emptied first.
     */
    public void setNewSlots(String position, int count) {

        for (int t = selectedFromPosition; t < selectedEndPosition; t++) {
            removeMeetingSlot(t);
        }
        this.selectedSlotCount = count;

        // Turning the index into a key and back gives the same index for 0..95, so
        // calculateFreeSlots gets the parsed position.
        String key = gettingKeyFromValue(Integer.parseInt(position));
        calculateFreeSlots(Integer.parseInt(key.split(":")[0]) * 4 + (Integer.parseInt(key.split(":")[1]) / 15), false);


    }

    /**
     * The order matters. initializeBasicComponents stores the intent and settings that
     * settingIntentData and setDateRanges read. The hour and quarter maps are filled before
     * initView builds the adapter on them, and updateList runs only once the adapter exists.
     */
    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // The locale is switched before the layout is inflated, so texts and the month name array
        // load in that language.
        Utility.changeLang("ru", this);
        getWindow().addFlags(524288);
        setContentView(R.layout.meeting_info);
        Log.d("StaticVariable", CalendarUtils.selectedDateTime.toLocalDateTime().toString());
        // Stored user data as JSON, used in calculationForBottomView to mark meetings organised by
        // the current user.
        this.userPersonalData = new GsonBuilder().create().fromJson(Preference.getUserData(), CheckSMSResponse.class);
        yotaDataBase = YotaDataBase.getYotaDatabase(this);
        initializeBasicComponents();
        settingIntentData();
        try {
            // Setting or date errors are only logged, which leaves dateRanges empty.
            setDateRanges();
        } catch (Exception e) {
            e.printStackTrace();
        }
        setQuarterDateRanges();
        initView();

        try {
            updateList();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads the extras for the navigation type. DEFAULT carries a CheckSMSResponse, USER carries a
     * CheckUsersResponse, and ROOM carries room data. Each may carry "room_ava" appointments.
     * Without a "type" extra, type stays null and only the user data is read.
     */
    private void settingIntentData() {
        if (userDataIntent.hasExtra("type")) {
            this.type = (NavigationType) userDataIntent.getSerializableExtra("type");
            if (this.type == NavigationType.DEFAULT) {
                this.userSmsData = (CheckSMSResponse) userDataIntent.getSerializableExtra("user_data");
                if (userDataIntent.hasExtra("room_ava")) {
                    this.reservedRoomResponseData = (ArrayList) userDataIntent.getSerializableExtra("room_ava");
                }
            } else if (this.type == NavigationType.USER) {

                this.userData = (CheckUsersResponse) userDataIntent.getSerializableExtra("user_data");
                if (userDataIntent.hasExtra("room_ava")) {
                    this.reservedRoomResponseData = (ArrayList<ReservedRoomResponseData>) userDataIntent.getSerializableExtra("room_ava");
                }
            } else if (this.type == NavigationType.ROOM) {
                this.roomDictionaryData = (RoomDictionaryData) userDataIntent.getSerializableExtra("room_data");
                this.reservedRoomResponseData = (ArrayList<ReservedRoomResponseData>) userDataIntent.getSerializableExtra("room_ava");
            }
        } else {
            // With type null, getMonthNYearName matches no branch, so the header text is left
            // unset.
            this.userData = (CheckUsersResponse) userDataIntent.getSerializableExtra("user_data");
        }
        // The request used to open this screen. settingMeetingAdapter reads its room id.
        getReservedEWSRoomRequest = (GetReservedEWSRoomRequest) userDataIntent.getSerializableExtra("request_data");
    }

    /**
     * Loads settings and intent values that later steps rely on. The settings JSON must hold a
     * numeric max booking duration, and the intent must carry "date_time" in "yyyy-MM-dd
     * HH:mm:ss.SSS Z" form.
     */
    private void initializeBasicComponents() {
        this.updatingMeetingRenderingData = this;
        meetingInfo = this;
        this.progress_dialog = new ProgressDialog(this);
        this.progress_dialog.setMessage(getString(R.string.please_wait));
        this.settingResponse = new GsonBuilder().create().fromJson(Preference.getSettings(), SettingResponse.class);
        // DEFAULT_MIN holds the max duration in minutes, and settingDuration holds the same in
        // slots. For example, 120 minutes gives 8 slots.
        this.DEFAULT_MIN = Integer.parseInt(this.settingResponse.getMaxRoomBookDurationMinutes());
        this.settingDuration = Integer.parseInt(this.settingResponse.getMaxRoomBookDurationMinutes()) / 15;
        this.reservedArrayDateBasis = new ArrayList<>();
        // The intent must be stored before date_time is read from it, and before settingIntentData
        // runs.
        this.userDataIntent = getIntent();
        this.date_time = this.userDataIntent.getStringExtra("date_time");
        // Takes the date part of date_time, so the first week change is measured against the
        // starting date.
        this.lastFromDate = this.date_time.split(" ")[0].toString();
        this.mapData = new HashMap<>();
        this.bookingStatusWithTime = new LinkedHashMap<>();
        this.quarterRanges = new HashMap<>();
        this.quarterRangesFullDates = new HashMap<>();
    }

    /**
     * Called with a date in yyyy-MM-dd form. Data is fetched only when that date's Monday differs
     * from lastFromDate, so moving within one week sends no request.
     */
    public void makeRequestForWeekData(String selectedDate, boolean isForward) {

        Log.e("Selected Date:", selectedDate + " date_time:" + this.date_time);

        String fromDate = Utility.getMondayOfCurrentWeek(selectedDate);
        String toDate = Utility.getSundayOfCurrentWeek(selectedDate);
        if (!fromDate.equalsIgnoreCase(this.lastFromDate)) {
            boolean isForwards;
            // Lexical comparison works because yyyy-MM-dd strings sort like the dates they hold. A
            // later Monday means paging forward.
            if (fromDate.compareToIgnoreCase(this.lastFromDate) > 0) {
                isForwards = true;
            } else {
                isForwards = false;
            }
            previousSelectedDate = fromDate;
            this.lastFromDate = fromDate;
            // A pending callBackDate marks this fetch as a jump from the full calendar, so
            // apiCallBack tells doRefreshAndSetNewData to reload the list after it.
            if (this.callBackDate.equalsIgnoreCase("")) {
                prepareReservedData(fromDate, toDate, isForwards);
            } else {
                this.apiCallBack = true;
                prepareReservedData(fromDate, toDate, isForwards);
            }
        }
    }

    /**
     * Sets the header for the navigation type. DEFAULT shows the month and year, USER shows the
     * user's name, and ROOM shows the room description with the month and year beside it.
     */
    public void getMonthNYearName(String date) {
        Date dateType = null;
        try {
            // SimpleDateFormat parses from the start of the string and ignores the rest, so both a
            // plain date and a full date_time string work here.
            dateType = new SimpleDateFormat("yyyy-MM-dd").parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar calendar = (Calendar) Calendar.getInstance().clone();
        calendar.setTime(dateType);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        // The month array is indexed by Calendar.MONTH, which runs 0..11.
        String monthName = Utility.capitalizeString(getResources().getStringArray(R.array.month_array)[month] + " " + year);
        if (this.type == NavigationType.DEFAULT) {
            this.userName.setText(monthName);
            this.mMonthName.setVisibility(View.GONE);
        } else if (this.type == NavigationType.USER) {
            this.userName.setText(this.userData.getName());
            this.mMonthName.setVisibility(View.GONE);
        } else if (this.type == NavigationType.ROOM) {
            this.userName.setText(this.roomDictionaryData.getDescription());
            this.mMonthName.setText(monthName);
            this.mMonthName.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores the picked day, refreshes the header and rebuilds the slot grid for that day from the
     * appointments already loaded. No request is made.
     */
    public void dateSelection(DateTime dateTime) {
        this.selectedDateForCalAct = dateTime;
        getMonthNYearName("" + this.selectedDateForCalAct.toLocalDateTime());
        try {
            updateList();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Turns a week's Monday and Sunday into full timestamps and asks for that week's appointments.
     * A room is queried by room id, any other type by the user's id, taking the SMS user before
     * the looked-up user.
     */
    private void prepareReservedData(String fromDate, String toDate, boolean isForwards) {
        this.isActionMonthly = false;
        this.currentDateString = toDate;
        // Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH. The month is zero-based,
        // hence month - 1.
        Calendar currentCal = Calendar.getInstance(new Locale("ru"));
        int month = Integer.parseInt(toDate.split("-", 3)[1]);
        String date = toDate.split("-", 3)[2];
        currentCal.set(1, Integer.parseInt(toDate.split("-", 3)[0]));
        currentCal.set(2, month - 1);
        currentCal.set(5, Integer.parseInt(date));
        SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        sdformat.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
        currentCal.add(5, -6);
        // The zone suffix is copied from date_time. For a date_time ending in "+0300", the range
        // becomes fromDate + " 00:00:00.000 +0300" to toDate + " 23:59:59.000 +0300".
        String fromDateWithTime = fromDate + " 00:00:00.000 " + this.date_time.split(" ", 2)[1].split(" ", 2)[1];
        String toDateWithTime = toDate + " 23:59:59.000 " + this.date_time.split(" ", 2)[1].split(" ", 2)[1];
        String fromDateWithTimeSelectedDate = fromDate + " 23:59:59.000 " + this.date_time.split(" ", 2)[1].split(" ", 2)[1];
        if (this.type == NavigationType.ROOM) {
            makeReservedInformation(fromDateWithTime, toDateWithTime, fromDateWithTimeSelectedDate, String.valueOf(this.roomDictionaryData.getId()), isForwards);
        } else {
            makeReservedInformation(fromDateWithTime, toDateWithTime, fromDateWithTimeSelectedDate, this.userSmsData != null ? this.userSmsData.getId() : this.userData.getId(), isForwards);
        }
    }

    /**
     * Shows a non-cancelable wait dialog. Failures, such as showing it on a finishing window, are
     * only logged.
     */
    public void showProgressDialog() {
        try {
            if (this.progress_dialog != null) {
                this.progress_dialog.show();
                this.progress_dialog.setMessage(getString(R.string.please_wait));
                this.progress_dialog.setCancelable(false);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    public void hideProgressDialog() {
        this.progress_dialog.dismiss();
    }

    /**
     * Sends the appointment query asynchronously. On an ok response the data flows through
     * processResponse to updateHeaders and doRefreshAndSetNewData. Any failure clears callBackDate
     * and apiCallBack, so a later week change pages normally.
     */
    private void makeReservedInformation(String fromDate, String toDate, String fromDateSelectedDate, String id, boolean isForwards) {
        // isViewScrolled is true while a fetch is pending and is reset on every response path.
        isViewScrolled = true;
        showProgressDialog();

        // Creating Retrofit object...
        Retrofit mRetrofit = new Retrofit.Builder()
                .baseUrl(Preference.getAPPURL())
                .addConverterFactory(GsonConverterFactory.create())
                .client(CommunicationApi.getDefaultOkHttpClient())
                .build();

        // request object...
        getReservedRoomRequest = new GetReservedEWSRoomRequest();
        getReservedRoomRequest.setTokenUUID(Preference.getTokenUUID());
        getReservedRoomRequest.setRequestAppointmentDateFrom(fromDate);

        getReservedRoomRequest.setRequestAppointmentDateTo(toDate);
        getReservedRoomRequest.setWifiSSID(Utility.getCurrentWifiSSID(this));
        // The same id goes into the room field for ROOM and into the user field otherwise.
        if (this.type == NavigationType.ROOM) {
            getReservedRoomRequest.setRequestAppointmentRoomId(id);
        } else {
            getReservedRoomRequest.setRequestAppointmentUserId(id);
        }
        SmartOfficeService mService = mRetrofit.create(SmartOfficeService.class);
        // The header keeps its default text unless user data is stored. In that case a Basic
        // header is built from the stored uid.
        String val = "Basic BASIC_AUTH_PLACEHOLDER";
        if (!Preference.getUserData().equalsIgnoreCase("")) {
            CheckSMSResponse checkSMSResponse = new GsonBuilder().create().fromJson(Preference.getUserData(), CheckSMSResponse.class);
            val = BasicScheme.authenticate(new UsernamePasswordCredentials(checkSMSResponse.getUid(), checkSMSResponse.getUid()), "UTF-8", false).getValue();
        }
        Call<ReservedEWSRooms> bookRoomResponseCall;
        RestApiHitResult restApiHitResult;
        // The endpoint name given to RestApiStatistics matches the service method that is called.
        if (this.type == NavigationType.ROOM) {
            restApiHitResult = Utility.getRestApiHitResultObject("rest/getEwsRoomAppointments");
            bookRoomResponseCall = mService.getReservedRoomDictionary(val, getReservedRoomRequest);
        } else {
            restApiHitResult = Utility.getRestApiHitResultObject("rest/getEwsUserAppointments");
            bookRoomResponseCall = mService.getReservedRoomUserDictionary(val, getReservedRoomRequest);
        }
        RestApiHitResult finalRestApiHitResult = restApiHitResult;
        bookRoomResponseCall.enqueue(new Callback<ReservedEWSRooms>() {
            public void onResponse(Call<ReservedEWSRooms> call, Response<ReservedEWSRooms> response) {
                // The dialog is hidden through the live instance, so a response arriving after
                // onDestroy skips it.
                NewMeetingInfo instance = NewMeetingInfo.getInstance();
                if (instance != null) {
                    instance.hideProgressDialog();
                }
                if (response.body() != null) {
                    RestApiStatistics.getInstance().addApi(finalRestApiHitResult, true);
                    // Only a RESULT_SUCCESS of "ok" updates the data. A missing one shows
                    // RESULT_FAILURE instead.
                    if (response.body().getRESULT_SUCCESS() != null) {
                        if (response.body().getRESULT_SUCCESS().equalsIgnoreCase("ok")) {
                            processResponse(response, toDate, isForwards);
                        }
                    } else {
                        Utility.showToast(AppController.getInstance(), response.body().getRESULT_FAILURE());
                        callBackDate = "";
                        apiCallBack = false;
                    }
                } else {
                    // An HTTP error's body is read as JSON. A server-exception code only shows a
                    // toast, other codes go to Utility.actionOnError, and a body that cannot be
                    // read shows the exception message.
                    try {
                        RestApiStatistics.getInstance().addApi(finalRestApiHitResult, false);
                        JSONObject errorObject = new JSONObject(response.errorBody().string());
                        callBackDate = "";
                        apiCallBack = false;
                        if (errorObject.getInt("ERROR_CODE") == Constants.REST_RESPONSE_ERROR_CODE_SERVER_EXCEPTION) {
                            Utility.showToast(AppController.getInstance(), errorObject.getString("RESULT_FAILURE"));
                        } else {
                            Utility.actionOnError(NewMeetingInfo.this, errorObject.getString("ERROR_CODE"), errorObject.getString("RESULT_FAILURE"));
                        }
                    } catch (Exception e) {
                        Utility.showToast(AppController.getInstance(), e.getMessage());
                    }
                }
                isViewScrolled = false;
            }

            // A transport failure opens the common error screen with the no-internet type.
            public void onFailure(Call<ReservedEWSRooms> call, Throwable t) {
                RestApiStatistics.getInstance().addApi(finalRestApiHitResult, false);
                hideProgressDialog();
                callBackDate = "";
                apiCallBack = false;
                isViewScrolled = false;
                Intent intent = new Intent(NewMeetingInfo.this, CommonErrorActivity.class);
                intent.putExtra("type", Constants.ERROR_NO_INTERNET);
                startActivity(intent);
            }
        });
    }

    /**
     * Uses the user appointment list when present, else the room list. A body with neither list
     * leaves the data unchanged.
     */
    private void processResponse(Response<ReservedEWSRooms> response, String toDate, boolean isForwards) {
        hideProgressDialog();
        if (response.body().getAppointmentsByUserList() != null) {
            updateHeaders(response.body().getAppointmentsByUserList(), toDate, isForwards);
        } else if (response.body().getAppointmentsByRoomList() != null) {
            updateHeaders(response.body().getAppointmentsByRoomList(), toDate, isForwards);
        }
        this.isViewScrolled = false;
    }

    /**
     * Replaces the week's appointments in place, keeping the same list object, then marks booked
     * days on the calendar strip and moves to the next date.
     */
    private void updateHeaders(ArrayList<ReservedRoomResponseData> roomResponseData, String toDate, boolean isForwards) {
        // reservedRoomResponseData must already be non-null here. It comes from the "room_ava"
        // extra.
        this.reservedRoomResponseData.clear();
        this.reservedRoomResponseData.addAll(roomResponseData);
        if (!this.isActionMonthly) {
            this.horizontalCalendarView.setBookedDaysWithInvalidate(this.reservedRoomResponseData);
            doRefreshAndSetNewData(toDate, isForwards);
            return;
        }
        Set<String> dateWithData = new HashSet<>();
        if (this.reservedRoomResponseData.size() > 0) {
            for (ReservedRoomResponseData date : this.reservedRoomResponseData) {
                dateWithData.add(date.getAppointmentDateFrom().split(" ")[0]);
            }
        }
    }

    /**
     * Chooses the date to show after a week fetch. With no callBackDate it moves
     * selectedDateForCalAct by seven days in the paging direction, for example forward to the same
     * weekday of the next week. Otherwise it goes to the date picked in the full calendar. It then
     * clears any selection UI and selects that date on the strip.
     */
    private void doRefreshAndSetNewData(String toDate, boolean isForwared) {
        Calendar calendar = (Calendar) Calendar.getInstance().clone();
        try {
            Date currentDate;
            SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z");
            // The parse checks that toDate is a full timestamp. A parse error skips the whole
            // refresh through the catch.
            if (this.callBackDate.equalsIgnoreCase("")) {
                currentDate = sdformat.parse(toDate);
                calendar.setTimeInMillis(this.selectedDateForCalAct.getMillis());
                if (isForwared) {
                    calendar.add(5, 7);
                } else {
                    calendar.add(5, -7);
                }
            } else {

                // Jumping to the full-calendar pick uses the stored millis and ignores the paging
                // direction.
                calendar.setTimeInMillis(this.timesinMilliSeconds);

            }
            this.selectedDateForCalAct = new DateTime(calendar.getTimeInMillis());
            dateSelection(this.selectedDateForCalAct);
            mMetingSubjectLayout.setVisibility(View.GONE);
            timerLayout.setVisibility(View.GONE);
            bookMeetingRoomTick = false;
            cross.setImageResource(R.drawable.ic_close_grey);
            // For a callback jump, appointmentBookedFlag is true only while the date is selected
            // and the list rebuilt. updateList posts the rebuild, so the rebuild itself runs after
            // the flag is back to false.
            if (apiCallBack) {
                callBackDate = "";
                apiCallBack = false;
                appointmentBookedFlag = true;
                horizontalCalendarView.setSelectedDate(new DateTime(calendar.getTimeInMillis()), true);
                updateList();
                appointmentBookedFlag = false;
            } else {
                horizontalCalendarView.setSelectedDate(new DateTime(calendar.getTimeInMillis()), true);
            }
        } catch (Exception caughtException) {
            caughtException.printStackTrace();
        }
    }

    /**
     * Fills quarterRanges and seeds bookingStatusWithTime with one empty list per quarter, from
     * date_time's time until the day changes. For example, starting at 14:20 gives keys 14:20,
     * 14:35 and so on through the last quarter before midnight.
     */
    private void setQuarterDateRanges() {
        if (this.date_time != null) {
            SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z");
            sdformat.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
            Calendar calendar = (Calendar) Calendar.getInstance().clone();
            calendar.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
            try {
                calendar.setTime(sdformat.parse(this.date_time));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Calendar field 5 is DAY_OF_MONTH and field 12 is MINUTE. The loop stops when adding
            // 15 minutes crosses into the next day.
            int currentDate = calendar.get(5);
            while (calendar.get(5) == currentDate) {
                String key = simpleDateFormat.format(calendar.getTime());
                String fullDate = sdformat.format(calendar.getTime());
                this.quarterRanges.put(new TimerData(key, false), key.split(":", 2)[0]);
                ArrayList<ObjectWithState> temp = new ArrayList<>();
                // These keys are replaced by the full 00:00..23:45 set the first time
                // updateHashMap runs.
                this.bookingStatusWithTime.put(key, temp);
                calendar.add(12, 15);
            }
        }
    }

    /**
     * Rebuilds the grid asynchronously. The posted rebuild ends by sending a message to this new
     * handler, which refreshes the adapter.
     */
    public void updateList() {


        // A Handler made without a Looper is bound to the calling thread's looper, so both the
        // post and the message run there.
        this.handler = new Handler() {
            public void handleMessage(Message message) {
                super.handleMessage(message);
                NewMeetingInfo.this.meetingInfoAdapter.notifyDataSetChanged();
            }
        };
        // The maps and lists are rebuilt on the main thread, where the adapter reads them.
        this.handler.post(new Runnable() {
            public void run() {
                try {
                    settingHashMap();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        });


    }

    /**
     * Filters the week's appointments to the selected day, sorts them by start, resets the 96 slot
     * lists and the hour states, then places the meetings. The adapter refresh message is sent on
     * success and on failure.
     */
    private void settingHashMap() throws Exception {

        // The filtered list is rebuilt from scratch on every call, so removed or added
        // appointments show after the next updateList.
        reservedArrayDateBasis.clear();

        this.dateRangeSelectionFlag = false;

        if (this.reservedRoomResponseData != null) {
            for (int i = 0; i < this.reservedRoomResponseData.size(); i++) {
                SimpleDateFormat sdfd = new SimpleDateFormat("yyyy-MM-dd");
                sdfd.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
                Log.e("selected date time", "" + CalendarUtils.selectedDateTime.toLocalDate());
                // Both sides are parsed as yyyy-MM-dd in the same zone, so equal Date objects mean
                // the same calendar day.
                Date date1 = sdfd.parse("" + selectedDateForCalAct.toLocalDate());
                Date date2 = sdfd.parse(reservedRoomResponseData.get(i).getAppointmentDateFrom().split(" ", 3)[0]);
                Log.e("date11", date2.toString() + " " + date1.toString());
                if (date1.equals(date2)) {
                    this.reservedArrayDateBasis.add(this.reservedRoomResponseData.get(i));
                }
            }
        }
        try {
            if (this.reservedArrayDateBasis.size() > 0) {
                // Sorting by start makes earlier meetings take the lower columns when later
                // overlapping ones are placed.
                Collections.sort(this.reservedArrayDateBasis, new Comparator<ReservedRoomResponseData>() {
                    DateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z");

                    public int compare(ReservedRoomResponseData o1, ReservedRoomResponseData o2) {
                        try {
                            return this.f.parse(o1.getAppointmentDateFrom()).compareTo(this.f.parse(o2.getAppointmentDateFrom()));
                        } catch (ParseException e) {
                            throw new IllegalArgumentException(e);
                        }
                    }
                });


                // updateHashMap creates a new map object. Code that reads the field sees the new
                // map, but references taken earlier keep the old one, and any selection markers
                // are dropped.
                updateHashMap();

                clearHourStatus();
                calculationForBottomView();
            } else {
                updateHashMap();
                clearHourStatus();
            }
            // The message triggers notifyDataSetChanged through the handler built in updateList.
            this.handler.sendMessage(new Message());
        } catch (Exception e) {
            e.printStackTrace();
            this.handler.sendMessage(new Message());
        }
    }

    /**
     * Writes each meeting of the day into its slots. The first slot gets the subject. The second
     * gets the location, or for a room the organizer and time. Any further slots get blank text. A
     * one-slot meeting gets both texts in one line. Each part goes into the same column index so
     * overlapping meetings line up.
     */
    private void calculationForBottomView() {
        Locale locale = Locale.getDefault();
        SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z", locale);
        sdformat.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
        for (ReservedRoomResponseData reservedRoomResponseData : this.reservedArrayDateBasis) {
            try {
                // Start and end are rounded to quarter hours by the Utility helper. The boolean
                // picks the rounding direction for start and end.
                Date afterRoundingStart = Utility.getDateRounded15Minutes(sdformat.parse(reservedRoomResponseData.getAppointmentDateFrom()), true);
                Date afterRoundingEnd = Utility.getDateRounded15Minutes(sdformat.parse(reservedRoomResponseData.getAppointmentDateTo()), false);
                // originalKey keeps seconds and millis as the entries' id, while key is the
                // "HH:mm" map key.
                String originalKey = Utility.getStringFromDate(afterRoundingStart, "HH:mm:ss.SSS");
                String key = Utility.getStringFromDate(afterRoundingStart, "HH:mm");
                // count is used as the column total: every slot list the meeting touches is padded
                // to at least this many entries.
                int count = Utility.countSameMeetingSlot(reservedRoomResponseData, this.reservedArrayDateBasis);
                Log.e("count size", "" + count);
                // number of 15-minute slots covered by the meeting
                int diffInMinutes = (int) ((afterRoundingEnd.getTime() - afterRoundingStart.getTime()) / 900000);
                // The column is the first non-reserved entry in the start slot, or 0 if there is
                // none. For example, when a second meeting starts in a slot that holds [meeting,
                // placeholder], it gets column 1.
                int locationSlotNumber = 0;
                ArrayList<ObjectWithState> temp5 = this.bookingStatusWithTime.get(key);
                int j = 0;
                while (true) {
                    if (j >= temp5.size()) {
                        break;
                    } else if (!temp5.get(j).isReserve()) {
                        locationSlotNumber = j;
                        break;
                    } else {
                        j++;
                    }
                }
                boolean selfOrganizer;
                try {
                    // A meeting is the user's own when the local user table maps the organizer's
                    // mail to the logged-in user's id. Any lookup error counts as not own.
                    selfOrganizer = this.yotaDataBase.checkUserResponseDao().getUserID(reservedRoomResponseData.getAppointmentOrganizerMail()).equalsIgnoreCase(this.userPersonalData.getId());
                } catch (Exception exception) {
                    exception.printStackTrace();
                    selfOrganizer = false;
                }
                if (diffInMinutes == 1) {
                    ObjectWithState objectWithState = new ObjectWithState(originalKey + "", true, false, false, true, 1, 1, reservedRoomResponseData);
                    if (this.type == NavigationType.ROOM) {
                        // A room shows the organizer's name and time. A user or default view shows
                        // the location, with an empty string when it is missing.
                        objectWithState.setMeetingText(makeSpannableStringForSingleSlot(reservedRoomResponseData.getAppointmentSubject().trim(), getUserNameFromOrganisationEmailId(reservedRoomResponseData)));
                    } else {
                        objectWithState.setMeetingText(makeSpannableStringForSingleSlot(reservedRoomResponseData.getAppointmentSubject().trim(), reservedRoomResponseData.getAppointmentLocationString() != null ? reservedRoomResponseData.getAppointmentLocationString() : ""));
                    }
                    objectWithState.setSelf(selfOrganizer);
                    addMeetingIntoBookingList(objectWithState, this.bookingStatusWithTime.get(key), count, locationSlotNumber);
                } else {
                    Calendar currentCal = (Calendar) Calendar.getInstance().clone();
                    currentCal.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
                    currentCal.setTime(afterRoundingStart);
                    String list = sdformat.format(currentCal.getTime()).split(" ", 3)[1];
                    // The slot key is taken from the formatted time in the same zone as the map
                    // keys, so "09:15:00.000" becomes "09:15".
                    String currentTimeKey = list.split(":", 3)[0] + ":" + list.split(":", 3)[1];
                    ObjectWithState objectWithStateSubject = new ObjectWithState(originalKey + "", true, false, false, true, 1, 1, reservedRoomResponseData);
                    objectWithStateSubject.setMeetingText(makeSubjectSpan(reservedRoomResponseData.getAppointmentSubject()));
                    objectWithStateSubject.setSelf(selfOrganizer);
                    addMeetingIntoBookingList(objectWithStateSubject, this.bookingStatusWithTime.get(currentTimeKey), count, locationSlotNumber);
                    // Each later part is written to the next quarter's key, 15 minutes on.
                    currentCal.add(12, 15);
                    String newTime = sdformat.format(currentCal.getTime()).split(" ", 3)[1];
                    String newKey = newTime.split(":", 3)[0] + ":" + newTime.split(":", 3)[1];
                    ObjectWithState objectWithStateRoom = new ObjectWithState(originalKey + "", true, false, false, true, 1, 1, reservedRoomResponseData);
                    if (this.type == NavigationType.ROOM) {
                        objectWithStateRoom.setMeetingText(makeLocationSpan(getUserNameFromOrganisationEmailId(reservedRoomResponseData)));
                    } else {
                        objectWithStateRoom.setMeetingText(makeLocationSpan(reservedRoomResponseData.getAppointmentLocationString()));
                    }
                    objectWithStateRoom.setSelf(selfOrganizer);
                    addMeetingIntoBookingList(objectWithStateRoom, this.bookingStatusWithTime.get(newKey), count, locationSlotNumber);
                    currentCal.add(12, 15);
                    int k = 0;
                    // The loop fills the slots after the first two. For example, 10:00-10:45 has 3
                    // slots: the subject goes in 10:00, the location in 10:15, and one blank part
                    // in 10:30.
                    while (k < diffInMinutes - 2) {
                        String newTime2 = sdformat.format(currentCal.getTime()).split(" ", 3)[1];
                        String newKey2 = newTime2.split(":", 3)[0] + ":" + newTime2.split(":", 3)[1];
                        ObjectWithState objectWithStateRoom2 = new ObjectWithState(originalKey + "", true, false, false, true, 1, 1, reservedRoomResponseData);
                        objectWithStateRoom2.setMeetingText(makeLocationSpan(" "));
                        objectWithStateRoom2.setSelf(selfOrganizer);
                        addMeetingIntoBookingList(objectWithStateRoom2, this.bookingStatusWithTime.get(newKey2), count, locationSlotNumber);
                        currentCal.add(12, 15);
                        k++;
                    }
                }
            } catch (ParseException exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Builds "subject, room" with the subject in the main style and the room part in the grey
     * style.
     */
    private SpannableString makeSpannableStringForSingleSlot(String appointmentSubject, String roomName) throws NullPointerException {
        SpannableString spannable = new SpannableString(appointmentSubject.trim() + ", " + roomName);
        TextAppearanceSpan subjectSpan = new TextAppearanceSpan(this, R.style.single_line_apperance);
        TextAppearanceSpan roomNameSpan = new TextAppearanceSpan(this, R.style.single_line_apperance_gray);
        spannable.setSpan(subjectSpan, 0, appointmentSubject.length(), 0);
        if (roomName != null) {
            // Start and end offsets use the untrimmed subject length while the text uses the
            // trimmed one, so the subject should arrive already trimmed, as it does from
            // calculationForBottomView.
            spannable.setSpan(roomNameSpan, appointmentSubject.length() + 1, appointmentSubject.length() + roomName.length() + 2, 0);
        } else {
            spannable.setSpan(roomNameSpan, appointmentSubject.length() + 1, appointmentSubject.length() + 2, 0);
        }
        return spannable;
    }

    private SpannableString makeSubjectSpan(String appointmentSubject) {
        SpannableString spannableString = new SpannableString(appointmentSubject);
        TextAppearanceSpan subjectSpan = new TextAppearanceSpan(this, R.style.single_line_apperance);
        spannableString.setSpan(subjectSpan, 0, appointmentSubject.length(), 0);
        return spannableString;
    }

    /**
     * Prefixes a space and styles the whole text grey. A single space gives a blank cell.
     */
    private SpannableString makeLocationSpan(String location) {
        SpannableString spannable = new SpannableString(" " + location);
        TextAppearanceSpan textAppearanceSpan = new TextAppearanceSpan(this, R.style.single_line_apperance_gray);
        spannable.setSpan(textAppearanceSpan, 0, location.length() + 1, 0);
        return spannable;
    }

    /**
     * Styles the selection range label for the marker at the start of a selection.
     */
    private SpannableString makeSelectedSpan(String location) {
        SpannableString spannable = new SpannableString(location);
        TextAppearanceSpan textAppearanceSpan = new TextAppearanceSpan(this, R.style.single_line_apperance_whiite);
        spannable.setSpan(textAppearanceSpan, 0, location.length(), 0);
        return spannable;
    }

    /**
     * Puts an entry into a slot list at a fixed column. It pads the list with placeholders up to
     * count, then replaces the entry at itemLocation if that one is not reserved, and otherwise
     * appends. For example, count 2 on an empty list gives [entry, placeholder].
     */
    private void addMeetingIntoBookingList(ObjectWithState objectWithState, ArrayList<ObjectWithState> temp, int count, int itemLocation) {
        boolean isMeetingInserted = false;
        if (count > temp.size()) {
            int lengthOfCurrentCount = temp.size();
            for (int i = 0; i < count - lengthOfCurrentCount; i++) {
                addEmptySlot(temp);
            }
        }

        // The break fires only after the replace, so only the entry at itemLocation can be
        // replaced.
        for (int j = 0; j < temp.size(); j++) {
            if (!temp.get(j).isReserve()) {
                if (j == itemLocation) {
                    temp.remove(j);
                    temp.add(j, objectWithState);
                    isMeetingInserted = true;
                }
                if (isMeetingInserted) {
                    break;
                }
            }
        }
        if (!isMeetingInserted) {
            temp.add(objectWithState);
        }
    }

    /**
     * Adds a blank, non-reserved placeholder that keeps columns aligned and can be replaced later.
     */
    private void addEmptySlot(ArrayList<ObjectWithState> temp) {
        ObjectWithState dummyData = new ObjectWithState("0", false, false, false, false, 0, 0, null);
        dummyData.setMeetingText(makeLocationSpan(" "));
        dummyData.setSelf(false);
        temp.add(dummyData);

    }


    /**
     * Rebuilds the HourState for each of the 24 ids with enable set from the stored creation-hour
     * range. It writes to the key that already holds that id, so the map keys never change.
     */
    private void clearHourStatus() {
        int min = Integer.parseInt(this.settingResponse.getEwsAppointmentCreationHoursRangeMin());
        int max = Integer.parseInt(this.settingResponse.getEwsAppointmentCreationHoursRangeMax());
        for (int i = 0; i < 24; i++) {
            HourState hourState = new HourState(i + "", "", false, false, false, false);
            // An id is enabled only from min to max inclusive. For example, min 8 and max 20
            // enable ids 8 through 20.
            if (i <= min - 1 || i >= max + 1) {
                hourState.setEnable(false);
            } else {
                hourState.setEnable(true);
            }
            this.dateRanges.put(gettingKeyFromValueForHour(i), hourState);
        }
    }

    /**
     * Produces a fresh map with all 96 keys from 00:00 to 23:45 in order, each with an empty list.
     */
    private void updateHashMap() {
        this.bookingStatusWithTime = new LinkedHashMap<>();
        for (int i = 0; i < 96; i++) {
            ArrayList<ObjectWithState> temp = new ArrayList<>();
            this.bookingStatusWithTime.put(gettingKeyFromValue(i), temp);
        }

    }

    /**
     * Grows a selection forward from slotNumber while slots are free. It adds one duration label
     * per free slot, stops at the max duration or at a disabled hour, and draws markers for up to
     * selectedSlotCount slots. For example, from 37 (09:15) with everything free and a 120-minute
     * max, it finds 8 labels, marks slots 38-40, sets the end to 41, and shows "09:15 - 10:15".
     */
    public void calculateFreeSlots(int slotNumber, boolean firstTime) {

        // Zero means no length was chosen, so the default is 4 slots (one hour).
        if (this.selectedSlotCount == 0) {
            this.selectedSlotCount = 4;
        }

        this.selectedFromPosition = slotNumber;
        ArrayList<String> stringArrayList = new ArrayList<>();
        int maxRoomBookDuration = Integer.parseInt(this.settingResponse.getMaxRoomBookDurationMinutes());
        int endingPosition = slotNumber;
        String key = gettingKeyFromValue(slotNumber);
        String key1 = gettingKeyFromValue(slotNumber);
        ArrayList<ObjectWithState> bookingStatus = this.bookingStatusWithTime.get(key);
        boolean run = true;
        int slotFound = 0;
        // Each pass tests the current slot, counts 15 minutes, and moves bookingStatus on to the
        // next slot.
        while (run) {
            if (checkStatusFreeForSlot(bookingStatus)) {
                slotFound += 15;
                endingPosition++;
                // The label form depends on the minutes: exactly 60 gives an hours label, more
                // than 60 gives hours plus minutes (75 gives 1 and 15), and less gives minutes
                // only.
                if (slotFound == 60) {
                    stringArrayList.add(" (" + (slotFound / 60) + " час)");
                    if (slotFound / 15 <= this.selectedSlotCount) {
                        key1 = gettingKeyFromValue(slotNumber) + " - " + gettingKeyFromValue(endingPosition) + " (" + (slotFound / 60) + " час)";
                        addSelectedSlot(bookingStatus);
                    }
                } else if (slotFound > 60) {
                    int hr = slotFound / 60;
                    int min = slotFound % 60;
                    stringArrayList.add(" (" + hr + " час " + min + " минут)");
                    if (slotFound / 15 <= this.selectedSlotCount) {
                        key1 = gettingKeyFromValue(slotNumber) + " - " + gettingKeyFromValue(endingPosition) + " (" + hr + " час " + min + " минут)";
                        addSelectedSlot(bookingStatus);
                    }
                } else {
                    stringArrayList.add(" (" + slotFound + " минут)");
                    int length = slotFound / 15;
                    if (length <= this.selectedSlotCount) {
                        key1 = gettingKeyFromValue(slotNumber) + " - " + gettingKeyFromValue(endingPosition) + " (" + slotFound + " минут)";
                        // The first slot gets no marker because the range header is added to it
                        // after the loop.
                        if (length != 1) {
                            addSelectedSlot(bookingStatus);
                        }
                    }
                }
                // The walk stops once the found minutes reach the configured max.
                if (slotFound >= maxRoomBookDuration) {
                    run = false;
                }
                // The next position's hour id must be enabled. Slot 40 is hour 10, for example, so
                // a disabled hour 10 stops the walk at 10:00.
                int actualHourId = endingPosition / 4;
                if (!this.dateRanges.get(gettingKeyFromValueForHour(actualHourId)).isEnable()) {
                    run = false;
                }
                bookingStatus = this.bookingStatusWithTime.get(gettingKeyFromValue(endingPosition));
            } else {
                run = false;
            }
        }

        // The end is start + selectedSlotCount when enough slots are free. If there are
        // selectedSlotCount or fewer free slots, both the end and the count shrink to what was
        // found. For example, 2 free slots from 37 give an end of 39 and a count of 2.
        if (stringArrayList.size() >= 4) {
            this.selectedEndPosition = this.selectedSlotCount + slotNumber;
        } else if (stringArrayList.size() <= this.selectedSlotCount) {
            this.selectedEndPosition = stringArrayList.size() + slotNumber;
            this.selectedSlotCount = stringArrayList.size();
        } else {
            this.selectedEndPosition = this.selectedSlotCount + slotNumber;
        }

        // The header with the range text is appended to the start slot's list, after any entry
        // that slot already held.
        ArrayList<ObjectWithState> temp = this.bookingStatusWithTime.get(gettingKeyFromValue(slotNumber));

        ObjectWithState dummyData = new ObjectWithState(slotNumber + "", false, true, false, false, 0, 0, null);
        dummyData.setMeetingText(makeSelectedSpan(key1));
        dummyData.setSelf(false);
        temp.add(dummyData);

        this.meetingInfoAdapter.notifyDataSetChanged();
        this.timerInformation.setText(key1);
        // bookingArray is kept for the sheets and reCalculateTimeSlots, which read labels by
        // offset.
        this.bookingArray = stringArrayList;
    }

    /**
     * Runs the same walk as calculateFreeSlots without drawing anything. It returns free minutes
     * and the slot where the walk stopped, for example {45, 40} from 37 when slot 40 is taken.
     */
    private int[] calculateFreeTime(int slotNumber) {
        ArrayList<String> stringArrayList = new ArrayList<>();
        int maxRoomBookDuration = Integer.parseInt(this.settingResponse.getMaxRoomBookDurationMinutes());
        int endingPosition = slotNumber;
        String key = gettingKeyFromValue(slotNumber);
        ArrayList<ObjectWithState> bookingStatus = this.bookingStatusWithTime.get(key);
        boolean run = true;
        int timeFound = 0;
        while (run) {
            if (checkStatusFreeForSlot(bookingStatus)) {
                timeFound += 15;
                endingPosition++;
                if (timeFound >= maxRoomBookDuration) {
                    run = false;
                }
                int actualHourId = endingPosition / 4;
                if (!this.dateRanges.get(gettingKeyFromValueForHour(actualHourId)).isEnable()) {
                    run = false;
                }
                bookingStatus = this.bookingStatusWithTime.get(gettingKeyFromValue(endingPosition));
            } else {
                run = false;
            }
        }
        return new int[]{timeFound, endingPosition};
    }


    /**
     * A slot is free when its list is empty, or when it holds one entry that is a free-selected
     * entry and not reserved. Two or more entries always mean taken.
     */
    public boolean checkStatusFreeForSlot(ArrayList<ObjectWithState> objectWithStates) {
        if (objectWithStates.size() == 0) {
            return true;
        }
        if (objectWithStates.size() == 1) {
            if (objectWithStates.get(0).isReserve() || !objectWithStates.get(0).isFreeSelected()) {
                return false;
            }
            return true;
        }
        return false;


    }

    /**
     * Appends the blank marker that shows a slot inside the current selection. Its flag pattern is
     * the one checkStatusFreeForSlot accepts as free.
     */
    public void addSelectedSlot(ArrayList<ObjectWithState> temp) {
        ObjectWithState dummyData = new ObjectWithState("0", false, true, false, false, 0, 0, null);
        dummyData.setMeetingText(makeLocationSpan(" "));
        dummyData.setSelf(false);
        temp.add(dummyData);

    }

    /**
     * Swaps in an empty list for the slot, which drops whatever the slot held.
     */
    public void removeMeetingSlot(int slotNumber) {
        ArrayList<ObjectWithState> temp = new ArrayList<>();
        this.bookingStatusWithTime.put(gettingKeyFromValue(slotNumber), temp);

    }

    /**
     * Turns a slot index into "HH:mm". For example, 37 gives 37 / 4 = 9 and (37 % 4) * 15 = 15, so
     * "09:15".
     */
    private String gettingKeyFromValue(int key) {
        String hr = String.format("%02d", new Object[]{Integer.valueOf(key / 4)});
        String min = String.format("%02d", new Object[]{Integer.valueOf((key % 4) * 15)});
        Log.e("key", hr + ":" + min);
        return hr + ":" + min;
    }


    /**
     * Finds the key of the dateRanges entry whose HourState id equals hourId by scanning all
     * entries. Returns null when none matches.
     */
    private String gettingKeyFromValueForHour(int hourId) {
        for (Map.Entry<String, HourState> e : this.dateRanges.entrySet()) {
            Object id = e.getKey();
            if (hourId == Integer.parseInt(e.getValue().getId())) {
                return String.valueOf(id);
            }
        }
        return null;
    }

    /**
     * Adds 24 hourly entries, keyed by the hour of date_time and each next hour, with ids 0..23.
     * An id is enabled when it lies in the stored creation-hour range. The settings are read again
     * here from Preference.
     */
    private void setDateRanges() {
        if (this.date_time != null) {
            SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z");
            sdformat.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
            Calendar calendar = (Calendar) Calendar.getInstance().clone();
            calendar.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
            this.settingResponse = new GsonBuilder().create().fromJson(Preference.getSettings(), SettingResponse.class);
            int min = Integer.parseInt(this.settingResponse.getEwsAppointmentCreationHoursRangeMin());
            int max = Integer.parseInt(this.settingResponse.getEwsAppointmentCreationHoursRangeMax());
            try {
                calendar.setTime(sdformat.parse(this.date_time));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            int currentDate = calendar.get(5);
            for (int i = 0; i < 24; i++) {
                HourState hourState = new HourState(i + "", "", false, false, false, false);
                if (i <= min - 1 || i >= max + 1) {
                    hourState.setEnable(false);
                } else {
                    hourState.setEnable(true);
                }
                // The key is the two-digit hour of the current step. The id is the loop count, so
                // the key matches the id only when date_time's hour is 00.
                this.dateRanges.put(simpleDateFormat.format(calendar.getTime()).split(":")[0], hourState);
                calendar.add(12, 60);
            }
        }
    }

    /**
     * Finds the views, marks booked days without redrawing, builds the adapter and wires the
     * buttons. Outside DEFAULT mode the calendar and cross buttons start hidden.
     */
    private void initView() {
        this.horizontalCalendarView = (HorizontalCalendarView) findViewById(R.id.weekRecycler);
        this.timerLayout = (RelativeLayout) findViewById(R.id.timeSlots);
        this.timerInformation = (TextView) findViewById(R.id.timerInformation);
        this.mMetingSubjectLayout = (LinearLayout) findViewById(R.id.mSubject);
        this.mMetingSubjectLayout.setVisibility(View.GONE);
        this.mSubjectValue = (EditText) findViewById(R.id.mSubjectValue);
        this.mMonthName = (TextView) findViewById(R.id.mMonthName);
        try {
            // Booked days are marked only when the intent supplied appointments.
            if (this.reservedRoomResponseData != null) {
                this.horizontalCalendarView.setBookedDaysWithoutInvalidate(this.reservedRoomResponseData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.horizontalCalendarView.setDatePickedListener(new OnDatePickedListener() {
            public void OnDatePicked(Date date) {
                Utility.showToast(NewMeetingInfo.this, date.toString());
            }
        });
        this.meetingRecycler = (RecyclerView) findViewById(R.id.meetingRecycler);
        this.userName = (TextView) findViewById(R.id.userName);
        // The adapter must be built before updateList, because its refresh calls the adapter.
        settingMeetingAdapter();
        this.back = (ImageView) findViewById(R.id.back);
        this.calendar = (ImageView) findViewById(R.id.calendar);
        this.cross = (ImageView) findViewById(R.id.cross);
        getMonthNYearName(this.date_time);
        this.back.setOnClickListener(this);
        this.calendar.setOnClickListener(this);
        this.cross.setOnClickListener(this);
        if (this.type != NavigationType.DEFAULT) {
            this.calendar.setVisibility(View.GONE);
            this.cross.setVisibility(View.GONE);
        }

    }

    /**
     * Builds the adapter on dateRanges and quarterRanges, so those maps must be filled before this
     * runs. It then scrolls to the position given by the stored minimum creation hour.
     */
    private void settingMeetingAdapter() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        this.meetingRecycler.setLayoutManager(mLayoutManager);
        this.meetingRecycler.setItemAnimator(new DefaultItemAnimator());
        // When there is no request extra, the room id argument is the fixed string "2".
        NewMeetingInfoAdapter newMeetingInfoAdapter = new NewMeetingInfoAdapter(this.dateRanges, this, this.date_time, this.quarterRanges, this.quarterRangesFullDates, this.getReservedEWSRoomRequest == null ? "2" : this.getReservedEWSRoomRequest.getRequestAppointmentRoomId(), this.updatingMeetingRenderingData, this.type, this.roomDictionaryData);
        this.meetingInfoAdapter = newMeetingInfoAdapter;
        this.meetingRecycler.setAdapter(newMeetingInfoAdapter);
        JsonObject jsonObject = null;
        try {
            JsonParser parser = new JsonParser();
            jsonObject = parser.parse(Preference.getSettings()).getAsJsonObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both checks are evaluated. A value that is not an int is only logged and leaves the
        // scroll as is.
        if (jsonObject != null & (jsonObject.get("ewsAppointmentCreationHoursRangeMin") != null)) {
            try {
                int hours = jsonObject.get("ewsAppointmentCreationHoursRangeMin").getAsInt();
                this.meetingRecycler.scrollToPosition(hours);
            } catch (IllegalStateException e2) {
                e2.printStackTrace();
            } catch (ClassCastException e3) {
                e3.printStackTrace();
            }
        }
    }

    /**
     * back closes the screen, or in DEFAULT mode opens the full calendar for result 1001. calendar
     * opens room search for result 2002 only when a floorId extra exists. cross books the
     * selection while bookMeetingRoomTick is set, and otherwise closes.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                if (this.type != NavigationType.DEFAULT) {
                    finish();
                    return;
                } else {
                    // Joda months run 1..12 and are passed as 0..11 to match Calendar.
                    startActivityForResult(new Intent(this, FullCalanderView.class).putExtra("year", "" + this.selectedDateForCalAct.getYear()).putExtra("day", "" + this.selectedDateForCalAct.getDayOfMonth()).putExtra("month", "" + (this.selectedDateForCalAct.getMonthOfYear() - 1)), 1001);
                    return;
                }
            case R.id.calendar:
                if (getIntent().hasExtra("floorId")) {
                    String tempdate = new SimpleDateFormat("yyyy-MM-dd").format(selectedDateForCalAct.toDate());
                    startActivityForResult(new Intent(this, MeetingRoomSearch.class)
                            .putExtra("date_time", tempdate), 2002);
                }
                return;
            case R.id.cross:
                if (this.bookMeetingRoomTick) {

                    try {

                        // The exclusive end index gives the end time. For example, 37..41 books
                        // "09:15" to "10:15".
                        String formatedFromTime = gettingKeyFromValue(selectedFromPosition);
                        String formatedToTime = gettingKeyFromValue(selectedEndPosition);
                        makeBookingRequest(formatedFromTime, formatedToTime);

                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                } else {
                    finish();
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Reduces a full "yyyy-MM-dd HH:mm:ss.SSS Z" timestamp to its yyyy-MM-dd date.
     */
    public String convertedDateMonthsIntoSelectedValue(String date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z");
        Date date1 = null;
        try {
            date1 = dateFormat1.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateFormat.format(date1);
    }

    /**
     * Formats a full timestamp as the month name and year in the default locale.
     */
    public String convertedDateMonthsIntoMonth(String date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM yyyy");
        SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z");
        Date date1 = null;
        try {
            date1 = dateFormat1.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateFormat.format(date1);
    }

    /**
     * Books the selected room for the selected day between two "HH:mm" times. On an ok response it
     * adds a matching local appointment, rebuilds the grid and shows the confirmation sheet.
     * roomDictionaryData must be non-null, which holds because a selection can only start in room
     * mode.
     */
    private void makeBookingRequest(String time1, String time2) {

        showProgressDialog();
        // Creating Retrofit object...
        Retrofit mRetrofit = new Retrofit.Builder()
                .baseUrl(Preference.getAPPURL())
                .addConverterFactory(GsonConverterFactory.create())
                .client(CommunicationApi.getDefaultOkHttpClient())
                .build();
        String bookingDate = this.date_time;
        String s2 = new SimpleDateFormat("yyyy-MM-dd").format(selectedDateForCalAct.toDate());
        Log.e("selected date", s2);
        String s3 = bookingDate.split(" ", 3)[1];
        // The seconds become ":00", while the millis and the zone are copied from date_time. For
        // example, time1 "09:15" with date_time ending "14:20:05.123 +0300" gives the selected day
        // + " 09:15:00.123 +0300".
        String fromDateTime = s2 + " " + time1 + ":00." + s3.split("\\.", 2)[1] + " " + bookingDate.split(" ", 3)[2];
        String toDateTime = s2 + " " + time2 + ":00." + s3.split("\\.", 2)[1] + " " + bookingDate.split(" ", 3)[2];

        // request object...
        RoomBookRequest getAllSubLocationRoomRequest = new RoomBookRequest();
        getAllSubLocationRoomRequest.setTokenUUID(Preference.getTokenUUID());

        getAllSubLocationRoomRequest.setWifiSSID(Utility.getCurrentWifiSSID(this));
        ArrayList<Integer> id = new ArrayList<>();
        id.add(roomDictionaryData.getId());
        getAllSubLocationRoomRequest.setAppointmentRoomId(id);
        getAllSubLocationRoomRequest.setAppointmentDateFrom(fromDateTime);

        getAllSubLocationRoomRequest.setAppointmentDateTo(toDateTime);
        String subjectValue = mSubjectValue.getText().toString();
        SettingResponse settingResponse = new GsonBuilder().create().fromJson(Preference.getSettings(), SettingResponse.class);
        // An empty subject field falls back to the default subject from settings, and the same
        // rule fills the local copy.
        getAllSubLocationRoomRequest.setAppointmentSubject(TextUtils.isEmpty(subjectValue) ? settingResponse.getEwsAppointmentDefaultSubject() : subjectValue);
        SmartOfficeService mService = mRetrofit.create(SmartOfficeService.class);
        String val = "Basic BASIC_AUTH_PLACEHOLDER";
        if (!Preference.getUserData().equalsIgnoreCase("")) {
            CheckSMSResponse checkSMSResponse = new GsonBuilder().create().fromJson(Preference.getUserData(), CheckSMSResponse.class);
            val = BasicScheme.authenticate(new UsernamePasswordCredentials(checkSMSResponse.getUid(), checkSMSResponse.getUid()), "UTF-8", false).getValue();
        }
        RestApiHitResult restApiHitResult = Utility.getRestApiHitResultObject("rest/putEwsAppointment");

        mService.bookRoom(val, getAllSubLocationRoomRequest).enqueue(new Callback<BookRoomResponse>() {
            public void onResponse(Call<BookRoomResponse> call, Response<BookRoomResponse> response) {
                hideProgressDialog();
                if (response.body() != null) {
                    RestApiStatistics.getInstance().addApi(restApiHitResult, true);
                    if (response.body().getRESULT_SUCCESS() != null) {
                        if (response.body().getRESULT_SUCCESS().equalsIgnoreCase("ok")) {

                            timerLayout.setVisibility(View.GONE);
                            mMetingSubjectLayout.setVisibility(View.GONE);
                            cross.setVisibility(View.GONE);
                            findViewById(R.id.mSubject).setVisibility(View.GONE);
                            // The local record repeats the sent times and subject and takes the
                            // EWS id and locations from the response, so the new meeting shows
                            // without a fresh fetch.
                            ReservedRoomResponseData newObject = new ReservedRoomResponseData();

                            newObject.setAppointmentLocationArray(response.body().getAppointmentLocationArray());
                            newObject.setAppointmentLocationString(response.body().getAppointmentLocationString());
                            newObject.setAppointmentDateFrom(fromDateTime);
                            newObject.setAppointmentDateTo(toDateTime);
                            newObject.setAppointmentEwsId(response.body().getAppointmentEwsId());
                            newObject.setAppointmentOrganizerMail(new GsonBuilder().create().fromJson(Preference.getUserData(), CheckSMSResponse.class).getMail());
                            newObject.setAppointmentSubject(TextUtils.isEmpty(subjectValue) ? settingResponse.getEwsAppointmentDefaultSubject() : subjectValue);
                            reservedRoomResponseData.add(newObject);
                            try {
                                updateList();
                                // An already added sheet is dismissed and shown again with the new
                                // arguments.
                                if (!bottomSheetForBookingChangeDuration2.isAdded()) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("time_range", time1 + "-" + time2);
                                    bundle.putString("room_id", NewMeetingInfo.this.roomDictionaryData.getId() + "");
                                    bundle.putString("date_set", NewMeetingInfo.this.convertedDateMonthsIntoSelectedValue(toDateTime));
                                    bundle.putString("action", "successfulBookingConfirmation");
                                    bottomSheetForBookingChangeDuration2.setArguments(bundle);
                                    bottomSheetForBookingChangeDuration2.show(getSupportFragmentManager(), NewMeetingInfo.this.bottomSheetForBookingChangeDuration2.getTag());

                                } else {
                                    bottomSheetForBookingChangeDuration2.dismiss();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("time_range", time1 + "-" + time2);
                                    bundle.putString("room_id", NewMeetingInfo.this.roomDictionaryData.getId() + "");
                                    bundle.putString("date_set", NewMeetingInfo.this.convertedDateMonthsIntoSelectedValue(toDateTime));
                                    bundle.putString("action", "successfulBookingConfirmation");
                                    bottomSheetForBookingChangeDuration2.setArguments(bundle);
                                    bottomSheetForBookingChangeDuration2.show(getSupportFragmentManager(), NewMeetingInfo.this.bottomSheetForBookingChangeDuration2.getTag());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    } else {
                        Utility.showToast(NewMeetingInfo.this, response.body().getRESULT_FAILURE());
                    }


                } else {
                    try {
                        RestApiStatistics.getInstance().addApi(restApiHitResult, false);
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        Utility.showToast(NewMeetingInfo.this, jObjError.getString("RESULT_FAILURE"));
                    } catch (Exception e) {
                        Utility.showToast(NewMeetingInfo.this, e.getMessage());
                    }
                }
            }

            // A transport failure opens the common error screen. The selection stays on screen.
            public void onFailure(Call<BookRoomResponse> call, Throwable t) {
                RestApiStatistics.getInstance().addApi(restApiHitResult, false);
                hideProgressDialog();
                Intent intent = new Intent(NewMeetingInfo.this, CommonErrorActivity.class);
                intent.putExtra("type", Constants.ERROR_NO_INTERNET);
                startActivity(intent);
            }
        });
    }


    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void updateMeetingRendering(String key, String value, boolean status) {

    }

    /**
     * Grows or shrinks the selection from previous to new slot counts, adding markers at the end
     * or emptying end slots. It then rewrites the header text in the start slot. Labels come from
     * bookingArray, so growth cannot go past the labels found.
     */
    public void reCalculateTimeSlots(int perviousSlots, int newSlots) {
        String idText = "";
        if (perviousSlots < newSlots) {
            for (int i = perviousSlots; i < newSlots; i++) {
                addSelectedSlot(this.bookingStatusWithTime.get(gettingKeyFromValue(selectedEndPosition)));
                // Growing from 37..41 by one puts a marker in slot 41, shows "09:15 - 10:30" with
                // label index 4 (75 minutes), and sets the end to 42.
                idText = gettingKeyFromValue(selectedFromPosition) + " - " + gettingKeyFromValue(selectedEndPosition + 1) + bookingArray.get(selectedEndPosition - selectedFromPosition);
                selectedEndPosition++;
            }
            selectedSlotCount = selectedEndPosition - selectedFromPosition;

        } else if (perviousSlots > newSlots) {
            for (int j = perviousSlots; j > newSlots; j--) {
                selectedEndPosition--;
                removeMeetingSlot(selectedEndPosition);
                // Shrinking from 37..41 by one empties slot 40 and shows "09:15 - 10:00" with
                // label index 2 (45 minutes).
                idText = gettingKeyFromValue(selectedFromPosition) + " - " + gettingKeyFromValue(selectedEndPosition) + bookingArray.get(selectedEndPosition - selectedFromPosition - 1);


            }
        }

        selectedSlotCount = selectedEndPosition - selectedFromPosition;


        if (idText != "") {
            timerInformation.setText(idText);
            // The header must be the first entry of the start slot, which holds when that slot was
            // empty before selection.
            bookingStatusWithTime.get(gettingKeyFromValue(selectedFromPosition)).get(0).setMeetingText(makeSelectedSpan(idText));
        }
        meetingInfoAdapter.notifyDataSetChanged();
    }

    /**
     * Only RESULT_OK (-1) results are handled. 1001 carries the date picked in the full calendar,
     * 121 reports a cancelled meeting, and 2002 returns from room search.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == -1) {
            // No "callBackData" from the full calendar closes this screen.
            if (requestCode == 1001 && data != null) {
                String string = data.getStringExtra("callBackData");
                if (string != null) {
                    Calendar calendar = (Calendar) Calendar.getInstance().clone();
                    calendar.setTime(new Date(Long.parseLong(string)));
                    // The pick is stored as millis and as callBackDate. When it falls in another
                    // week, makeRequestForWeekData fetches data and doRefreshAndSetNewData lands
                    // on this date.
                    timesinMilliSeconds = calendar.getTimeInMillis();
                    DateTime dateTime = new DateTime(timesinMilliSeconds);
                    selectedDateForCalAct = dateTime;
                    callBackDate = string;
                    horizontalCalendarView.setSelectedDate(dateTime, true);
                    dateSelection(dateTime);
                    getMonthNYearName("" + dateTime.toLocalDate());
                } else {
                    finish();
                }
            }
            // A "meeting_cancel" result removes the appointment with the matching EWS id from the
            // week list and redraws. Any other "finish" value closes the screen.
            if (requestCode == 121) {
                String action = data.getStringExtra("finish");
                if (action.equalsIgnoreCase("meeting_cancel")) {
                    String id = data.getStringExtra("appointment_id");
                    String timeSlot = data.getStringExtra("time_slot");
                    ReservedRoomResponseData timeSlotToBeDeleted = null;
                    try {
                        for (ReservedRoomResponseData line : this.reservedRoomResponseData) {
                            if (line.getAppointmentEwsId().equalsIgnoreCase(id)) {
                                timeSlotToBeDeleted = line;
                                break;
                            }
                        }
                        reservedRoomResponseData.remove(timeSlotToBeDeleted);
                        horizontalCalendarView.setBookedDaysWithInvalidate(reservedRoomResponseData);
                        updateList();
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }

                } else {
                    finish();
                }

            }
            // Room search closes this screen when it returns no from-date but a close flag.
            // Otherwise the cross button is shown again.
            if (requestCode == 2002) {
                if (data.getStringExtra("formatedFromDate") == null && data.getStringExtra("closeBookingProcess") != null) {
                    finish();
                }
                this.cross.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Resizes the current selection to count slots through reCalculateTimeSlots.
     */
    public void updateMeetingRenderingAfterChange(int count, int freeCount) {
        reCalculateTimeSlots(selectedEndPosition - selectedFromPosition, count);

    }


    /**
     * Opens the duration sheet with the selected minutes and the longest range in minutes. An
     * already added sheet is dismissed and shown again.
     */
    private void showBottomSheetForHours(int minutes, int duration) {
        if (!bottomSheetForBookingChangeDuration1.isAdded()) {
            Bundle b = new Bundle();
            b.putString("hours_passed", minutes + "");
            b.putInt("maxLimitDuration", duration);
            bottomSheetForBookingChangeDuration1.setArguments(b);
            bottomSheetForBookingChangeDuration1.show(getSupportFragmentManager(), bottomSheetForBookingChangeDuration1.getTag());
        } else {
            bottomSheetForBookingChangeDuration1.dismiss();
            Bundle b = new Bundle();
            b.putString("hours_passed", minutes + "");
            b.putInt("maxLimitDuration", duration);
            bottomSheetForBookingChangeDuration1.setArguments(b);
            bottomSheetForBookingChangeDuration1.show(getSupportFragmentManager(), bottomSheetForBookingChangeDuration1.getTag());
        }

    }

    /**
     * Opens the sheet offering the shorter range that fits at slotnumber. The duration is
     * (timerange - slotnumber) * 15 minutes, and newCount is the number of free slots.
     */
    private void showBottonSheetForCancelSlot(int slotnumber, int timerange, int newCount) {


        if (!bottomSheetForBookingChangeDuration.isAdded()) {
            Bundle b = new Bundle();
            b.putString("time_info", gettingKeyFromValue(timerange) + "-" + gettingKeyFromValue(timerange));
            b.putString("time_duration", (timerange - slotnumber) * 15 + "");
            b.putString("current_id", slotnumber + "");
            b.putInt("newCount", newCount);
            bottomSheetForBookingChangeDuration.setArguments(b);
            bottomSheetForBookingChangeDuration.show(getSupportFragmentManager(), bottomSheetForBookingChangeDuration.getTag());
        } else {
            bottomSheetForBookingChangeDuration.dismiss();
            Bundle b = new Bundle();
            b.putString("time_info", gettingKeyFromValue(timerange) + "-" + gettingKeyFromValue(timerange));
            b.putString("time_duration", (timerange - slotnumber) * 15 + "");
            b.putString("current_id", slotnumber + "");
            b.putInt("newCount", newCount);
            bottomSheetForBookingChangeDuration.setArguments(b);
            bottomSheetForBookingChangeDuration.show(getSupportFragmentManager(), bottomSheetForBookingChangeDuration.getTag());
        }

    }


    /**
     * Turns yyyy-MM-dd into dd.MM.
     */
    public String convertedDateMonths(String date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM");
        SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
        Date date1 = null;
        try {
            date1 = dateFormat1.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateFormat.format(date1);
    }

    /**
     * Turns dd.MM into MM-dd. The year is absent from both, so no year is carried.
     */
    public String convertedDateMonthsWithoutYear(String date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd");
        SimpleDateFormat dateFormat1 = new SimpleDateFormat("dd.MM");
        Date date1 = null;
        try {
            date1 = dateFormat1.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateFormat.format(date1);
    }


    /**
     * Gives "name, time" for a meeting's organizer when the local user table knows the trimmed
     * mail. Otherwise, or on any lookup error, it gives "mail, time". The time part comes from
     * Utility.toFromDate.
     */
    String getUserNameFromOrganisationEmailId(ReservedRoomResponseData appointmentData) {
        CheckUsersResponse user_response;
        try {
            user_response = yotaDataBase.checkUserResponseDao().getUserFromMail(appointmentData.getAppointmentOrganizerMail().trim());
            if (user_response != null) {
                return user_response.getName() + ", " + Utility.toFromDate(appointmentData);
            } else {
                return appointmentData.getAppointmentOrganizerMail() + ", " + Utility.toFromDate(appointmentData);
            }
        } catch (Exception ex) {
            return appointmentData.getAppointmentOrganizerMail() + ", " + Utility.toFromDate(appointmentData);
        }
    }

    /**
     * Clears the static selected date and the instance, so pending network callbacks find no
     * activity through getInstance.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        CalendarUtils.selectedDateTime = null;
        this.selectedDateForCalAct = null;
        this.previousSelectedDate = null;
        meetingInfo = null;
    }
}
