/*
 * Shows the details of one booked meeting: its subject, date, time range, locations, organizer and
 * an option to cancel it. onCreate reads the meeting from the launching intent, looks up the
 * organizer by mail in the local Room database, then initView binds the views and calls
 * setUserData and setLocationDataToView to fill them. The meeting object, the organizer record and
 * the location list are fields shared by all the fill methods, so they must be set before initView
 * runs. Times are parsed and formatted in the Europe/Moscow zone. The organizer avatar is fetched
 * through Glide with a Basic Authorization header built by the inner BasicAuthorization class.
 */
package com.evtelin.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaderFactory;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.gson.GsonBuilder;
import com.evtelin.R;
import com.evtelin.custom.BottomSheetForCancellingAppointment;
import com.evtelin.custom.CircularImageView;
import com.evtelin.custom_fonts.RobotoRegularTextView;
import com.evtelin.pojo.ObjectWithState;
import com.evtelin.roomdatabase.YotaDataBase;
import com.evtelin.server_request.CheckSMSResponse;
import com.evtelin.server_request.CheckUsersResponse;
import com.evtelin.server_request.ReservedRoomResponseData;
import com.evtelin.utils.Preference;
import com.evtelin.utils.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.impl.auth.BasicScheme;

public class BookedMeetingDetail extends AppCompatActivity{

    private RobotoRegularTextView userNameTwo, user_name, labelIndicatingTwo;

    private RelativeLayout meetingGpsLayout;
    private RelativeLayout relative;
    private ImageView userImg;
    private RobotoRegularTextView labelIndicating, userName, userJobRole;

    private RelativeLayout userNameLayout;
    private ImageView back, cross;
    private RobotoRegularTextView subjectHeader;
    private RelativeLayout meetingTimeLayout;
    private ImageView meetingTimeIcon,meetingMarkerIcon;
    private RobotoRegularTextView markerTimeValue, markerDateSet;
    private LinearLayout markerPosValue;
    /**
     * Meeting passed in as a serializable extra; when it is absent, the fill methods skip the
     * meeting text fields.
     */
    ReservedRoomResponseData reservedRoomResponseData;
    /**
     * Organizer record looked up by mail; null when the lookup finds nothing or fails, which makes
     * setUserData show the bare mail instead.
     */
    CheckUsersResponse userData;
    /**
     * Current user's record, parsed with Gson from the JSON string stored in Preference when the
     * screen is created.
     */
    CheckSMSResponse userOwnData;
    String timeInformation;
    Intent intent;
    String roomId;
    private CardView mainLayout;
    private ImageButton mExpendLocation;
    /**
     * Location names shown as rows; created only when meeting data is present.
     */
    private ArrayList<String> mLocationArray;
    /**
     * One sheet instance is kept for the life of the screen, which is why the click handler checks
     * isAdded before showing it again.
     */
    BottomSheetForCancellingAppointment bottomSheetForBookingChangeDuration = new BottomSheetForCancellingAppointment();
    ImageView cancellingAppointment;
    ObjectWithState objectWithState;
    YotaDataBase yotaDataBase;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.booked_meeting_details);
        intent = getIntent();
        yotaDataBase = YotaDataBase.getYotaDatabase(BookedMeetingDetail.this);
        userOwnData = new GsonBuilder().create().fromJson(Preference.getUserData(), CheckSMSResponse.class);
        timeInformation = intent.getStringExtra("time_detail");
        reservedRoomResponseData = (ReservedRoomResponseData) intent.getSerializableExtra("meeting_data");
        if(reservedRoomResponseData!=null){
            userData = getUser(reservedRoomResponseData.getAppointmentOrganizerMail());
            mLocationArray = new ArrayList<>();
            if (reservedRoomResponseData.getAppointmentLocationArray() != null) {
                mLocationArray.addAll(reservedRoomResponseData.getAppointmentLocationArray());
            } else {
                // With no location array the whole location block is hidden, and the list stays
                // empty, so no rows are added later.
                findViewById(R.id.meeting_gps_layout).setVisibility(View.GONE);
            }
        }
        // Progress dialog is prepared with its message here but is not shown by any code in this
        // class.
        progress_dialog = new ProgressDialog(this);
        progress_dialog.setMessage(getString(R.string.please_wait));
        initView();
    }

    /**
     * Returns the organizer record stored under the given mail; any exception from the DAO is
     * printed and turned into null, so callers only have to handle one failure value.
     */
    private CheckUsersResponse getUser(String mailAddress){
        CheckUsersResponse checkUsersResponse = null;
        try {
            checkUsersResponse = yotaDataBase.checkUserResponseDao().getUserFromMail(mailAddress);
        }catch (Exception e){
            e.printStackTrace();
            checkUsersResponse = null;
        }
        return checkUsersResponse;
    }

    /**
     * Binds every view, wires the back, close, cancel and expand clicks, then fills the screen;
     * the expand button's tag is set to true first because the list starts collapsed.
     */
    private void initView(){
        mainLayout = (CardView) findViewById(R.id.mainLayout);
        userNameLayout = (RelativeLayout) findViewById(R.id.userNameLayout);
        back = (ImageView) findViewById(R.id.back);
        userName = (RobotoRegularTextView) findViewById(R.id.userName);
        cross = (ImageView) findViewById(R.id.cross);
        subjectHeader = (RobotoRegularTextView) findViewById(R.id.subjectHeader);
        meetingTimeLayout = (RelativeLayout) findViewById(R.id.meeting_time_layout);
        meetingTimeIcon = (ImageView) findViewById(R.id.meeting_time_icon);
        markerTimeValue = (RobotoRegularTextView) findViewById(R.id.markerTimeValue);
        markerDateSet = (RobotoRegularTextView) findViewById(R.id.markerDateSet);
        meetingGpsLayout = (RelativeLayout) findViewById(R.id.meeting_gps_layout);
        meetingMarkerIcon = (ImageView) findViewById(R.id.meeting_marker_icon);
        markerPosValue = (LinearLayout) findViewById(R.id.locationArrayView);
        relative = (RelativeLayout) findViewById(R.id.relative);
        userImg = (ImageView) findViewById(R.id.user_img);
        labelIndicating = (RobotoRegularTextView) findViewById(R.id.labelIndicating);
        userNameTwo = (RobotoRegularTextView) findViewById(R.id.user_name_two);
        user_name = (RobotoRegularTextView) findViewById(R.id.user_name);
        labelIndicatingTwo = (RobotoRegularTextView) findViewById(R.id.labelIndicatingTwo);
        userJobRole = (RobotoRegularTextView) findViewById(R.id.user_job_role);
        cancellingAppointment = (ImageView) findViewById(R.id.cancellingAppointment);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back returns result code 0, which is RESULT_CANCELED, with a "finish" extra of
                // "back", so the caller can tell it apart from the close button.
                Intent intent = new Intent();
                intent.putExtra("finish","back");
                setResult(0,intent);
                finish();
            }
        });

        cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close returns result code -1, which is RESULT_OK, with a "finish" extra of "ok".
                Intent intent = new Intent();
                intent.putExtra("finish","ok");
                setResult(-1,intent);
                finish();
            }
        });
        cancellingAppointment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet gets the appointment id, a "HH:mm-HH:mm" time slot and the subject; if
                // it is already shown, it is dismissed and shown again so that it picks up a
                // freshly built bundle.
                if (!bottomSheetForBookingChangeDuration.isAdded()) {
                    Bundle bundle = new Bundle();
                    // Appending "" turns a null id into the text "null" instead of passing null to
                    // the bundle.
                    bundle.putString("appointment_id",reservedRoomResponseData.getAppointmentEwsId()+"");
                    bundle.putString("time_slot",convertedDateMonthsIntoHours(reservedRoomResponseData.getAppointmentDateFrom())+"-" +convertedDateMonthsIntoHours(reservedRoomResponseData.getAppointmentDateTo()));
                    bundle.putString("meeting_subject",reservedRoomResponseData.getAppointmentSubject());
                    bottomSheetForBookingChangeDuration.setArguments(bundle);
                    bottomSheetForBookingChangeDuration.show(getSupportFragmentManager(), bottomSheetForBookingChangeDuration.getTag());
                }else {
                    bottomSheetForBookingChangeDuration.dismiss();
                    Bundle bundle = new Bundle();
                    String time = convertedDateMonthsIntoHours(reservedRoomResponseData.getAppointmentDateFrom())+"-" +convertedDateMonthsIntoHours(reservedRoomResponseData.getAppointmentDateTo());
                    bundle.putString("appointment_id",reservedRoomResponseData.getAppointmentEwsId()+"");
                    bundle.putString("time_slot",time);
                    bundle.putString("meeting_subject",reservedRoomResponseData.getAppointmentSubject());
                    bottomSheetForBookingChangeDuration.setArguments(bundle);
                    bottomSheetForBookingChangeDuration.show(getSupportFragmentManager(), bottomSheetForBookingChangeDuration.getTag());
                }
            }
        });
        mExpendLocation = (ImageButton) findViewById(R.id.expend_location);
        // The tag holds whether the list is collapsed, and doExpend reads it on every click to
        // decide which way to switch.
        mExpendLocation.setTag(true);
        mExpendLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doExpend((Boolean) v.getTag());
            }
        });
        setUserData();
        setLocationDataToView(true);
    }
    /**
     * View changing task on expending & closing
     * @param isClosed true if the location list is currently collapsed
     */
    private void doExpend(boolean isClosed) {
        if (isClosed) {
            mExpendLocation.setImageResource(R.drawable.ic_keyboard_arrow_up);
            mExpendLocation.setTag(false);
            setLocationDataToView(false);
        } else {
            mExpendLocation.setImageResource(R.drawable.ic_keyboard_arrow_down);
            mExpendLocation.setTag(true);
            setLocationDataToView(true);
        }
    }

    /**
     * Set location data to view
     * @param isClosed true for closed view
     */
    private void setLocationDataToView(boolean isClosed) {
        markerPosValue.removeAllViews();
        //Set marker data in the view
        int entryCount = mLocationArray.size();
        // The expand button appears only when there are more than three locations; for example,
        // five locations show three rows while closed and all five while open, and three or fewer
        // always show every row with no button.
        if (mLocationArray.size() > 3) {
            if(isClosed) {
                entryCount = 3;
            }
            mExpendLocation.setVisibility(View.VISIBLE);
        } else {
            mExpendLocation.setVisibility(View.GONE);
        }

        for (int index = 0; index < entryCount; index++) {
            // Each row is a one-line text view that is cut off with an ellipsis at the end, so
            // long location names never wrap.
            RobotoRegularTextView roomViewsTest = new RobotoRegularTextView(this);
            roomViewsTest.setText(mLocationArray.get(index));
            roomViewsTest.setSingleLine(true);
            roomViewsTest.setEllipsize(TextUtils.TruncateAt.END);
            roomViewsTest.setMaxLines(1);
            roomViewsTest.setTextSize(14);
            roomViewsTest.setTextColor(getResources().getColor(R.color.black));
            markerPosValue.addView(roomViewsTest);
        }
        //Make space and marker visible for available ones.
        if (markerPosValue.getChildCount() == 0) {
            meetingMarkerIcon.setVisibility(View.GONE);
        } else {
            meetingMarkerIcon.setVisibility(View.VISIBLE);
        }
    }

    // input format: yyyy-MM-dd HH:mm:ss.SSS Z

    public String convertedDateMonthsIntoHours(String date) {

        Date date_parsed = null;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
        // The input's own zone offset fixes the instant, and the output formatter then shows that
        // instant on the Moscow clock, so the printed hour can differ from the hour written in the
        // input.
        SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z");
        originalFormat.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
        try {
            date_parsed = originalFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
        return simpleDateFormat.format(date_parsed);
    }

    /**
     * Formats the day as "EEEE, dd MMMM yyyy" in Moscow time, passes the weekday through
     * Utility.capitalizeString and appends the literal suffix " r."; parse failure returns an
     * empty string.
     */
    public String convertedDateMonthsIntoDay(String date) {

        Date date_parsed = null;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE, dd MMMM yyyy");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
        SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z");
        originalFormat.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
        try {
            date_parsed = originalFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
        String str =  simpleDateFormat.format(date_parsed);
        // Splitting at the first space with limit 2 separates the weekday, which still carries its
        // comma, from the rest, so only the weekday is passed to capitalizeString and the day,
        // month and year are kept as they are.
        return Utility.capitalizeString(str.split(" ",2)[0].toString())+" "+str.split(" ",2)[1].toString()+" "+"r.";
    }

    ProgressDialog progress_dialog;

    private void setUserData() {

        if(reservedRoomResponseData!=null) {
            markerDateSet.setText(convertedDateMonthsIntoDay(reservedRoomResponseData.getAppointmentDateFrom()));
            // The time line joins the localized "from" and "till" strings with both clock times,
            // for example "from 09:30 till 10:30" in the app's language.
            markerTimeValue.setText(getString(R.string.from_) + " " + convertedDateMonthsIntoHours(reservedRoomResponseData.getAppointmentDateFrom()) + " " + getString(R.string.till) + " " + convertedDateMonthsIntoHours(reservedRoomResponseData.getAppointmentDateTo()));
            subjectHeader.setText(reservedRoomResponseData.getAppointmentSubject());
        }
        try{
            if (reservedRoomResponseData !=null){
                // The cancel icon is made visible only when the meeting has a non-empty EWS id; an
                // empty id leaves the icon at its layout visibility, and missing meeting data or
                // any exception hides it.
                if (reservedRoomResponseData.getAppointmentEwsId() !=null){
                    if (!reservedRoomResponseData.getAppointmentEwsId().isEmpty()) {
                        cancellingAppointment.setVisibility(View.VISIBLE);
                    }
                }
            }else {
                cancellingAppointment.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
            cancellingAppointment.setVisibility(View.GONE);
        }

        if(userData!=null) {
            user_name.setText(userData.getName());
            userNameTwo.setText(userData.getName());
            userJobRole.setText(userData.getPost() + ", " + userData.getDescription());
            // An empty post switches to the short layout with only the second name label;
            // otherwise the name, label and job role line "post, description" are shown.
            if (userData.getPost().equalsIgnoreCase("")) {
                user_name.setVisibility(View.GONE);
                labelIndicating.setVisibility(View.GONE);
                userJobRole.setVisibility(View.GONE);
                userNameTwo.setVisibility(View.VISIBLE);
                labelIndicatingTwo.setVisibility(View.VISIBLE);
            } else {
                user_name.setVisibility(View.VISIBLE);
                labelIndicating.setVisibility(View.VISIBLE);
                userJobRole.setVisibility(View.VISIBLE);
                userNameTwo.setVisibility(View.GONE);
                labelIndicatingTwo.setVisibility(View.GONE);
            }
            // A null or empty avatar path shows the default avatar; any other path is fetched over
            // the network.
            if (userData.getAvatarImageUrl() != null) {
                if (userData.getAvatarImageUrl().equalsIgnoreCase("")) {
                    userImg.setImageResource(R.drawable.ic_empty_avatar);
                } else {
                    loadImage(userData.getAvatarImageUrl());
                }
            } else {
                userImg.setImageResource(R.drawable.ic_empty_avatar);
            }
        }else {
            user_name.setVisibility(View.GONE);
            labelIndicating.setVisibility(View.GONE);
            userJobRole.setVisibility(View.GONE);
            userNameTwo.setVisibility(View.VISIBLE);
            labelIndicatingTwo.setVisibility(View.VISIBLE);
            userNameTwo.setText(reservedRoomResponseData.getAppointmentOrganizerMail());
        }
    }

    public void loadImage(String url) {
            // The path's first character is dropped before it is joined to the base URL, for
            // example "/img/a.png" becomes base + "img/a.png", and the header carries the user's
            // uid as both user name and password.
            GlideUrl glideUrl = new GlideUrl(Preference.getAPPURL() + url.substring(1, url.length()), new LazyHeaders.Builder().addHeader("Authorization", new BasicAuthorization(userData.getUid(), userData.getUid())).build());
            Glide.with(this).load(glideUrl).asBitmap().centerCrop().placeholder(R.drawable.ic_empty_avatar).into(new BitmapImageViewTarget(userImg) {
                @Override
                protected void setResource(Bitmap resource) {
                    RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), resource);
                    circularBitmapDrawable.setCircular(true);
                    userImg.setImageDrawable(circularBitmapDrawable);
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    // After a failed load the default avatar replaces the placeholder.
                    userImg.setImageResource(R.drawable.ic_empty_avatar);

                }
            });
    }

    /**
     * Fetches an avatar bitmap on a worker thread with a blocking Glide get at full size, then
     * sets it on the given circular view on the main thread; any error leaves the bitmap null, so
     * the view stays unchanged.
     */
    class LoadUserImage extends AsyncTask<String, Void, String> {
        Bitmap theBitmap;
        CircularImageView user_img;

        public LoadUserImage(CircularImageView user_img) {
            this.user_img = user_img;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                GlideUrl glideUrl = new GlideUrl(Preference.getAPPURL() + params[0].substring(1, params[0].length()), new LazyHeaders.Builder().addHeader("Authorization", new BasicAuthorization(userData.getUid(), userData.getUid())).build());
                theBitmap = Glide.with(BookedMeetingDetail.this).load(glideUrl).asBitmap().into(-1,-1).get();
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (theBitmap != null) {

                user_img.setImageBitmap(theBitmap);
            }
        }
    }

    /**
     * Glide calls buildHeader only when the request is sent, producing a "Basic" header value from
     * the stored name and password encoded as UTF-8, as for a non-proxy server.
     */
    public class BasicAuthorization implements LazyHeaderFactory {

        private final String username;
        private final String password;

        public BasicAuthorization(String username, String password) {
            this.username = username;
            this.password = password;
        }

        @Override
        public String buildHeader() {
            Credentials creds = new UsernamePasswordCredentials(username, password);
            return BasicScheme.authenticate(creds, "UTF-8", false).getValue();
        }
    }



}
