/*
 * Shows a bottom sheet for one thing the user picked on the home map: a person's profile, a
 * meeting room, a custom object, or a workplace seat that can be booked or cancelled. setupDialog
 * reads the arguments bundle and the stored user JSON first, and only then calls initView, which
 * depends on those fields to pick a layout mode and wire its listeners. Seat bookings,
 * cancellations and the weekly appointment lookup go to the server through Retrofit, with a Basic
 * header built from the stored user's uid. Results return to the host HomeActivity through
 * updateChairStatus, zoomUser and setHeightOfOfflineView, and the measured sheet height also goes
 * to an optional TransparentHeightMeasured listener.
 */
package com.evtelin.custom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.CardView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaderFactory;
import com.bumptech.glide.load.model.LazyHeaders;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evtelin.R;
import com.evtelin.activity.CommonErrorActivity;
import com.evtelin.activity.HomeActivity;
import com.evtelin.activity.NewMeetingInfo;
import com.evtelin.activity.ObjectInstructionActivity;
import com.evtelin.activity.UserChatActivity;
import com.evtelin.apiTraking.RestApiHitResult;
import com.evtelin.apiTraking.RestApiStatistics;
import com.evtelin.callbacks.BottomUserDialogDismiss;
import com.evtelin.custom_fonts.RobotoLightTextView;
import com.evtelin.custom_fonts.RobotoRegularTextView;
import com.evtelin.data.AppController;
import com.evtelin.interfaces.NavigationType;
import com.evtelin.retrofit.CommunicationApi;
import com.evtelin.retrofit.service.SmartOfficeService;
import com.evtelin.roomdatabase.YotaDataBase;
import com.evtelin.server_request.CheckSMSResponse;
import com.evtelin.server_request.CheckUsersResponse;
import com.evtelin.server_request.FloorResponseData;
import com.evtelin.server_request.GetReservedEWSRoomRequest;
import com.evtelin.server_request.OTPResponse;
import com.evtelin.server_request.ProcessedUserResponse;
import com.evtelin.server_request.ProcessedUserResponseData;
import com.evtelin.server_request.ReservedEWSRooms;
import com.evtelin.server_request.ReservedWorkPlaceResponse;
import com.evtelin.server_request.ReservedWorkPlaceResponseData;
import com.evtelin.server_request.WorkPlaceBookingRequest;
import com.evtelin.server_request.WorkPlaceResponseData;
import com.evtelin.utils.Preference;
import com.evtelin.utils.Utility;
import com.evtelin.utils.Constants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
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
 * Only the submit button and the meeting-calendar row send their clicks to this class's onClick.
 * Every other control gets its own anonymous listener in initView.
 */
public class BottomSheetOnHome extends BottomSheetDialogFragment implements View.OnClickListener {

    /**
     * onRequestPermissionsResult handles only this request code and passes any other code to the
     * superclass.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * A new request object is built on every book or cancel attempt, so no values carry over from
     * an earlier attempt.
     */
    WorkPlaceBookingRequest workPlaceBookingRequest;
    /**
     * Only the call row sets this to true. makeCall runs after a permission check or grant only
     * when it is set, so a grant from another path does not start a call.
     */
    boolean callingPressed = false;
    /**
     * Stays empty unless a workplace argument was passed; setupDialog then sets it to that place's
     * numeric id as text, and it becomes the request id for booking and cancelling.
     */
    String workPlaceId = "";
    /**
     * Created in setupDialog, shown before each network call and dismissed in both the response
     * and failure callbacks.
     */
    ProgressDialog progress_dialog;
    /**
     * Notified from onDismiss each time the sheet closes, if one has been set.
     */
    BottomUserDialogDismiss dialogDismiss;
    YotaDataBase yotaDataBase;
    private TransparentOverlay userSeat;
    private TextView shadow;
    private View view1;
    private View view2;
    private View view3;
    CardView toolbarLayout;
    private CircularImageView userImg;
    private TextView userName;
    private ImageView closing;
    private TextView userJobRole;
    private ImageView callingLayout;
    private TextView numberStatus;
    private ImageView messageLayout;
    private FloatingActionButton tripMapFab;
    private View design_bottom_sheet;
    /**
     * The "reserve_work" argument, used in person mode to find the workplace the searched person
     * holds on their current floor.
     */
    ReservedWorkPlaceResponse reservedWorkPlaceResponse;
    /**
     * The tapped workplace from the "workplace" argument. When it is non-null the sheet switches
     * to seat mode. A successful book or cancel changes its self and reserved flags, and the
     * object is then handed to HomeActivity.updateChairStatus.
     */
    private WorkPlaceResponseData place;
    private TextView onlineStatus;
    private TextView bookByUser;
    private TextView mail;
    private ImageView chatLayout;
    private RelativeLayout meetingLayout;
    private RelativeLayout onlineLayout;
    private ImageView onlineStatusBottom;
    private ImageView offlineStatus;
    private RelativeLayout firstTop;
    private RelativeLayout secondTop;
    private RelativeLayout thirdTop;
    private RelativeLayout fourthTop;
    private TextView chatMessage;
    private ImageView firstIcon;
    private RobotoRegularTextView chairText;
    private Button submit;
    private RobotoRegularTextView userNameSet;
    private RobotoRegularTextView userOtherInfo;
    private RobotoRegularTextView userNameTwo;
    private RobotoRegularTextView userNameTwoBottom;
    private RobotoRegularTextView bookedWorkplace;
    private RobotoRegularTextView userNameBottom;
    private RobotoRegularTextView userJobRoleBottom;
    private CircularImageView userImgBottom;
    private RelativeLayout bottomLayout;
    private RelativeLayout bottomLayoutForObject;
    private RelativeLayout onlineLayouttwo;
    private RelativeLayout seatLayout;
    private RobotoRegularTextView objectHeader;
    private RobotoRegularTextView objectDesc;
    private RelativeLayout descLayout;
    /**
     * Online users loaded from Preference inside setWorkPlace. getOnlineOfflineStatus searches it,
     * and it stays null until that load succeeds.
     */
    ArrayList<ProcessedUserResponseData> processedUserResponseData;
    /**
     * Taken from the "type" argument and only passed through unchanged to the height listener.
     */
    private String componentType;
    private TransparentHeightMeasured transparentHeightListener;
    /**
     * Empty until a booking or cancellation succeeds, then "book" or "cancel". Pressing OK calls
     * HomeActivity.updateChairStatus only when it is non-empty.
     */
    private String bookOrCancel = "";
    private RelativeLayout ownInfo;
    private RelativeLayout otherInfo;
    private RobotoLightTextView mapName;
    private RelativeLayout userCard;

    /**
     * Kept as a field so the response callback can put the same request object into the
     * NewMeetingInfo intent.
     */
    GetReservedEWSRoomRequest getReservedRoomRequest;
    /**
     * Filled in by the one-shot layout listener as the measured content height plus the toolbar
     * height. It stays 0 until that first layout pass has run.
     */
    public float calculatedHeight;
    /**
     * Floor map id from the "map_id" argument. userMapId falls back to it, and custom-object mode
     * uses it to look up the floor name.
     */
    String mapId;
    /**
     * Dismisses the fragment once the sheet is dragged or set to hidden, so no hidden but still
     * attached sheet is left behind. Slide offsets are ignored.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View view, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View view, float v) {
        }
    };
    /**
     * The searched item from "user_detail". It can be a person, a meeting room or a custom object,
     * and getTypeOfUserSearched tells which. initView reads it directly whenever no workplace
     * argument is given.
     */
    CheckUsersResponse checkSMSResponse;
    /**
     * Id of the place after a successful book or cancel, passed to HomeActivity together with
     * bookOrCancel.
     */
    int bookedWorkPlace;
    private RelativeLayout relativeofuser;
    Dialog dialog;
    ArrayList<CheckUsersResponse> userDataList;
    /**
     * Set by a cast in onAttach, so attaching to any host that is not a HomeActivity throws
     * ClassCastException.
     */
    HomeActivity homeActivity;
    /**
     * The logged-in user, parsed once from the stored JSON. Its id detects the user's own profile,
     * its flag gates chat, its category picks which connectivity check to use, and LoadUserImage
     * uses its uid.
     */
    CheckSMSResponse userData;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Several other places cast getActivity() again instead of using this field; both refer to
        // the same host.
        homeActivity = (HomeActivity) context;
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(final Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        this.dialog = dialog;
        // The flag is set on the host activity's window, not on the dialog's window.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // Inflated without a parent; setContentView below attaches it inside the dialog's
        // design_bottom_sheet frame.
        View contentView = View.inflate(getContext(), R.layout.search_user_profile, null);
        checkSMSResponse = (CheckUsersResponse) getArguments().getSerializable("user_detail");
        yotaDataBase = YotaDataBase.getYotaDatabase(getActivity());
        reservedWorkPlaceResponse = (ReservedWorkPlaceResponse) getArguments().getSerializable("reserve_work");
        place = (WorkPlaceResponseData) getArguments().getSerializable("workplace");
        // Used only as a value passed through to the height listener, not to choose a layout.
        componentType = getArguments().getString("type");
        floorResponse = (ProcessedUserResponse) getArguments().getSerializable("online_users");
        if (place != null) {
            // Concatenating with "" turns the place's numeric id into the string the booking
            // request expects.
            workPlaceId = "" + place.getId();
        }
        progress_dialog = new ProgressDialog(getActivity());
        progress_dialog.setMessage(getString(R.string.please_wait));
        mapId = getArguments().getString("map_id");
        // getBoolean returns false when "book_by" is missing, which hides the booked-by label.
        bookBy = getArguments().getBoolean("book_by");
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();
        // If the stored user JSON is empty, Gson returns null here.
        userData = gson.fromJson(Preference.getUserData(), CheckSMSResponse.class);
        initView(contentView);
        // Closing the dialog by back press or outside touch goes through the fragment's dismiss,
        // so the fragment is removed as well as the dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dismiss();
            }
        });
        dialog.setContentView(contentView);
        // A transparent frame lets the layout's own card shape show over the map, and clearing
        // FLAG_DIM_BEHIND keeps the map behind the sheet undimmed.
        getDialog().getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // When the dialog shows, the sheet is forced fully expanded with the collapsed step
        // skipped. The behavior is then removed from the frame's layout params, so the coordinator
        // no longer moves the sheet in response to drags.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                BottomSheetDialog d = (BottomSheetDialog) dialog;
                FrameLayout bottomSheet = (FrameLayout) d.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
                BottomSheetBehavior.from(bottomSheet).setSkipCollapsed(true);
                BottomSheetBehavior.from(bottomSheet).setHideable(true);
                CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) dialog.getWindow().findViewById(R.id.design_bottom_sheet).getLayoutParams();
                layoutParams.setBehavior(null);
                dialog.setCancelable(true);
            }
        });


        // This must come after setContentView, because only then is the content's parent the
        // design_bottom_sheet frame that carries the BottomSheetBehavior.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
        // With the peek height equal to the full screen height, even the collapsed state shows the
        // whole sheet. The callback registered here dismisses the fragment once the sheet is
        // hidden.
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
            ((BottomSheetBehavior) behavior).setState(BottomSheetBehavior.STATE_COLLAPSED);
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            ((BottomSheetBehavior) behavior).setPeekHeight(metrics.heightPixels);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Looks up design_bottom_sheet under the given view and tells its parents not to intercept
     * touch events, so gestures stay with the sheet. unblockMainMenu undoes this.
     */
    public void blockMainMenu(View view) {
        RelativeLayout topBar = view.findViewById(R.id.design_bottom_sheet);
        topBar.requestDisallowInterceptTouchEvent(true);
    }

    public void unblockMainMenu(View view) {
        RelativeLayout topBar = view.findViewById(R.id.design_bottom_sheet);
        topBar.requestDisallowInterceptTouchEvent(false);
    }

    /**
     * Binds all views, then picks one mode. Seat mode applies when place is set. Otherwise the
     * searched type decides: "avtar_users" for a person, "meeting_room", or "custom_objects". The
     * method ends by registering a one-shot layout listener that measures and reports the sheet
     * height.
     */
    private void initView(View view) {
        userSeat = view.findViewById(R.id.userSeat);
        shadow = view.findViewById(R.id.shadow);
        view1 = view.findViewById(R.id.view1);
        view2 = view.findViewById(R.id.view2);
        view3 = view.findViewById(R.id.view3);
        toolbarLayout = view.findViewById(R.id.toolbarLayout);
        userImg = view.findViewById(R.id.user_img);
        userName = view.findViewById(R.id.user_name);
        userJobRole = view.findViewById(R.id.user_job_role);
        callingLayout = view.findViewById(R.id.callingLayout);
        numberStatus = view.findViewById(R.id.numberStatus);
        messageLayout = view.findViewById(R.id.messageLayout);
        tripMapFab = view.findViewById(R.id.trip_map_fab);
        userNameSet = view.findViewById(R.id.userNameSet);
        closing = view.findViewById(R.id.closing);
        closing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        bottomLayoutForObject = view.findViewById(R.id.bottomLayoutForObject);
        objectHeader = view.findViewById(R.id.objectHeader);
        objectDesc = view.findViewById(R.id.objectDesc);
        descLayout = view.findViewById(R.id.descLayout);
        bottomLayout = view.findViewById(R.id.bottomLayout);
        // Tapping the header avatar closes the dialog; the dialog's dismiss listener then
        // dismisses the fragment.
        userImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        userCard = view.findViewById(R.id.userCard);
        design_bottom_sheet = view.findViewById(R.id.design_bottom_sheet);
        onlineStatus = view.findViewById(R.id.online_status);
        bookByUser = view.findViewById(R.id.bookby);
        mail = view.findViewById(R.id.mail);
        chatLayout = view.findViewById(R.id.chatLayout);
        firstTop = view.findViewById(R.id.firstTop);
        secondTop = view.findViewById(R.id.secondTop);
        thirdTop = view.findViewById(R.id.thirdTop);
        meetingLayout = view.findViewById(R.id.bottom_bar_calendar);
        fourthTop = view.findViewById(R.id.fourthTop);
        chatMessage = view.findViewById(R.id.chatMessage);
        firstIcon = view.findViewById(R.id.firstIcon);
        chairText = view.findViewById(R.id.chairText);
        submit = view.findViewById(R.id.submit);
        seatLayout = view.findViewById(R.id.seatLayout);
        userOtherInfo = view.findViewById(R.id.user_otherInfo);
        userNameTwo = view.findViewById(R.id.user_name_two);
        onlineLayout = view.findViewById(R.id.onlineLayout);
        offlineStatus = view.findViewById(R.id.offline_status);
        mapName = view.findViewById(R.id.mapName);
        // The shadow starts fully transparent.
        shadow.setAlpha(0f);
        bookedWorkplace = view.findViewById(R.id.booked_workplace);
        userImgBottom = view.findViewById(R.id.user_img_bottom);
        userNameBottom = view.findViewById(R.id.user_name_bottom);
        userNameTwoBottom = view.findViewById(R.id.user_name_two_bottom);
        userJobRoleBottom = view.findViewById(R.id.user_job_role_bottom);
        onlineLayouttwo = view.findViewById(R.id.onlineLayouttwo);
        onlineStatusBottom = view.findViewById(R.id.online_status_bottom);
        relativeofuser = view.findViewById(R.id.relativeofuser);
        ownInfo = view.findViewById(R.id.ownInfo);
        otherInfo = view.findViewById(R.id.otherInfo);
        // Both views are handled by the switch in this class's onClick.
        submit.setOnClickListener(this);
        meetingLayout.setOnClickListener(this);
        userSeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        if (bookBy) {
            bookByUser.setVisibility(View.VISIBLE);
        } else {
            bookByUser.setVisibility(View.GONE);
        }

        // Passes the item's mail field as "data" and its name as "name" to
        // ObjectInstructionActivity.
        objectDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent detailIntent = new Intent(getActivity(), ObjectInstructionActivity.class);
                detailIntent.putExtra("data", checkSMSResponse.getMail());
                detailIntent.putExtra("name", checkSMSResponse.getName());
                startActivity(detailIntent);
            }
        });
        // A workplace argument takes priority: when present, the searched-item branches below
        // never run.
        if (place != null) {
            shadow.setAlpha(0f);
            setWorkPlace();
        } else {
            // Non-seat modes hide the seat preview and start by showing the first divider variant;
            // the meeting-room and custom-object branches then switch to another variant.
            seatLayout.setVisibility(View.GONE);
            view1.setVisibility(View.VISIBLE);
            view2.setVisibility(View.GONE);
            view3.setVisibility(View.GONE);
            if (checkSMSResponse.getTypeOfUserSearched().equalsIgnoreCase("avtar_users")) {
                userNameSet.setText(getString(R.string.profile));
                // On the user's own profile, the call, mail and chat rows and the meeting button
                // are hidden, and the meeting button gets a bottom margin of 60 pixels.
                if (checkSMSResponse.getId().equalsIgnoreCase(userData.getId())) {
                    ViewGroup.MarginLayoutParams layoutParams = (RelativeLayout.LayoutParams) meetingLayout.getLayoutParams();
                    layoutParams.setMargins(0, 0, 0, 60);
                    meetingLayout.setLayoutParams(layoutParams);
                    secondTop.setVisibility(View.GONE);
                    thirdTop.setVisibility(View.GONE);
                    fourthTop.setVisibility(View.GONE);
                    meetingLayout.setVisibility(View.GONE);
                }
                if (checkSMSResponse != null) {
                    userName.setText(checkSMSResponse.getName());
                    userJobRole.setText(checkSMSResponse.getPost());
                    // A value containing a comma is shown exactly as stored. A single number goes
                    // through settingNumber, and a null phone leaves the field blank.
                    String phone = checkSMSResponse.getMainPhone();
                    if (phone != null) {
                        if (phone.contains(",")) {
                            numberStatus.setText(phone);
                        } else {
                            settingNumber(phone);
                        }
                    } else {
                        numberStatus.setText("");
                    }
                    // Only a person flagged visible gets a workplace lookup; anyone else is shown
                    // as absent from the office.
                    if (checkSMSResponse.isVisible()) {
                        if (reservedWorkPlaceResponse != null) {
                            ArrayList<ReservedWorkPlaceResponseData> datas = reservedWorkPlaceResponse.getWorkplaces();
                            ReservedWorkPlaceResponseData places = null;
                            // Takes the first reservation whose floor map id matches the person's
                            // current map from userMapId and whose reserved-by id is the person's
                            // id. If none matches, places stays null and "no place booked" is
                            // shown.
                            for (ReservedWorkPlaceResponseData reservedWorkPlaceResponseData : datas) {
                                if (String.valueOf(reservedWorkPlaceResponseData.getFloorMapId()).equalsIgnoreCase(userMapId(checkSMSResponse.getId()))
                                        && String.valueOf(reservedWorkPlaceResponseData.getReservedByLabelId()).equalsIgnoreCase(checkSMSResponse.getId())) {
                                    places = reservedWorkPlaceResponseData;
                                    break;
                                }
                            }
                            if (places != null) {
                                // Uses the floor map's name when it is known. Otherwise the text
                                // after the first space of the place name is taken with its first
                                // and last characters dropped, so "Desk (Floor 3)" gives "(Floor
                                // 3)" and then "Floor 3". The name must contain a space.
                                FloorResponseData floorResponseData = Utility.getFloorMapFromId(String.valueOf(places.getFloorMapId()));
                                String temp[] = places.getName().split(" ", 2);
                                String name = temp[1];
                                // The result reads as floor label, comma, unique code, for example
                                // "Floor 3,A12".
                                onlineStatus.setText("" + (floorResponseData != null ? floorResponseData.getName() : name.substring(1, name.length() - 1))
                                        + "," + places.getUniqueCode());
                                onlineStatus.setTextColor(getResources().getColor(R.color.black));
                            } else {
                                onlineStatus.setText(getString(R.string.no_place_booked));
                            }
                        } else {
                            onlineStatus.setText(getString(R.string.no_place_booked));
                        }
                    } else {
                        onlineStatus.setText(getString(R.string.absent_in_office));
                    }

                    if (checkSMSResponse.isVisible()) {
                        firstIcon.setImageResource(R.drawable.ic_icon_user_online);
                    } else {
                        firstIcon.setImageResource(R.drawable.ic_icon_user_offline);
                    }

                    // An empty mail address hides the whole mail row, so the mail intent below is
                    // never started with an empty recipient.
                    if (checkSMSResponse.getMail().equalsIgnoreCase("")) {
                        thirdTop.setVisibility(View.GONE);

                    } else {
                        mail.setText("" + checkSMSResponse.getMail());
                    }
                    if (checkSMSResponse.getDescription().equalsIgnoreCase("")) {
                        chatMessage.setText(getString(R.string.message));
                    } else {
                        chatMessage.setText(getString(R.string.message));
                    }
                    // A null or empty avatar URL shows the empty-avatar drawable. Any other URL is
                    // loaded on the thread-pool executor, so several image tasks can run at the
                    // same time.
                    if (checkSMSResponse.getAvatarImageUrl() != null) {
                        if (checkSMSResponse.getAvatarImageUrl().equalsIgnoreCase("")) {
                            userImg.setImageResource(R.drawable.ic_empty_avatar);
                        } else {
                            LoadUserImage loadUserImage = new LoadUserImage(userImg);
                            loadUserImage.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, checkSMSResponse.getAvatarImageUrl());
                        }
                    } else {
                        userImg.setImageResource(R.drawable.ic_empty_avatar);
                    }
                }
            } else if (checkSMSResponse.getTypeOfUserSearched().equalsIgnoreCase("meeting_room")) {
                bottomLayout.setVisibility(View.GONE);
                userImg.setVisibility(View.GONE);
                userCard.setVisibility(View.GONE);
                view1.setVisibility(View.GONE);
                view2.setVisibility(View.GONE);
                view3.setVisibility(View.VISIBLE);
                bottomLayoutForObject.setVisibility(View.VISIBLE);
                objectHeader.setText(checkSMSResponse.getName());
                objectDesc.setText(checkSMSResponse.getPost());
                userNameSet.setText(getString(R.string.meeting_room));
            } else if (checkSMSResponse.getTypeOfUserSearched().equalsIgnoreCase("custom_objects")) {
                bottomLayout.setVisibility(View.GONE);
                userImg.setVisibility(View.GONE);
                userCard.setVisibility(View.GONE);
                view1.setVisibility(View.GONE);
                view2.setVisibility(View.VISIBLE);
                view3.setVisibility(View.GONE);
                bottomLayoutForObject.setVisibility(View.VISIBLE);
                objectHeader.setText(checkSMSResponse.getName());
                if (checkSMSResponse.getMail().equalsIgnoreCase("")) {
                    descLayout.setVisibility(View.GONE);
                    ViewGroup.MarginLayoutParams layoutParams = (RelativeLayout.LayoutParams) mapName.getLayoutParams();
                    layoutParams.setMargins((int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getActivity().getResources().getDisplayMetrics())), 20, 0, 70);
                    mapName.setLayoutParams(layoutParams);
                } else {
                    objectDesc.setText(getString(R.string.details));
                }
                userNameSet.setText(checkSMSResponse.getName());
                // The floor label comes from the fragment's mapId argument, not from the item
                // itself; if no floor is found, the map name text stays as the layout set it.
                FloorResponseData floorResponseData = Utility.getFloorMapFromId(mapId);
                if (floorResponseData != null) {
                    mapName.setText(floorResponseData.getName());
                }
            }
        }

        // Closes the sheet and asks HomeActivity to zoom to selectedUser. selectedUser is set only
        // in seat mode when another person holds the seat.
        relativeofuser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                ((HomeActivity) getActivity()).zoomUser(selectedUser);
            }
        });

        // Chat opens only when the logged-in user may send messages. It is started from the
        // activity with request code 2, so the result goes to HomeActivity rather than this
        // fragment, and the sheet closes either way.
        fourthTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (userData.isSendingUserMessagesEnabled()) {
                    Intent chatActivity = new Intent(getActivity(), UserChatActivity.class);
                    chatActivity.putExtra("user_data", checkSMSResponse);
                    getActivity().startActivityForResult(chatActivity, 2);
                } else {
                    Utility.showToast(getActivity(), getString(R.string.no_permission));
                }
                dialog.dismiss();
            }
        });

        // Sets the flag before asking for permission, so a grant delivered later in
        // onRequestPermissionsResult still results in a call.
        secondTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callingPressed = true;
                showPermission();
            }
        });
        design_bottom_sheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // Sends a plain-text ACTION_SEND addressed to the item's mail. Among the apps that can
        // handle it, one whose package ends in ".gm" or whose activity name contains "gmail" is
        // targeted directly, and the last such match wins. With no match the intent is sent
        // without a target class.
        thirdTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("text/plain");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{checkSMSResponse.getMail()});
                PackageManager pm = getActivity().getPackageManager();
                List<ResolveInfo> matches = pm.queryIntentActivities(emailIntent, 0);
                ResolveInfo best = null;
                for (final ResolveInfo info : matches)
                    if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail"))
                        best = info;
                if (best != null)
                    emailIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
                startActivity(emailIntent);
            }
        });

        // The listener removes itself first, so the height is measured only on the first layout
        // pass. It measures bottomLayout, ownInfo or otherInfo, checked in that order, using the
        // first one that is visible, and the height stays 0 if none is.
        design_bottom_sheet.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                design_bottom_sheet.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int dynamicHeight = 0;
                if (bottomLayout.getVisibility() == View.VISIBLE) {
                    dynamicHeight = (int) Utility.calculateHeight(bottomLayout, toolbarLayout, design_bottom_sheet, true);
                } else if (ownInfo.getVisibility() == View.VISIBLE) {
                    dynamicHeight = (int) Utility.calculateHeight(ownInfo, toolbarLayout, design_bottom_sheet, true);
                } else if (otherInfo.getVisibility() == View.VISIBLE) {
                    dynamicHeight = (int) Utility.calculateHeight(otherInfo, toolbarLayout, design_bottom_sheet, true);
                }
                if (transparentHeightListener != null) {
                    // The listener receives only the content height and the toolbar height
                    // separately; calculatedHeight below holds their sum.
                    transparentHeightListener.getTransparentHeight(dynamicHeight, componentType, toolbarLayout.getHeight());
                }
                ((HomeActivity) getActivity()).setHeightOfOfflineView(dynamicHeight);
                // When HomeActivity's offline layout is visible, the sheet is made clickable so it
                // takes taps itself instead of letting them through.
                if (((HomeActivity) getActivity()).relativeLayoutOfflineLayout.getVisibility() == View.VISIBLE) {
                    design_bottom_sheet.setClickable(true);
                }
                calculatedHeight = dynamicHeight + toolbarLayout.getHeight();
            }
        });
        // Setting any click listener makes the view clickable, so taps on the sheet background are
        // taken here and do nothing.
        design_bottom_sheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // Same effect for the bottom card: taps on it are absorbed instead of reaching views
        // underneath.
        bottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);

    }

    /**
     * Searches the online-user list from the "online_users" argument for a case-insensitive id
     * match and returns that user's floor map id as text. With no list or no match it returns the
     * fragment's mapId, which may itself be null.
     */
    public String userMapId(String id) {
        String mapId = null;
        if (floorResponse != null) {
            for (ProcessedUserResponseData processedUserResponseData : floorResponse.getProcessedTrackingLabels()) {
                if (processedUserResponseData.getId().equalsIgnoreCase(id)) {
                    mapId = String.valueOf(processedUserResponseData.getFloorMapId());
                    break;
                }
            }
        }
        if (mapId == null) {
            return this.mapId;
        } else {
            return mapId;
        }
    }

    /**
     * Seat mode chooses among four states. With no reserver, or a reserver set but no reserved
     * flag, it offers booking. If the user holds the seat, it shows their booking with a Cancel
     * button. If someone else reserved it, it shows that person's card. The submit label set here
     * is what onClick later uses to decide what to do.
     */
    private void setWorkPlace() {
        userImg.setVisibility(View.GONE);
        userCard.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        seatLayout.setVisibility(View.VISIBLE);
        userSeat.setVisibility(View.VISIBLE);
        // The seat preview is drawn only when the caller passed a "bitmap" argument, placed at the
        // point where the map was touched.
        if (getArguments().containsKey("bitmap")) {
            Bitmap bitmap = (Bitmap) getArguments().getParcelable("bitmap");
            userSeat.drawBitmap(place.getTouchedX(), place.getTouchedY(), bitmap);
        }
        view2.setVisibility(View.GONE);
        view1.setVisibility(View.GONE);
        view3.setVisibility(View.GONE);
        if (place != null) {
            if (place.getReserveBy() != null) {
                if (place.isSelf()) {
                    chairText.setText(getString(R.string.you_booked) + " " + place.getUniqueCode());
                    userNameSet.setText(getString(R.string.seat_place));
                    submit.setText(getString(R.string.cancel));
                    closing.setImageResource(R.drawable.ic_back_key);
                } else {
                    // The reserver is loaded from the local Room database by label id and kept in
                    // selectedUser for the zoom tap on the user card.
                    if (place.isReservedWorkPlace()) {
                        otherInfo.setVisibility(View.VISIBLE);
                        ownInfo.setVisibility(View.GONE);
                        userNameSet.setText(getString(R.string.workplace_booking));
                        CheckUsersResponse usersResponse = yotaDataBase.checkUserResponseDao().getUser("" + place.getReservedByLabelId());
                        this.selectedUser = usersResponse;
                        if (place != null) {
                            FloorResponseData floorResponseData = Utility.getFloorMapFromId(String.valueOf(place.getFloorMapId()));
                            String temp[] = place.getName().split(" ", 2);
                            String name = temp[1];
                            userOtherInfo.setText("" + (floorResponseData != null ? floorResponseData.getName() : name.substring(1, name.length() - 1))
                                    + "," + place.getUniqueCode());
                        } else {
                            userOtherInfo.setText(getString(R.string.no_place_booked));
                        }
                        // Online status comes from the online-users JSON stored in Preference, not
                        // from the "online_users" argument. The result is also written back into
                        // selectedUser's visible flag.
                        ProcessedUserResponse processedUserResponse = new GsonBuilder().create().fromJson(Preference.getOnlineUsers(), ProcessedUserResponse.class);
                        if (processedUserResponse != null) {
                            processedUserResponseData = processedUserResponse.getProcessedTrackingLabels();
                        }
                        if (getOnlineOfflineStatus(usersResponse.getId())) {
                            onlineStatusBottom.setVisibility(View.VISIBLE);
                            offlineStatus.setVisibility(View.GONE);
                            selectedUser.setVisible(true);
                        } else {
                            onlineStatusBottom.setVisibility(View.GONE);
                            offlineStatus.setVisibility(View.VISIBLE);
                            selectedUser.setVisible(false);
                        }
                        userNameBottom.setText(usersResponse.getName());
                        userNameTwoBottom.setText(usersResponse.getName());
                        userJobRoleBottom.setText(usersResponse.getPost());
                        // When the post is empty, a single-name text view replaces the name and
                        // job-role pair.
                        if (usersResponse.getPost().equalsIgnoreCase("")) {
                            userNameBottom.setVisibility(View.GONE);
                            userNameTwoBottom.setVisibility(View.VISIBLE);
                            userJobRoleBottom.setVisibility(View.GONE);
                        } else {
                            userNameBottom.setVisibility(View.VISIBLE);
                            userNameTwoBottom.setVisibility(View.GONE);
                            userJobRoleBottom.setVisibility(View.VISIBLE);
                        }


                        // The reserver's avatar goes into the bottom card's image through
                        // LoadBitmap; a null or empty URL shows the empty avatar instead.
                        if (usersResponse.getAvatarImageUrl() != null) {
                            if (usersResponse.getAvatarImageUrl().equalsIgnoreCase("")) {
                                userImgBottom.setImageResource(R.drawable.ic_empty_avatar);
                            } else {
                                LoadBitmap loadBitmap = new LoadBitmap();
                                loadBitmap.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, usersResponse.getAvatarImageUrl());
                            }
                        } else {
                            userImgBottom.setImageResource(R.drawable.ic_empty_avatar);
                        }
                    } else {
                        chairText.setText(getString(R.string.reserve_workplace) + " " + place.getUniqueCode() + "?");
                        submit.setText(getString(R.string.book));
                        userNameSet.setText(getString(R.string.seat_booking));
                    }
                }
            } else {
                chairText.setText(getString(R.string.reserve_workplace) + " " + place.getUniqueCode() + "?");
                submit.setText(getString(R.string.book));
                userNameSet.setText(getString(R.string.seat_booking));
            }
        }
    }

    /**
     * Returns true only when the list loaded in setWorkPlace holds an entry whose id matches,
     * ignoring case. Before that list is loaded, or for an unknown id, it returns false.
     */
    public boolean getOnlineOfflineStatus(String id) {
        if (processedUserResponseData != null) {
            for (ProcessedUserResponseData processedUserResponseData : processedUserResponseData) {
                if (processedUserResponseData.getId().equalsIgnoreCase(id)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // The meeting-calendar row requests the appointments for the current week. The submit
        // button acts according to its current label.
        switch (v.getId()) {
            case R.id.bottom_bar_calendar:
                Calendar calendar = Calendar.getInstance(new Locale("ru"));
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z");
                SimpleDateFormat sdp = new SimpleDateFormat("yyyy-MM-dd");
                sdf.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
                sdp.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
                // Each call to getCurrentWeek resets the calendar to now, so both calls return the
                // same week. Each half has the form date, space, zone offset, such as "… +0300".
                String date = getCurrentWeek(calendar).split(",")[0];  // Current week
                String toDate = getCurrentWeek(calendar).split(",")[1];  // Current week
                // The date and the zone offset are split on the first space, and a start-of-day
                // time is inserted between them. The end of the range gets 23:59:59.000 instead,
                // so the range covers Monday morning through Sunday night.
                String fromDate = date.split(" ", 2)[0] + " 00:00:00.000 " + date.split(" ", 2)[1];
                String dateTOPass = date.split(" ", 2)[0] + " 00:00:00.000 " + date.split(" ", 2)[1];
                String toDateGet = toDate.split(" ", 2)[0] + " 23:59:59.000 " + toDate.split(" ", 2)[1];
                try {
                    makeReservedInformation(fromDate, toDateGet, dateTOPass, checkSMSResponse.getId());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.submit:
                // The button label is the state: "Book" sends a booking and "Cancel" sends a
                // cancellation. "OK" appears only after one of those succeeds; it notifies
                // HomeActivity when bookOrCancel was set and then closes the sheet.
                if (submit.getText().toString().equalsIgnoreCase(getString(R.string.book))) {
                    makeBookingRequestSs();
                } else if (submit.getText().toString().equalsIgnoreCase(getString(R.string.ok))) {
                    if (bookOrCancel.equalsIgnoreCase("")) {
                        dismiss();
                    } else {
                        ((HomeActivity) getActivity()).updateChairStatus(bookedWorkPlace, bookOrCancel, place);
                        dismiss();
                    }
                } else if (submit.getText().toString().equalsIgnoreCase(getString(R.string.cancel))) {
                    makeCancelRequestSs();
                }
                break;
        }
    }

    /**
     * Builds a new Retrofit client on every call. The request carries the stored token, the date
     * range, the current Wi-Fi SSID and the searched user's id. When stored user data exists, the
     * Basic credential uses that user's uid as both name and password.
     */
    private void makeReservedInformation(String dateFrom, String dateTo, final String passDate, String id) throws ParseException {
        showProgressDialog();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(Preference.getAPPURL())
                .addConverterFactory(GsonConverterFactory.create()).client(CommunicationApi.getDefaultOkHttpClient()).build();
        getReservedRoomRequest = new GetReservedEWSRoomRequest();
        getReservedRoomRequest.setTokenUUID(Preference.getTokenUUID());
        getReservedRoomRequest.setRequestAppointmentDateFrom(dateFrom);
        getReservedRoomRequest.setRequestAppointmentDateTo(dateTo);
        getReservedRoomRequest.setWifiSSID(Utility.getCurrentWifiSSID(getActivity()));
        getReservedRoomRequest.setRequestAppointmentUserId(id);

        SmartOfficeService smartOfficeService = retrofit.create(SmartOfficeService.class);
        String cred;
        CheckSMSResponse data;
        if (!Preference.getUserData().equalsIgnoreCase("")) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            Gson gson = gsonBuilder.create();
            data = gson.fromJson(Preference.getUserData(), CheckSMSResponse.class);
            Credentials credentials = new UsernamePasswordCredentials(data.getUid(), data.getUid());
            Header header = BasicScheme.authenticate(credentials, "UTF-8", false);
            cred = header.getValue();
        } else {
            cred = "Basic BASIC_AUTH_PLACEHOLDER";
        }
        // The statistics entry is recorded as a success on any response with a body, and as a
        // failure on an error body or a transport failure.
        final RestApiHitResult restApiHitResult = Utility.getRestApiHitResultObject("rest/getEwsUserAppointments");
        smartOfficeService.getReservedRoomUserDictionary(cred, getReservedRoomRequest).enqueue(new Callback<ReservedEWSRooms>() {
            @Override
            public void onResponse(Call<ReservedEWSRooms> call, final Response<ReservedEWSRooms> response) {
                hideProgressDialog();
                Log.e("sssss", "Api Response");
                // Retrofit gives a body only for successful HTTP codes, so a null body means the
                // server error JSON has to be read from errorBody.
                if (response.body() != null) {

                    RestApiStatistics.getInstance().addApi(restApiHitResult, true);
                    Log.e("sssss", "Api Response body");
                    Log.d("json obj", "value :" + response.body().toString() + "response" + response.body().getRESULT_SUCCESS());
                    if (response.body().getRESULT_SUCCESS() != null) {
                        Log.e("sssss", "Api Response Success");
                        // When RESULT_SUCCESS is "ok", NewMeetingInfo opens with the appointments,
                        // or with an empty list when there are none, and the sheet then closes.
                        // Any other non-null value does nothing.
                        if (response.body().getRESULT_SUCCESS().equalsIgnoreCase("ok")) {
                            Log.e("sssss", "Api Response Success Ok");

                            if ((response.body().getAppointmentsByUserList().size()) > 0) {

                                try {
                                    Intent meetingInfoIntent = new Intent(getActivity(), NewMeetingInfo.class);
                                    meetingInfoIntent.putExtra("date_time", passDate);
                                    meetingInfoIntent.putExtra("room_ava", response.body().getAppointmentsByUserList());
                                    meetingInfoIntent.putExtra("request_data", getReservedRoomRequest);
                                    meetingInfoIntent.putExtra("user_data", checkSMSResponse);
                                    meetingInfoIntent.putExtra("type", NavigationType.USER);
                                    startActivity(meetingInfoIntent);
                                    dialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                            } else {
                                Intent meetingInfoIntent = new Intent(getActivity(), NewMeetingInfo.class);
                                meetingInfoIntent.putExtra("date_time", passDate);
                                meetingInfoIntent.putExtra("room_ava", new ArrayList<>());
                                meetingInfoIntent.putExtra("request_data", getReservedRoomRequest);
                                meetingInfoIntent.putExtra("user_data", checkSMSResponse);
                                meetingInfoIntent.putExtra("type", NavigationType.USER);
                                startActivity(meetingInfoIntent);
                                dialog.dismiss();
                            }
                        }
                    } else {

                        // A response without RESULT_SUCCESS shows the server's RESULT_FAILURE text
                        // in a snackbar on the sheet.
                        Snackbar.make(design_bottom_sheet, response.body().getRESULT_FAILURE(), Snackbar.LENGTH_LONG).show();
                    }
                } else {
                    try {
                        RestApiStatistics.getInstance().addApi(restApiHitResult, false);
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        // The server-exception code gets a toast through the application context.
                        // Every other code goes to Utility.actionOnError. If the error body cannot
                        // be parsed, the exception message is shown in a snackbar.
                        if (jsonObject.getInt("ERROR_CODE") == Constants.REST_RESPONSE_ERROR_CODE_SERVER_EXCEPTION) {
                            Utility.showToast(AppController.getInstance(), jsonObject.getString("RESULT_FAILURE"));
                        } else
                            Utility.actionOnError(getActivity(), jsonObject.getString("ERROR_CODE"), jsonObject.getString("RESULT_FAILURE"));
                    } catch (Exception e) {
                        Snackbar.make(design_bottom_sheet, e.getMessage(), Snackbar.LENGTH_LONG).show();
                    }
                }
            }

            // Any transport failure is shown as the no-internet error screen.
            @Override
            public void onFailure(Call<ReservedEWSRooms> call, Throwable t) {
                RestApiStatistics.getInstance().addApi(restApiHitResult, false);
                hideProgressDialog();
                Intent errorIntent = new Intent(getContext(), CommonErrorActivity.class);
                errorIntent.putExtra("type", Constants.ERROR_NO_INTERNET);
                startActivity(errorIntent);
            }
        });
    }

    /**
     * Changes the given calendar and uses the default time zone. From a Sunday it goes back 13
     * days to the Monday of the week before, then forward 6 days to the following Sunday, and
     * returns "start,end" formatted as yyyy-MM-dd.
     */
    public static String getLastWeek(Calendar calendar) {
        calendar.add(Calendar.DAY_OF_YEAR, -13);
        Date date = calendar.getTime();
        calendar.add(Calendar.DAY_OF_YEAR, 6);
        Date date1 = calendar.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date) + "," + sdf.format(date1);
    }

    /**
     * Resets the calendar to now and moves it back to Monday. On a Wednesday, DAY_OF_WEEK is 4, so
     * diff is 2 - 4 = -2. On a Sunday, DAY_OF_WEEK is 1, so diff is -6 rather than +1, keeping
     * Sunday as the last day of its week. Adding 6 then gives that Sunday.
     */
    public static String getCurrentWeek(Calendar calendar) {
        calendar.setTime(new Date());
        int iCurrentDay = calendar.get(Calendar.DAY_OF_WEEK);
        int diff = iCurrentDay == Calendar.SUNDAY ? -6 : 2 - iCurrentDay;
        calendar.add(Calendar.DAY_OF_YEAR, diff);
        Date date = calendar.getTime();
        calendar.add(Calendar.DAY_OF_YEAR, 6);
        Date date1 = calendar.getTime();
        // Both dates are formatted in the Moscow zone with a zone-offset suffix, which onClick
        // splits off and puts back after the time it inserts.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd Z");
        sdf.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
        return sdf.format(date) + "," + sdf.format(date1);
    }

    /**
     * Continues from wherever the calendar stands: from a Sunday it returns the next Monday and
     * the Sunday after it, in the default time zone.
     */
    public static String getNextWeek(Calendar calendar) {
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        Date date = calendar.getTime();
        calendar.add(Calendar.DAY_OF_YEAR, 6);
        Date date1 = calendar.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date) + "," + sdf.format(date1);
    }

    /**
     * A 10-digit number gets the "+7" prefix: "1234567890" becomes "+7 (123) 456-78-90". Anything
     * else is read as 12 characters with its own prefix: "+71234567890" becomes "+7 (123)
     * 456-78-90". Other lengths do not fit either pattern and are shown as stored.
     */
    private void settingNumber(String num) {
        if (num.length() == 10) {
            numberStatus.setText("+7 (" + num.substring(0, 3) + ") " + num.substring(3, 6) + "-" + num.substring(6, 8) + "-" + num.substring(8, 10));
        } else if (num.length() != 12) {
            numberStatus.setText(num);
        } else {
            numberStatus.setText(num.substring(0, 2) + " (" + num.substring(2, 5) + ") " + num.substring(5, 8) + "-" + num.substring(8, 10) + "-" + num.substring(10, 12));
        }
    }

    /**
     * On API 23 and above, CALL_PHONE is checked at runtime and requested through the fragment, so
     * the answer arrives in this fragment's onRequestPermissionsResult. Older versions grant
     * permissions at install time and go straight to the call.
     */
    public void showPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int phoneCall = ContextCompat.checkSelfPermission(getActivity(),
                    android.Manifest.permission.CALL_PHONE);
            List<String> permissionsNeeded = new ArrayList<>();
            if (phoneCall != PackageManager.PERMISSION_GRANTED) {
                permissionsNeeded.add(android.Manifest.permission.CALL_PHONE);
            }
            if (!permissionsNeeded.isEmpty()) {
                requestPermissions(permissionsNeeded.toArray(new String[permissionsNeeded.size()]),
                        PERMISSION_REQUEST_CODE);
            } else {
                if (callingPressed) {
                    makeCall();
                }
            }
        } else {
            if (callingPressed) {
                makeCall();
            }
        }
    }

    /**
     * Each granted entry triggers a call when the call row was tapped. A denial with no rationale
     * to show, which is what shouldShowRequestPermissionRationale returns after the user picks
     * "don't ask again", stores false in the denied-checkbox preference. If that happens for the
     * first entry, it also opens the settings prompt.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        if (callingPressed) {
                            makeCall();
                        }
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), android.Manifest.permission.CALL_PHONE);
                        if (!showRationale) {
                            Preference.setCheckBoxDenied(false);
                        }
                        if (i == 0 && !showRationale) {
                            showPopUp();
                        }
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Builds a prompt that cannot be cancelled and has only an "Allow" button, which opens this
     * app's system settings page. Tapping that button is the only way to close it.
     */
    private void showPopUp() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AppCompatAlertDialogStyle));
        alertDialog.setCancelable(false);
        // The flag is cleared on the host activity's window before the prompt appears.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        alertDialog.setTitle("Phone Call Alert");
        alertDialog.setCancelable(false);
        final String message = "Phone call allows us to make calls. Please allow in App Settings for additional functionality";
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                startInstalledAppDetailsActivity(getActivity());
            }
        });

        AlertDialog alert = alertDialog.create();
        alert.show();
        // getButton returns a button only after show, so the accent colour has to be applied at
        // this point.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorAccent));
    }

    // Opens the system settings screen of this app
    public static void startInstalledAppDetailsActivity(Activity activity) {
        // A null activity makes this a no-op. The flags open the settings page in its own task and
        // keep it out of the back history and the recents list.
        if (activity == null) {
            return;
        }
        Intent settingsIntent = new Intent();
        settingsIntent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        settingsIntent.addCategory(Intent.CATEGORY_DEFAULT);
        settingsIntent.setData(Uri.parse("package:" + activity.getPackageName()));
        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        activity.startActivity(settingsIntent);
    }

    /**
     * A null phone does nothing. The permission is checked again just before startActivity,
     * because ACTION_CALL without CALL_PHONE throws a SecurityException.
     */
    private void makeCall() {
        if (checkSMSResponse.getMainPhone() != null) {
            Intent intent = new Intent(Intent.ACTION_CALL);
            // A number starting with "+" is dialled as stored, a 10-digit number gets "+7", and
            // any other number gets a leading "+", so "71234567890" dials "+71234567890".
            String phone = checkSMSResponse.getMainPhone();
            intent.setData(Uri.parse("tel:" + (phone.startsWith("+") ? phone : (phone.length() == 10 ? "+7" + phone : "+" + phone))));
            if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            startActivity(intent);
        }
    }

    public BottomUserDialogDismiss getDialogDismiss() {
        return dialogDismiss;
    }

    /**
     * The listener set here is called from onDismiss every time the sheet closes.
     */
    public void setDialogDismiss(BottomUserDialogDismiss dialogDismiss) {
        this.dialogDismiss = dialogDismiss;
    }

    /**
     * The superclass runs before the listener, so by the time the callback fires the dialog is
     * already being torn down.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dialogDismiss != null) {
            dialogDismiss.onDialogDismiss();
        }
    }

    /**
     * Users whose category is "1" can book over any connection. All other users must be on Wi-Fi,
     * and otherwise get a no-internet toast instead.
     */
    public void makeBookingRequestSs() {
        if (userData.getCategory().equalsIgnoreCase("1")) {
            if (Utility.isInternetConnected(getActivity())) {
                makeBookingRequest();
            } else {
                Utility.showToast(getActivity(), getString(R.string.no_internet));
            }
        } else {
            if (Utility.isInternetConnectedWifi(getActivity())) {
                makeBookingRequest();
            } else {
                Utility.showToast(getActivity(), getString(R.string.no_internet));
            }
        }
    }

    /**
     * Uses the same connectivity rule as booking: category "1" allows any connection, and every
     * other category requires Wi-Fi.
     */
    public void makeCancelRequestSs() {
        if (userData.getCategory().equalsIgnoreCase("1")) {
            if (Utility.isInternetConnected(getActivity())) {
                cancelBookingRequest();
            } else {
                Utility.showToast(getActivity(), getString(R.string.no_internet));
            }
        } else {
            if (Utility.isInternetConnectedWifi(getActivity())) {
                cancelBookingRequest();
            } else {
                Utility.showToast(getActivity(), getString(R.string.no_internet));
            }
        }
    }

    public void showProgressDialog() {
        if (progress_dialog != null) {
            // Made non-cancelable right after showing, so the user cannot back out while a request
            // is in flight.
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
     * Sends the current workplace id, reserved by the logged-in user's id. The request is sent
     * only when stored user data exists, and it uses the same uid-based Basic credential as the
     * appointment lookup.
     */
    private void makeBookingRequest() {
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        CheckSMSResponse data = gson.fromJson(Preference.getUserData(), CheckSMSResponse.class);
        workPlaceBookingRequest = new WorkPlaceBookingRequest();
        workPlaceBookingRequest.setId(workPlaceId);
        workPlaceBookingRequest.setReservedByLabelId(data.getId());
        showProgressDialog();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(Preference.getAPPURL())
                .addConverterFactory(GsonConverterFactory.create()).client(CommunicationApi.getDefaultOkHttpClient()).build();
        SmartOfficeService smartOfficeService = retrofit.create(SmartOfficeService.class);
        if (!Preference.getUserData().equalsIgnoreCase("")) {
            workPlaceBookingRequest.setTokenUUID(Preference.getTokenUUID());
            workPlaceBookingRequest.setWifiSSID(Utility.getCurrentWifiSSID(getActivity().getApplicationContext()));

            GsonBuilder gsonBuilder = new GsonBuilder();
            Gson gson1 = gsonBuilder.create();
            CheckSMSResponse data1 = gson1.fromJson(Preference.getUserData(), CheckSMSResponse.class);
            Credentials credentials = new UsernamePasswordCredentials(data1.getUid(), data1.getUid());
            Header header = BasicScheme.authenticate(credentials, "UTF-8", false);
            String cred = header.getValue();
            final RestApiHitResult restApiHitResult = Utility.getRestApiHitResultObject("rest/setWorkplaceReservedState");
            smartOfficeService.setBooking(cred, workPlaceBookingRequest).enqueue(new Callback<OTPResponse>() {
                @Override
                public void onResponse(Call<OTPResponse> call, Response<OTPResponse> response) {
                    hideProgressDialog();
                    if (response.body() != null) {
                        RestApiStatistics.getInstance().addApi(restApiHitResult, true);
                        if (response.body().getRESULT_SUCCESS() != null) {
                            // On "OK" the place is marked as the user's own reserved seat, the
                            // close icon is hidden, and submit becomes "OK". The next tap then
                            // goes through the OK branch of onClick, which passes "book" and the
                            // place id to HomeActivity.
                            if (response.body().getRESULT_SUCCESS().equalsIgnoreCase("OK")) {
                                place.setSelf(true);
                                place.setReservedWorkPlace(true);
                                Snackbar.make(design_bottom_sheet, getString(R.string.booking_conf), Snackbar.LENGTH_LONG).show();
                                closing.setVisibility(View.GONE);
                                chairText.setText(getString(R.string.you_booked) + " " + place.getUniqueCode());
                                submit.setText(getString(R.string.ok));
                                bookedWorkPlace = place.getId();
                                bookOrCancel = "book";
                            }
                        } else {
                            // A body without RESULT_SUCCESS shows the server's failure text in a
                            // snackbar, and the seat state is not changed.
                            Snackbar.make(design_bottom_sheet, response.body().getRESULT_FAILURE(), Snackbar.LENGTH_LONG).show();
                        }
                    } else {
                        try {
                            RestApiStatistics.getInstance().addApi(restApiHitResult, false);
                            JSONObject jsonObject1 = new JSONObject(response.errorBody().string());
                            // The error codes 5003 and 5006 only get a toast with the server
                            // message. Every other code is passed to Utility.actionOnError.
                            if (jsonObject1.getString("ERROR_CODE").equalsIgnoreCase("5003") ||
                                    jsonObject1.getString("ERROR_CODE").equalsIgnoreCase("5006")) {
                                Utility.showToast(getActivity(), jsonObject1.getString("RESULT_FAILURE"));
                            } else
                                Utility.actionOnError(getActivity(), jsonObject1.getString("ERROR_CODE"),
                                        jsonObject1.getString("RESULT_FAILURE"));

                        } catch (Exception e) {
                            Snackbar.make(design_bottom_sheet, e.getMessage(), Snackbar.LENGTH_LONG).show();
                        }
                    }
                }

                // A transport failure records a failed call, hides the progress dialog and opens
                // the no-internet error screen, just like the appointment lookup.
                @Override
                public void onFailure(Call<OTPResponse> call, Throwable t) {
                    RestApiStatistics.getInstance().addApi(restApiHitResult, false);
                    hideProgressDialog();
                    Intent errorIntent = new Intent(getContext(), CommonErrorActivity.class);
                    errorIntent.putExtra("type", Constants.ERROR_NO_INTERNET);
                    startActivity(errorIntent);
                }
            });

        }
    }

    /**
     * Built the same way as makeBookingRequest but calls the cancel endpoint. On "OK" it clears
     * the place's self and reserved flags and switches submit to "OK", with bookOrCancel set to
     * "cancel".
     */
    private void cancelBookingRequest() {
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        CheckSMSResponse data = gson.fromJson(Preference.getUserData(), CheckSMSResponse.class);
        workPlaceBookingRequest = new WorkPlaceBookingRequest();
        workPlaceBookingRequest.setId(workPlaceId);
        workPlaceBookingRequest.setReservedByLabelId(data.getId());
        showProgressDialog();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(Preference.getAPPURL())
                .addConverterFactory(GsonConverterFactory.create()).client(CommunicationApi.getDefaultOkHttpClient()).build();
        SmartOfficeService smartOfficeService = retrofit.create(SmartOfficeService.class);
        if (!Preference.getUserData().equalsIgnoreCase("")) {
            workPlaceBookingRequest.setTokenUUID(Preference.getTokenUUID());
            workPlaceBookingRequest.setWifiSSID(Utility.getCurrentWifiSSID(getActivity().getApplicationContext()));

            GsonBuilder gsonBuilder = new GsonBuilder();
            Gson gson1 = gsonBuilder.create();
            CheckSMSResponse data1 = gson1.fromJson(Preference.getUserData(), CheckSMSResponse.class);
            Credentials credentials = new UsernamePasswordCredentials(data1.getUid(), data1.getUid());
            Header header = BasicScheme.authenticate(credentials, "UTF-8", false);
            String cred = header.getValue();
            final RestApiHitResult restApiHitResult = Utility.getRestApiHitResultObject("rest/cancelWorkplaceReserve");
            smartOfficeService.cancelBooking(cred, workPlaceBookingRequest).enqueue(new Callback<OTPResponse>() {
                @Override
                public void onResponse(Call<OTPResponse> call, Response<OTPResponse> response) {
                    hideProgressDialog();
                    if (response.body() != null) {
                        RestApiStatistics.getInstance().addApi(restApiHitResult, true);
                        if (response.body().getRESULT_SUCCESS() != null) {
                            try {
                                // Any exception thrown while updating the UI after a successful
                                // cancel is caught and ignored, so the sheet stays in whatever
                                // state it reached.
                                if (response.body().getRESULT_SUCCESS().equalsIgnoreCase("OK")) {
                                    Snackbar.make(design_bottom_sheet, getString(R.string.cancel_book), Snackbar.LENGTH_LONG).show();
                                    place.setSelf(false);
                                    place.setReservedWorkPlace(false);
                                    closing.setVisibility(View.GONE);
                                    userNameSet.setText(getString(R.string.seat_booking));
                                    submit.setText(getString(R.string.ok));
                                    chairText.setText(getString(R.string.your_booked_cancelled));
                                    bookedWorkPlace = place.getId();
                                    bookOrCancel = "cancel";
                                }
                            } catch (Exception e) {

                            }
                        } else {
                            Snackbar.make(design_bottom_sheet, response.body().getRESULT_FAILURE(), Snackbar.LENGTH_LONG).show();
                        }
                    } else {
                        try {
                            RestApiStatistics.getInstance().addApi(restApiHitResult, false);
                            JSONObject jsonObject1 = new JSONObject(response.errorBody().string());
                            // For code 5003 the toast is shown and then actionOnError also runs,
                            // because there is no else here, unlike in the booking path.
                            if (jsonObject1.getString("ERROR_CODE").equalsIgnoreCase("5003")) {
                                Utility.showToast(getActivity(), jsonObject1.getString("RESULT_FAILURE"));
                            }
                            Utility.actionOnError(getActivity(), jsonObject1.getString("ERROR_CODE"), jsonObject1.getString("RESULT_FAILURE"));
                        } catch (Exception e) {
                            Snackbar.make(design_bottom_sheet, e.getMessage(), Snackbar.LENGTH_LONG).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<OTPResponse> call, Throwable t) {
                    RestApiStatistics.getInstance().addApi(restApiHitResult, false);
                    hideProgressDialog();
                    Intent errorIntent = new Intent(getContext(), CommonErrorActivity.class);
                    errorIntent.putExtra("type", Constants.ERROR_NO_INTERNET);
                    startActivity(errorIntent);
                }
            });
        }
    }


    /**
     * Set only in seat mode when another person holds the seat. The user-card tap passes it to
     * HomeActivity.zoomUser.
     */
    CheckUsersResponse selectedUser;
    /**
     * The "online_users" argument; userMapId reads it to find which floor a person is on.
     */
    ProcessedUserResponse floorResponse;
    /**
     * From the "book_by" argument; decides whether the booked-by label is shown.
     */
    boolean bookBy;

    /**
     * The listener is called from the one-shot layout pass, so it has to be registered before the
     * sheet's first layout to receive the height.
     */
    public void onTransparentHeightMeasured(TransparentHeightMeasured listener) {
        this.transparentHeightListener = listener;
    }

    /**
     * Receives the measured content height, the componentType passed through unchanged, and the
     * toolbar height, all in pixels.
     */
    public interface TransparentHeightMeasured {
        void getTransparentHeight(int height, String componentType, int toolbarHeight);
    }

    /**
     * Loads a person's avatar into the given image view. The task registers itself with
     * AppController under its toString key when created and removes itself in onPostExecute. The
     * bitmap is held in a field between the two threads; the String result is always null and is
     * not used.
     */
    class LoadUserImage extends AsyncTask<String, Void, String> {
        CircularImageView user_img;
        Bitmap theBitmap;

        public LoadUserImage(CircularImageView user_img) {
            this.user_img = user_img;
            AppController.getInstance().addTask(this.toString(), this);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                GlideUrl glideUrl;
                // The Authorization header is built through BasicAuthorization from the logged-in
                // user's uid, used as both name and password.
                LazyHeaders lazyHeaders = new LazyHeaders.Builder()
                        .addHeader("Authorization", new BasicAuthorization(userData.getUid(), userData.getUid()))
                        .build();
                // The stored path's first character is dropped before the app base URL is added,
                // so "/img/a.png" becomes the base URL followed by "img/a.png".
                String url = Preference.getAPPURL() + strings[0].substring(1, strings[0].length());
                glideUrl = new GlideUrl(url, lazyHeaders);
                Log.d("Server_test\u00a04", url);
                // get() blocks this background thread until Glide delivers the bitmap. Any
                // exception is swallowed, which leaves theBitmap null, so the image view keeps its
                // current drawable.
                theBitmap = Glide.with(getActivity())
                        .load(glideUrl)
                        .asBitmap()
                        .into(-1, -1)
                        .get();
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(final String exampleString) {
            super.onPostExecute(exampleString);
            AppController.getInstance().removeTask(this.toString());
            if (theBitmap != null) {
                user_img.setImageBitmap(theBitmap);
            }
        }
    }

    /**
     * Works like LoadUserImage, except it parses the stored user JSON again for the credentials
     * and always writes into the bottom card's avatar.
     */
    class LoadBitmap extends AsyncTask<String, Void, String> {
        Bitmap theBitmap;

        public LoadBitmap() {
            AppController.getInstance().addTask(this.toString(), this);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                GlideUrl glideUrl;
                GsonBuilder gsonBuilder = new GsonBuilder();
                Gson gson = gsonBuilder.create();
                CheckSMSResponse data = gson.fromJson(Preference.getUserData(), CheckSMSResponse.class);
                LazyHeaders lazyHeaders = new LazyHeaders.Builder()
                        .addHeader("Authorization", new BasicAuthorization(data.getUid(), data.getUid()))
                        .build();
                String url = Preference.getAPPURL() + strings[0].substring(1, strings[0].length());
                glideUrl = new GlideUrl(url, lazyHeaders);
                theBitmap = Glide.with(getActivity())
                        .load(glideUrl)
                        .asBitmap()
                        .into(-1, -1)
                        .get();
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(final String exampleString) {
            super.onPostExecute(exampleString);
            AppController.getInstance().removeTask(this.toString());
            if (theBitmap != null) {
                userImgBottom.setImageBitmap(theBitmap);
            }
        }
    }


    /**
     * A Glide header factory that builds an HTTP Basic Authorization value from a name and
     * password when the request runs. Apache's BasicScheme encodes "name:password" as UTF-8 and
     * Base64 and returns the value with the "Basic " prefix.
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
            Credentials credentials = new UsernamePasswordCredentials(username, password);
            // Passing false asks for the server Authorization header rather than the proxy one;
            // only its value is returned to Glide.
            Header header = BasicScheme.authenticate(credentials, "UTF-8", false);
            return header.getValue();
        }
    }

}
