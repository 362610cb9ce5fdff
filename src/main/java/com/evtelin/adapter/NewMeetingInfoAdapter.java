/*
 * Renders a day grid for one meeting room as 24 hour rows, each split into four quarter-hour
 * strips filled with cells built from booking state. onBindViewHolder picks the hour key at the
 * row's position in yotaDatas and finds that hour's four quarter slots in quarterRanges. It reads
 * each slot's ObjectWithState list from NewMeetingInfo's singleton bookingStatusWithTime, then
 * makeTextView and makeEmptyTextView add weighted cells to the strip. Tapping a reserved cell
 * opens BookedMeetingDetail; tapping a selected or empty cell reports the row and slot back
 * through UpdatingMeetingRenderingData. Helper methods format times, resolve user names from the
 * local database and show or hide a shared progress dialog.
 */
package com.evtelin.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.evtelin.R;
import com.evtelin.activity.BookedMeetingDetail;
import com.evtelin.activity.NewMeetingInfo;
import com.evtelin.custom_fonts.RobotoRegularTextView;
import com.evtelin.horizontal_cal_lib.utils.CalendarUtils;
import com.evtelin.interfaces.NavigationType;
import com.evtelin.interfaces.UpdatingMeetingRenderingData;
import com.evtelin.pojo.HourState;
import com.evtelin.pojo.ObjectWithState;
import com.evtelin.pojo.TimerData;
import com.evtelin.roomdatabase.YotaDataBase;
import com.evtelin.server_request.CheckSMSResponse;
import com.evtelin.server_request.CheckUsersResponse;
import com.evtelin.server_request.ReservedRoomResponseData;
import com.evtelin.server_request.RoomDictionaryData;
import com.evtelin.utils.Preference;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class NewMeetingInfoAdapter extends RecyclerView.Adapter<NewMeetingInfoAdapter.MyViewHolder> {

    ProgressDialog progress_dialog;
    Activity activity;
    LinearLayout.LayoutParams param;
    /**
     * Maps each quarter slot to the hour string it belongs to; gettingArrayOfSlot matches on this
     * value, so it must be written exactly like the yotaDatas keys, ignoring case.
     */
    HashMap<TimerData, String> quarterRanges;
    String dateTime;
    private final CheckSMSResponse userData;
    ArrayList<TimerData> meetingInfoList;
    YotaDataBase yotaDataBase;
    NavigationType navigationType;
    HashMap<TimerData, String> quarterRangesFullDates;
    /**
     * Key insertion order defines row order, because onBindViewHolder indexes keys and values by
     * adapter position.
     */
    LinkedHashMap<String, HourState> yotaDatas = new LinkedHashMap<>();
    private AlertDialog alert;
    MeetingInfoItemAdapter meetingInfoItemAdapter;
    String meetingRoomId;
    UpdatingMeetingRenderingData updatingMeetingRenderingData;
    RoomDictionaryData roomData;

    /**
     * Compares slot strings lexicographically, so the order is chronological only when slots share
     * one zero-padded format; index 0 to 3 of a sorted hour are then its first to fourth quarters.
     */
    Comparator<TimerData> sortData = new Comparator<TimerData>() {
        @Override
        public int compare(TimerData o1, TimerData o2) {
            return o1.getTimerSlot().compareTo(o2.getTimerSlot());
        }
    };

    // Provide a suitable constructor (depends on the kind of dataset)
    public NewMeetingInfoAdapter(LinkedHashMap<String, HourState> yotaDatas, Activity activity, String dateTime, HashMap<TimerData, String> quarterRanges, HashMap<TimerData, String> quarterRangesFullDates,
                                 String meetingRoomId, UpdatingMeetingRenderingData updatingMeetingRenderingData, NavigationType navigationType, RoomDictionaryData roomData) {
        this.yotaDatas = yotaDatas;
        this.activity = activity;
        this.dateTime = dateTime;
        this.navigationType = navigationType;
        this.quarterRanges = quarterRanges;
        this.quarterRangesFullDates = quarterRangesFullDates;
        // Created once per adapter and reused by showProgressDialog and hideProgressDialog.
        progress_dialog = new ProgressDialog(activity);
        progress_dialog.setMessage(activity.getString(R.string.please_wait));
        userData = new GsonBuilder().create().fromJson(Preference.getUserData(), CheckSMSResponse.class);
        this.meetingRoomId = meetingRoomId;
        this.updatingMeetingRenderingData = updatingMeetingRenderingData;
        this.roomData = roomData;
        yotaDataBase = YotaDataBase.getYotaDatabase(activity);
        meetingInfoList = new ArrayList<>();
        Log.e("postion size", yotaDatas.size() + "");
        // One LayoutParams instance is shared by every generated cell: it fills the parent with
        // weight 1. A strip whose weight sum equals its cell count therefore splits evenly, e.g.
        // three meetings give weight sum 3 and each cell takes a third of the width.
        param = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, 1);
        // Margins are in pixels and apply to every cell, because the object is shared.
        param.setMargins(2, 0, 2, 0);
    }

    // Create new views (invoked by the layout manager)
    @Override
    public NewMeetingInfoAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent,
                                                                 int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.new_meeting_info_layout, parent, false);

        return new MyViewHolder(v);
    }


    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Copies the keys into a list on every bind to reach the entry at this position.
        // LinkedHashMap keeps insertion order, so the key and value lists line up, e.g. key "9" at
        // position 9 becomes the label "9:00".
        String positionName = new ArrayList<String>(yotaDatas.keySet()).get(position);
        positionName = positionName + ":00";

        HourState hourState = new ArrayList<HourState>(yotaDatas.values()).get(position);


        Log.e("position name", positionName);
        holder.timeInfo.setText(positionName + "");
        // Disabled hours are greyed, and their empty quarters also get no clickable placeholder
        // further down.
        if (!hourState.isEnable()) {
            holder.mainLayout.setBackgroundColor(activity.getResources().getColor(R.color.grey));
        } else {
            holder.mainLayout.setBackgroundColor(activity.getResources().getColor(R.color.white));

        }

        // With limit 2, "09:00" splits into "09" and "00", so mainName is the stored hour key
        // again.
        String[] spiltedPositionName = positionName.split(":", 2);
        String mainName = spiltedPositionName[0];
        Log.e("position", mainName + "");

        // Throws NumberFormatException if the hour key is not numeric.
        int increment = Integer.parseInt(mainName);
        increment++;
        // Needs at least four slots for this hour: the get(0) to get(3) calls below throw
        // IndexOutOfBoundsException otherwise.
        ArrayList<TimerData> positionArray = gettingArrayOfSlot(mainName);
        gettingArrayOfSlot(String.valueOf(increment));


        // A null list, meaning the slot is absent from the map, leaves that quarter strip blank
        // with no placeholder; an empty list gets a placeholder instead.
        ArrayList<ObjectWithState> runninMeetingsArrayOne = NewMeetingInfo.getInstance().bookingStatusWithTime.get(positionArray.get(0).getTimerSlot());
        ArrayList<ObjectWithState> runninMeetingsArrayTwo = NewMeetingInfo.getInstance().bookingStatusWithTime.get(positionArray.get(1).getTimerSlot());
        ArrayList<ObjectWithState> runninMeetingsArrayThird = NewMeetingInfo.getInstance().bookingStatusWithTime.get(positionArray.get(2).getTimerSlot());
        ArrayList<ObjectWithState> runninMeetingsArrayForth = NewMeetingInfo.getInstance().bookingStatusWithTime.get(positionArray.get(3).getTimerSlot());

        // removing all views

        holder.firstLayout.removeAllViews();
        // Rows are recycled, so without clearing them, cells from a previously bound hour would
        // pile up in the strips.
        holder.secondLayout.removeAllViews();
        holder.thirdLayout.removeAllViews();
        holder.fourthLayout.removeAllViews();

        if (runninMeetingsArrayOne != null) {

            if (runninMeetingsArrayOne.size() > 0) {
                // Weight sum equals the cell count, so each weight-1 cell takes an equal share of
                // the quarter.
                holder.firstLayout.setWeightSum(runninMeetingsArrayOne.size());
                Log.e("one size", runninMeetingsArrayOne.size() + "");
            } else {
                // An empty quarter holds one transparent placeholder filling the whole strip; it
                // is tappable only in enabled hours.
                holder.firstLayout.setWeightSum(1);

                if (hourState.isEnable())
                    makeEmptyTextView(holder.firstLayout, position, positionArray.get(0).getTimerSlot());
            }

            // Order of cells in the strip follows list order in bookingStatusWithTime.
            for (int i = 0; i < runninMeetingsArrayOne.size(); i++) {


                makeTextView(runninMeetingsArrayOne.get(i), holder.firstLayout, position, positionArray.get(0).getTimerSlot());
            }
        }

        if (runninMeetingsArrayTwo != null) {
            if (runninMeetingsArrayTwo.size() > 0) {
                holder.secondLayout.setWeightSum(runninMeetingsArrayTwo.size());
                Log.e("two size", runninMeetingsArrayTwo.size() + "");
            } else {
                holder.secondLayout.setWeightSum(1);
                if (hourState.isEnable())
                    makeEmptyTextView(holder.secondLayout, position, positionArray.get(1).getTimerSlot());
            }


            for (int i = 0; i < runninMeetingsArrayTwo.size(); i++) {


                makeTextView(runninMeetingsArrayTwo.get(i), holder.secondLayout, position, positionArray.get(1).getTimerSlot());
            }
        }

        if (runninMeetingsArrayThird != null) {
            if (runninMeetingsArrayThird.size() > 0) {
                holder.thirdLayout.setWeightSum(runninMeetingsArrayThird.size());
                Log.e("third size", runninMeetingsArrayThird.size() + "");
            } else {
                holder.thirdLayout.setWeightSum(1);
                if (hourState.isEnable())
                    makeEmptyTextView(holder.thirdLayout, position, positionArray.get(2).getTimerSlot());
            }

            for (int i = 0; i < runninMeetingsArrayThird.size(); i++) {


                makeTextView(runninMeetingsArrayThird.get(i), holder.thirdLayout, position, positionArray.get(2).getTimerSlot());
            }
        }

        if (runninMeetingsArrayForth != null) {
            if (runninMeetingsArrayForth.size() > 0) {
                holder.fourthLayout.setWeightSum(runninMeetingsArrayForth.size());
                Log.e("forth size", runninMeetingsArrayForth.size() + "");
            } else {
                holder.fourthLayout.setWeightSum(1);
                if (hourState.isEnable())
                    makeEmptyTextView(holder.fourthLayout, position, positionArray.get(3).getTimerSlot());
            }
            for (int i = 0; i < runninMeetingsArrayForth.size(); i++) {
                makeTextView(runninMeetingsArrayForth.get(i), holder.fourthLayout, position, positionArray.get(3).getTimerSlot());
            }
        }


    }

    /**
     * The result comes back to the hosting activity with request code 121; putExtra accepts the
     * data only because it is Parcelable or Serializable.
     */
    public void openDetailActivity(ReservedRoomResponseData data) {
        // show running meeting detail
        Intent intent = new Intent(activity, BookedMeetingDetail.class);
        intent.putExtra("meeting_data", data);
        activity.startActivityForResult(intent, 121);
    }

    /**
     * Builds one single-line, ellipsized cell per entry. Its colour is chosen by precedence: a
     * selected free entry is highlighted, otherwise a reserved one gets the booked colour, and
     * anything else is white.
     */
    public void makeTextView(final ObjectWithState reservedRoomResponseData, LinearLayout linearLayout, final int mainPositionInArray, final String timerSlot) {
        RobotoRegularTextView textView = new RobotoRegularTextView(activity);
        textView.setText(reservedRoomResponseData.getMeetingText());
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setSingleLine(true);
        textView.setTextSize(14f);
        textView.setPadding(2,1,2,1);


        if (reservedRoomResponseData.isFreeSelected()) {
            textView.setBackgroundColor(activity.getResources().getColor(R.color.app_selected_color));
            textView.setTextColor(activity.getResources().getColor(R.color.white));
        } else {

            if (!reservedRoomResponseData.isReserve()) {
                textView.setTextColor(activity.getResources().getColor(R.color.black));
                textView.setBackgroundColor(activity.getResources().getColor(R.color.white));
            } else {
                // booked slot
                textView.setBackgroundColor(activity.getResources().getColor(R.color.booked_color));
                textView.setTextColor(activity.getResources().getColor(R.color.black));
            }
        }


        textView.setLayoutParams(param);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reservation is checked before selection, so a reserved entry always opens
                // details. An entry that is neither reserved nor selected ignores taps.
                if (reservedRoomResponseData.isReserve()) {
                    // show meeting detail
                    openDetailActivity(reservedRoomResponseData.getReservedRoomResponseData());
                } else if (reservedRoomResponseData.isFreeSelected())
                    updatingMeetingRenderingData.updateMeetingRender(mainPositionInArray, timerSlot, true);
            }
        });
        linearLayout.addView(textView);
    }

    /**
     * The listener passes false as the third argument, which tells an empty-slot tap apart from a
     * tap on a selected free cell (true in makeTextView).
     */
    public void makeEmptyTextView(LinearLayout linearLayout, final int mainPositionInArray, final String timerSlot) {
        RobotoRegularTextView textView = new RobotoRegularTextView(activity);
        textView.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updatingMeetingRenderingData.updateMeetingRender(mainPositionInArray, timerSlot, false);
            }
        });
        textView.setLayoutParams(param);
        linearLayout.addView(textView);
    }

    /**
     * Both dates go through the same yyyy-MM-dd formatter, so the time of day is dropped. The
     * method returns true only when the selected date is strictly before today in Moscow time; the
     * same day or a parse failure gives false.
     */
    public boolean checkTodayDateWithSelected() {
        Calendar cal = Calendar.getInstance(new Locale("ru"));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        sdf.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));

        String currentTime = sdf.format(cal.getTime());
        try {
            // Parses the LocalDate's string form, which is ISO yyyy-MM-dd and matches the
            // formatter's pattern.
            Date regDate = sdf.parse(CalendarUtils.selectedDateTime.toLocalDate() + "");
            Date currentDate = sdf.parse(currentTime);

            if (regDate.before(currentDate)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Looks the user up by lower-cased id and returns the stored name. When no user is found or
     * the name is empty, it falls back to the id itself.
     */
    private String getUserName(String userId) {
        String userName = "";

        CheckUsersResponse checkUsersResponse = yotaDataBase.checkUserResponseDao().getUserFromMail(userId.toLowerCase());
        if (checkUsersResponse != null) {
            userName = checkUsersResponse.getName();
        }
        // The if has an empty body, so only the else branch acts, replacing an empty name with the
        // id.
        if (!userName.equalsIgnoreCase("")) ;
        else
            userName = userId;
        return userName;
    }

    /**
     * Same case-folded lookup as getUserName, returning the record itself without the fallback.
     */
    private CheckUsersResponse getUser(String userId) {
        return yotaDataBase.checkUserResponseDao().getUserFromMail(userId.toLowerCase());

    }

    /**
     * Parses a full timestamp with millis and zone offset and re-renders just the hour and minute
     * in Moscow time, e.g. an input at 10:30 with offset +0300 yields "10:30".
     */
    private String getDateTime(String dateTime) {
        SimpleDateFormat formatter;
        formatter = new SimpleDateFormat("HH:mm");
        formatter.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
        Date date = null;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z");
        dateFormat.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
        try {
            date = dateFormat.parse(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return formatter.format(date);
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Always 24 rows, one per hour, whatever the size of yotaDatas. That map must hold at
        // least 24 entries, or onBindViewHolder's get(position) throws.
        return 24;
    }

    /**
     * Looks up the hour label, the row background and the four quarter strips once per inflated
     * row, so binding never searches the view tree.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView timeInfo, timeInfo1, timeInfo1Data, timeInfo2, timeInfo2Data, timeInfo3, timeInfo3Data, timeInfo4, timeInfo4Data;
        View meetingView, meetingViewTwo;
        LinearLayout firstLayout, secondLayout, thirdLayout, fourthLayout;
        RelativeLayout mainLayout;


        public MyViewHolder(View v) {
            super(v);

            timeInfo = (TextView) v.findViewById(R.id.timeInfo);
            mainLayout = (RelativeLayout) v.findViewById(R.id.upperContent);

            firstLayout = (LinearLayout) v.findViewById(R.id.firstLayout);
            secondLayout = (LinearLayout) v.findViewById(R.id.secondLayout);
            thirdLayout = (LinearLayout) v.findViewById(R.id.thirdLayout);
            fourthLayout = (LinearLayout) v.findViewById(R.id.fourthLayout);
            meetingView = v.findViewById(R.id.viewUsed);
            meetingViewTwo = v.findViewById(R.id.viewUsedTwo);
        }
    }

    // collects the quarter slots belonging to the given hour, sorted by slot
    private ArrayList<TimerData> gettingArrayOfSlot(String positionName) {
        // Scans every quarterRanges entry on each call; HashMap iteration order is arbitrary,
        // which is why the result is sorted before use.
        ArrayList<TimerData> myKeys = new ArrayList<>();
        for (Map.Entry<TimerData, String> entry : quarterRanges.entrySet()) {

            if (positionName.equalsIgnoreCase(entry.getValue())) {
                myKeys.add(entry.getKey());

            }
        }
        Collections.sort(myKeys, sortData);

        return myKeys;
    }

    /**
     * setCancelable(false) blocks dismissal by the back button or an outside touch, so
     * hideProgressDialog must be called to close it.
     */
    public void showProgressDialog() {
        if (progress_dialog != null) {
            progress_dialog.show();
            progress_dialog.setCancelable(false);
        }
    }

    /**
     * dismiss is harmless on a dialog that is not showing, so this can be called without a
     * matching show.
     */
    public void hideProgressDialog() {
        if (progress_dialog != null) {
            progress_dialog.dismiss();
        }
    }

}
