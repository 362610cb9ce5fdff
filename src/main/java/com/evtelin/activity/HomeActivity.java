/*
 * Runs the home screen: a floor map on which the floor image, chairs, meeting rooms, custom
 * objects, online-user markers and the user's own beacon position are drawn through a MapHelper,
 * with bottom sheets for whatever is tapped. Most data arrives through a local broadcast whose
 * "data" extra picks the loader to run, and each loader reads one floor's records from the Room
 * database on a worker thread and draws them on the main thread. A floor change runs setFloorMap,
 * then displayMap, then LoadBitmap, whose onPostExecute clears and rebuilds every map layer,
 * stores the new mapId and only then restarts the chair, object and room loaders and redraws the
 * markers. The mapId field is state shared by the loaders and marker threads, and an empty mapId
 * makes them query floor 1. The broadcast receivers are registered in onStart and removed in
 * onStop.
 */
package com.evtelin.activity;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaderFactory;
import com.bumptech.glide.load.model.LazyHeaders;
import com.example.indoormapview.mapview.MapHelper;
import com.example.indoormapview.mapview.MapView;
import com.example.indoormapview.mapview.MapViewListener;
import com.example.indoormapview.mapview.components.BeaconObject;
import com.example.indoormapview.mapview.components.ChairObj;
import com.example.indoormapview.mapview.components.CustomObjects;
import com.example.indoormapview.mapview.components.RoomObject;
import com.example.indoormapview.mapview.components.UsersObj;
import com.example.indoormapview.mapview.mapLayers.CurrentUserLayer;
import com.example.indoormapview.mapview.mapLayers.MapChairLayer;
import com.example.indoormapview.mapview.mapLayers.MapObjectLayers;
import com.example.indoormapview.mapview.mapLayers.MapRoomLayers;
import com.example.indoormapview.mapview.mapLayers.MapUserLayer;
import com.example.indoormapview.mapview.utils.Components;
import com.example.indoormapview.mapview.utils.utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evtelin.R;
import com.evtelin.adapter.FloorMapAdapter;
import com.evtelin.apiTraking.ApiTrackerService;
import com.evtelin.apiTraking.RestApiHitResult;
import com.evtelin.apiTraking.RestApiStatistics;
import com.evtelin.callbacks.BottomUserDialogDismiss;
import com.evtelin.custom.BottomSettings;
import com.evtelin.custom.BottomSheetOnHome;
import com.evtelin.custom.OnCustomClickListener;
import com.evtelin.custom.OnRoomClickListener;
import com.evtelin.custom_fonts.RobotoRegularTextView;
import com.evtelin.data.AppController;
import com.evtelin.hid_integration.SnackbarFactory;
import com.evtelin.horizontal_cal_lib.utils.CalendarUtils;
import com.evtelin.interfaces.ChangingMap;
import com.evtelin.interfaces.NavigationType;
import com.evtelin.pojo.PinObject;
import com.evtelin.retrofit.CommunicationApi;
import com.evtelin.retrofit.service.SmartOfficeService;
import com.evtelin.roomdatabase.YotaDataBase;
import com.evtelin.roomdatabase.dao.WorkPlaceResponseDataDao;
import com.evtelin.server_request.CheckSMSResponse;
import com.evtelin.server_request.CheckUsersResponse;
import com.evtelin.server_request.CustomObjectDictionaryData;
import com.evtelin.server_request.FloorResponseData;
import com.evtelin.server_request.GetReservedEWSRoomRequest;
import com.evtelin.server_request.HIDInvitationRequest;
import com.evtelin.server_request.OTPResponse;
import com.evtelin.server_request.ProcessedUserResponse;
import com.evtelin.server_request.ProcessedUserResponseData;
import com.evtelin.server_request.ReservedEWSRooms;
import com.evtelin.server_request.ReservedWorkPlaceResponse;
import com.evtelin.server_request.RoomDictionaryData;
import com.evtelin.server_request.RoomDictionaryResponse;
import com.evtelin.server_request.UserMessagesResponse;
import com.evtelin.server_request.WorkPlaceResponseData;
import com.evtelin.service.BuildindApiService;
import com.evtelin.service.SearchBeaconService;
import com.evtelin.service.SearchBeaconServiceObtebex;
import com.evtelin.utils.CacheManager;
import com.evtelin.utils.Constants;
import com.evtelin.utils.LocaleHelper;
import com.evtelin.utils.MapComponentParser;
import com.evtelin.utils.Preference;
import com.evtelin.utils.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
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

/**
 * Receives its own button clicks, floor choices from the floor list adapter through ChangingMap,
 * position updates from the beacon search service, and room and custom-object taps, so the map and
 * the sheets are driven from this one class.
 */
public class HomeActivity extends AppCompatActivity implements View.OnClickListener, ChangingMap, SearchBeaconServiceObtebex.UpdateBeaconListener, OnRoomClickListener, OnCustomClickListener {

    /**
     * Action of the local broadcasts handled by broadcastReceiver. The string extra "data" on each
     * intent selects the branch, for example "markers" or "chairs".
     */
    public static String RESPONSE_ACTION = "data_fetch";

    private static final String TAG = "HomeActivity";
    /**
     * Glide options for the floor image in LoadBitmap: full ARGB_8888 decoding, disk caching of
     * the source, and no memory cache, so a floor bitmap is not also kept in Glide's memory cache.
     * The disk strategy is also used for avatar downloads.
     */
    private static final DecodeFormat DECODE_FORMAT = DecodeFormat.PREFER_ARGB_8888;
    private static final DiskCacheStrategy DISK_CACHE_STRATEGY = DiskCacheStrategy.SOURCE;
    private static final boolean SKIP_MEMORY_CACHE = true;
    /**
     * Id of the floor being shown, as a string. It stays empty until a floor is picked and is
     * changed in LoadBitmap.onPostExecute only after the floor image has loaded, so it can lag
     * behind a floor change that is still loading. Every loader treats "" as floor 1.
     */
    public String mapId = "";
    /**
     * Sheet used only by zoomUser and openZoomUser. It is created lazily in zoomUser, so
     * openZoomUser must not be reached before zoomUser has run.
     */
    BottomSheetOnHome bottomSheetOnHome1;
    ProgressDialog progressDialog;
    /**
     * One sheet instance shared by pin, chair, user, object and search taps. The isAdded checks
     * decide whether a tap shows the sheet or dismisses it.
     */
    BottomSheetOnHome bottomSheetFilters = new BottomSheetOnHome();
    FloorResponseData floorResponseData;
    /**
     * Workplace records of the current floor, replaced after each full LoadChairs run.
     * updateWorkPlace looks chairs up here, and the "chairsReserve" broadcast reloads chairs only
     * once this list exists.
     */
    ArrayList<WorkPlaceResponseData> chairs;
    BottomSettings bottomSettings = new BottomSettings();
    /**
     * Backing list of the floor adapter. It is cleared and refilled, sorted by name, each time the
     * change-floor panel opens.
     */
    ArrayList<FloorResponseData> floorResponseDataSet;
    View view;
    private ImageView benchRelative;
    ImageView sharing;
    private ImageView closing;
    private TextView textViewUserNameSet;
    private ImageView imageViewOffline;
    public RelativeLayout relativeLayoutOfflineLayout;
    private RelativeLayout relativeLayoutTopBar;
    private CardView cardViewBottomBarChat;
    RelativeLayout error_layout;
    ImageView close_error;
    ProgressBar progressBar;
    View viewBelowPinView;
    /**
     * Latest online-user positions from the "markers" broadcast. Sheets use it to find a user's
     * floor, and LoadBitmap redraws the markers from it after a floor change.
     */
    ProcessedUserResponse floorResponse;
    ImageView master;
    CheckSMSResponse personalData;
    /**
     * Users cached from the database. LoadingUserData replaces the list, and onPinClick looks
     * tapped users up here.
     */
    ArrayList<CheckUsersResponse> userData;
    YotaDataBase yotaDataBase;
    /**
     * Item shown through search or a booking result. While it is non-null the search button closes
     * the sheet instead of opening search. LoadBitmap reads its id when it zooms to a custom
     * object after a floor change.
     */
    CheckUsersResponse checkUsersResponse;
    ChangingMap changingMap;
    GetReservedEWSRoomRequest getReservedRoomRequest;
    DrawerLayout drawerLayout;
    NavigationView navigationView;
    boolean errorOpenStatus;
    Handler drawerHandler = new Handler();
    /**
     * Closes the drawer. Menu items that open another screen post this with a 1000 ms delay.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (drawerLayout != null) {
                drawerLayout.closeDrawers();
            }
        }
    };
    RoomDictionaryResponse roomsData;
    /**
     * Pin of the highlighted user. A marker rebuild swaps in the new PinObject for the same user,
     * and dismissing a sheet resets its click flag and clears it.
     */
    PinObject searched_pin;
    /**
     * Last reservation data from the "chairsReserve" broadcast. It is passed to every sheet under
     * "reserve_work".
     */
    ReservedWorkPlaceResponse reserveResponse;
    /**
     * Marker-building thread from setMarkers. While it has not terminated, later setMarkers calls
     * return without building, so their data is dropped, not queued.
     */
    Thread onlineUserThread;
    private AppController appController;
    private LinearLayout linearLayoutBottomBar;
    private TextView textViewBottomBarNewMessagesCount;
    /**
     * Request code 1005. A RESULT_OK under this code makes onActivityResult call updateWorkPlace.
     */
    private int BOOK_SEAT_ACTIVITY = 1005;
    private RelativeLayout relativeLayoutShowUsers;
    private RelativeLayout relativeLayoutChangeFloor;
    private Button buttonChangeFloor;
    private ImageView imageViewShowMyLocation;
    private ImageView imageViewShowUsersImage;
    /**
     * Whether user markers are shown. The toggle button flips it, and both the marker builders and
     * the marker click handlers check it.
     */
    private boolean imageViewShowUsersImageFlag = true;
    /**
     * Floor id from the latest beacon update, 0 before any update. The show-my-location button
     * loads this floor.
     */
    private int mapIdFromBeacon;
    /**
     * Set only when a beacon update arrives while its floor is the one displayed, so 0 means that
     * has never happened. A custom-object zoom shows both user and object only when this equals
     * the displayed floor.
     */
    private int currentUserMapId;
    /**
     * Marker drawn with the blue ring. Marker rebuilds copy its icon onto the matching new marker,
     * and sheet dismissal puts the white ring back and clears it.
     */
    private UsersObj selectedUserObject;
    /**
     * Set by displayMap once a LoadBitmap task is started. updateMap resets it before setFloorMap
     * and reads it afterwards to decide whether the progress dialog must be hidden at once.
     */
    private boolean floorImageRequested;

    private MapView mapView;
    private MapHelper mapHelper;

    // Broadcast receiver for data updates sent with RESPONSE_ACTION
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The type extra picks which data changed. Each branch either runs a loader or updates
            // the view directly.
            final String type = intent.getStringExtra("data");

            // A user list change reloads users from the database. The true flag makes the task
            // redraw markers from floorResponse once the list is replaced.
            if (type.equalsIgnoreCase("user")) {
                new LoadingUserData(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if (type.equalsIgnoreCase("msg_count")) {
                // An empty stored messages string means no messages. Otherwise the JSON is parsed
                // and the badge is shown with the stored chat count. checkMessageCountPresence
                // below then runs the same test and sets the text to the message list size, so the
                // list size is what stays visible.
                if (!Preference.getUserMessages().equalsIgnoreCase("")) {
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    Gson gson = gsonBuilder.create();
                    UserMessagesResponse messagesResponse = gson.fromJson(Preference.getUserMessages(), UserMessagesResponse.class);
                    if (messagesResponse.getUserMessages().size() > 0) {
                        textViewBottomBarNewMessagesCount.setVisibility(View.VISIBLE);
                        textViewBottomBarNewMessagesCount.setText("" + Preference.getChatCount());
                    } else {
                        textViewBottomBarNewMessagesCount.setVisibility(View.GONE);

                    }
                } else {
                    textViewBottomBarNewMessagesCount.setVisibility(View.GONE);
                }
                checkMessageCountPresence();

            } else if (type.equalsIgnoreCase("floor_map")) {

                // The floor list was refreshed. A floor is chosen only when none has been chosen
                // yet, and it is the one with the lowest id, so the floor on screen is never
                // changed by this broadcast.
                final ArrayList<FloorResponseData> data = Utility.getFloorMapArrayFromJSON();
                if (data != null && data.size() > 0) {
                    int floorId = HomeActivity.getMin(data);
                    if (mapId.equalsIgnoreCase("")) {
                        mapId = String.valueOf(floorId);
                        // The progress bar is hidden again in LoadBitmap.onPostExecute once the
                        // image has loaded.
                        progressBar.setVisibility(View.VISIBLE);

                        setFloorMap(String.valueOf(floorId), false, false, null, false, "", false, 0f, 0f);
                    }
                }

            } else if (type.equalsIgnoreCase("rooms")) {
                // Rooms and custom objects are reloaded for the current mapId, and floor 1 is used
                // when mapId is empty.
                new RoomAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            } else if (type.equalsIgnoreCase("object_data")) {

                new CustomObjectAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            } else if (type.equalsIgnoreCase("markers")) {
                // The intent carries the online users as a Serializable. They are stored for later
                // floor changes before being drawn.
                floorResponse = (ProcessedUserResponse) intent.getSerializableExtra("online_users");
                setMarkers(floorResponse);
            } else if (type.equalsIgnoreCase("chairs")) {
                // The progress bar is hidden in LoadChairs.onPostExecute when the reload finishes.
                progressBar.setVisibility(View.VISIBLE);
                new LoadChairs().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if (type.equalsIgnoreCase("chairsReserve")) {
                // The reservation data is always stored, but chairs are reloaded only when the
                // chair list exists and the data is non-null. The error layout is hidden first.
                // Failures to start the task are logged.
                reserveResponse = (ReservedWorkPlaceResponse) intent.getSerializableExtra("workplace_reserved_data");
                if (chairs != null && reserveResponse != null) {
                    error_layout.setVisibility(View.GONE);
                    try {
                        new LoadChairs().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } catch (Exception e) {
                        Utility.saveCommonLog(e);
                    }
                }
            } else if (type.equalsIgnoreCase("error_wifi")) {

            }

        }
    };
    private FloorMapAdapter floorMapAdapter;
    private SnackbarFactory snackbarFactory;
    // Broadcast receiver for HID card issuing failures
    private BroadcastReceiver hidCardBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles the failure of issuing the mobile key card. The extra carries the exception,
            // and a snackbar with a retry action is shown only when AppController judges the error
            // worth retrying. The action calls updateEndpoint.
            String type = intent.getStringExtra("data");
            if (type.equalsIgnoreCase("card_issued_failure")) {

                MobileKeysException e = (MobileKeysException) intent.getSerializableExtra("card_issued_exception");
                if (appController != null && appController.shouldRetry(e)) {
                    snackbarFactory.createAndShow(e, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (appController != null) {
                                appController.updateEndpoint();
                            }
                        }
                    });
                }

            }
        }
    };

    /**
     * Last beacon position, as x and y on the map. It is {0, 0} until the first update and is used
     * for every zoom to the user's own position.
     */
    private float[] currentUserCoOrdinate = {0f, 0f};

    static {
        // Runs once when the class loads and turns on vector drawables from resources for
        // AppCompat across the whole process.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Returns the smallest floor map id of the list.
     */
    public static int getMin(ArrayList<FloorResponseData> arrayFloorResponse) {
        // Linear scan for the smallest id, starting from element 0, so the list must not be empty,
        // which every caller checks. With ids 5, 2, 9 the value goes 5, then 2, then stays 2.
        int minValue = arrayFloorResponse.get(0).getId();
        for (int loop = 1; loop < arrayFloorResponse.size(); loop++) {
            if (arrayFloorResponse.get(loop).getId() < minValue) {
                minValue = arrayFloorResponse.get(loop).getId();
            }
        }
        return minValue;
    }

    @Override
    public void onBeaconUpdate(float originX, float originY, int currentFloorId, long id) {
        currentUserCoOrdinate[0] = originX;
        currentUserCoOrdinate[1] = originY;
        mapIdFromBeacon = currentFloorId;

        // The show-my-location button appears with the first update, and onFailure hides it.
        imageViewShowMyLocation.setVisibility(View.VISIBLE);

        if (mapId.equalsIgnoreCase(String.valueOf(mapIdFromBeacon))) {
            currentUserMapId = mapIdFromBeacon;

            // The marker is drawn on a new thread each update. Tapping it parses the stored user
            // data and opens the pin sheet for the user's own id as CURRENT_USER.
            Thread beaconThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    BeaconObject beaconObject = new BeaconObject();
                    beaconObject.setId(String.valueOf(id));
                    beaconObject.setPoint(new PointF(originX, originY));
                    mapHelper.drawCurrentUser(beaconObject, new CurrentUserLayer.BeaconClick() {
                        @Override
                        public void onBeaconClick(BeaconObject clickedBeacon) {
                            GsonBuilder gsonBuilder = new GsonBuilder();
                            Gson gson = gsonBuilder.create();
                            CheckSMSResponse checkSMSResponse = gson.fromJson(Preference.getUserData(), CheckSMSResponse.class);
                            // on beacon click
                            onPinClick(null, checkSMSResponse.getId(), originX, originY, 0, 0, Components.CURRENT_USER);
                        }
                    });
                }
            });
            beaconThread.start();
        }
    }

    @Override
    public void onFailure() {
        imageViewShowMyLocation.setVisibility(View.GONE);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context through LocaleHelper before the activity uses it.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }


    private void displayMap(FloorResponseData floorResponseData, boolean whereIam, boolean zooming, PointF pointF, boolean userZoom, String userId, boolean meetingZooming, String mapIdSet, float width, float height) {
        // The image path's first character is dropped before it is appended to the base URL, so
        // "/maps/a.png" becomes base URL + "maps/a.png". An empty remainder starts no task,
        // floorImageRequested stays false and updateMap hides the dialog.
        String imageUrl = floorResponseData.getMapImageUrl();
        String substringImageUrl = imageUrl.substring(1, floorResponseData.getMapImageUrl().length());
        String encodedUrl = Preference.getAPPURL() + substringImageUrl;
        if (!substringImageUrl.equalsIgnoreCase("")) {
            try {
                // The floor name, id and all zoom flags travel in the task. mapIdSet becomes mapId
                // only after the image arrives. Failures to start are logged and leave the flag
                // false.
                new LoadBitmap(floorResponseData.getName(), floorResponseData.getId(), whereIam, zooming, pointF, userZoom, userId, meetingZooming, mapIdSet, width, height).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, encodedUrl);
                floorImageRequested = true;
            } catch (Exception e) {
                Utility.saveCommonLog(e);
            }
        }
    }

    @Override
    public void updateMap(String mapIdD, boolean whereIam, boolean zooming, PointF coOrdinate, boolean userZooming, String userId, boolean meetingZooming, float width, float height) {
        // Closes the change-floor panel first, so the floor list is gone while the new floor
        // loads.
        updatingOverLayLayout();
        // When a floor image task starts, the dialog stays up, and cannot be cancelled, until
        // LoadBitmap finishes, whether it succeeds or fails.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
            progressDialog.setCancelable(false);
        }
        // Cleared so that only this call's displayMap can set it. If no task starts, for an
        // unknown id, an empty image path or a failed start, the dialog shown above is dismissed
        // at once and does not wait for a LoadBitmap.
        floorImageRequested = false;
        setFloorMap(mapIdD, whereIam, zooming, coOrdinate, userZooming, userId, meetingZooming, 0f, 0f);
        if (!floorImageRequested) {
            hideProgressDialog();
        }
    }

    @Override
    public void onObjectsClick(CustomObjectDictionaryData clickedCustomObject) {

        CustomObjects customObjects = new CustomObjects();
        customObjects.setIcon(utils.bytesToBitmap(clickedCustomObject.getImageSelectedBytes(), 0.3f));
        customObjects.setId(String.valueOf(clickedCustomObject.getId()));
        customObjects.setPoint(new PointF(clickedCustomObject.getX(), clickedCustomObject.getY()));

        // The object's fields are wrapped as a CheckUsersResponse tagged "custom_objects", so
        // showUserBottomSheet handles it through its custom-object branch. The mail field carries
        // the HTML text and the post field the description.
        CheckUsersResponse usersResponse = new CheckUsersResponse();
        usersResponse.setTypeOfUserSearched("custom_objects");
        usersResponse.setMail(clickedCustomObject.getHtmlText());
        usersResponse.setName(clickedCustomObject.getName());
        usersResponse.setPost(clickedCustomObject.getDescription());
        usersResponse.setId(String.valueOf(clickedCustomObject.getId()));
        usersResponse.setVisible(true);

        showUserBottomSheet(usersResponse, false);
    }

    private void setFloorMap(String mapIdSet, boolean whereIam, boolean zooming, PointF coOrdinate, boolean userZooming, String userId, boolean meetingZooming, float width, float height) {
        // A given id is looked up in the stored floor list, and an unknown id does nothing. An
        // empty id uses the floor of the first stored online user, or floor "1" when there is no
        // stored online user. With no id and a first user on floor 6, floor 6 loads.
        if (!mapIdSet.equalsIgnoreCase("")) {
            final ArrayList<FloorResponseData> data = Utility.getFloorMapArrayFromJSON();

            if (data != null && data.size() > 0) {
                floorResponseData = Utility.getFloorMapFromArray(mapIdSet, data);
                if (floorResponseData != null) {
                    displayMap(floorResponseData, whereIam, zooming, coOrdinate, userZooming, userId, meetingZooming, mapIdSet, width, height);
                }
            }
        } else {

            GsonBuilder gsonBuilder = new GsonBuilder();
            Gson gson = gsonBuilder.create();
            ProcessedUserResponse processedUserResponse = gson.fromJson(Preference.getOnlineUsers(), ProcessedUserResponse.class);
            ArrayList<ProcessedUserResponseData> userResponseData = null;
            if (processedUserResponse != null) {
                userResponseData = processedUserResponse.getProcessedTrackingLabels();
            }
            if (userResponseData != null) {
                if (processedUserResponse.getProcessedTrackingLabels().size() > 0) {
                    final ArrayList<FloorResponseData> data = Utility.getFloorMapArrayFromJSON();
                    if (data.size() > 0) {
                        // mapIdSet is passed on unchanged here, still "", so after this image
                        // loads LoadBitmap stores "" in mapId and the loaders query floor 1.
                        floorResponseData = Utility.getFloorMapFromArray(String.valueOf(userResponseData.get(0).getFloorMapId()), data);
                        if (floorResponseData != null) {
                            displayMap(floorResponseData, whereIam, zooming, coOrdinate, userZooming, userId, meetingZooming, mapIdSet, width, height);
                        }
                    }
                } else {
                    final ArrayList<FloorResponseData> data = Utility.getFloorMapArrayFromJSON();
                    if (data.size() > 0) {
                        floorResponseData = Utility.getFloorMapFromArray("1", data);
                        if (floorResponseData != null) {
                            displayMap(floorResponseData, whereIam, zooming, coOrdinate, userZooming, userId, meetingZooming, mapIdSet, width, height);

                        }
                    }
                }
            } else {
                final ArrayList<FloorResponseData> data = Utility.getFloorMapArrayFromJSON();
                if (data != null && data.size() > 0) {
                    floorResponseData = Utility.getFloorMapFromArray("1", data);
                    if (floorResponseData != null) {
                        displayMap(floorResponseData, whereIam, zooming, coOrdinate, userZooming, userId, meetingZooming, mapIdSet, width, height);

                    }
                }
            }
        }
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Utility.changeLang is called with "ru" before setContentView, so the layout below is
        // inflated after it.
        Utility.changeLang("ru", this);

        /*----start the service------*/
        if (!AppController.getInstance().isMyServiceRunning(SearchBeaconServiceObtebex.class)) {
            Intent startServiceObtebex = new Intent(this, SearchBeaconServiceObtebex.class);
            startService(startServiceObtebex);
        }
        if (!AppController.getInstance().isMyServiceRunning(ApiTrackerService.class)) {
            Intent apiTrackerService = new Intent(this, ApiTrackerService.class);
            startService(apiTrackerService);
        }
        // The building list needs a signed-in user; the fetch at process start of a first run had none.
        startService(new Intent(this, BuildindApiService.class));

        // Turns on hardware acceleration for this window before the content view is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        setContentView(R.layout.activity_home);

        // The connectivity receiver is registered here. onStop unregisters it and clears the
        // field, and onStart registers it again.
        checkInternetConnection();

        yotaDataBase = YotaDataBase.getYotaDatabase(this);

        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();
        // Parsed once here. The marker builders compare user ids against this record to find the
        // user's own marker.
        personalData = gson.fromJson(Preference.getUserData(), CheckSMSResponse.class);
        //bluetooth enable
        enableBluetooth();
        // Both lists must exist before initView. initView starts LoadingUserData, whose
        // onPostExecute clears userData, and later chair code reads chairs.
        userData = new ArrayList<>();
        chairs = new ArrayList<>();
        viewBelowPinView = findViewById(R.id.view1);

        // Set before initView because the floor adapter built there receives it as its
        // floor-change callback.
        changingMap = this;
        initView();
        // Created after initView assigns mapView. The tasks initView starts deliver their results
        // on the main thread after onCreate returns, so mapHelper is set by then.
        mapHelper = new MapHelper(mapView, false);
        mapHelper.initCustomObjectLayer();
        mapHelper.initChairLayer();
        mapHelper.initRoomLayer();
        mapHelper.initUserLayer(this);
        // A successful map load marks the map ready. A failed load does nothing.
        mapHelper.mapCallBack(new MapViewListener() {
            @Override
            public void onMapLoadSuccess() {
                mapHelper.setMapReady(true);
            }

            @Override
            public void onMapLoadFail() {

            }
        });
        // Registers this activity to receive beacon updates and failures from the service.
        SearchBeaconServiceObtebex.onBeaconUpdateListener(this);

        // AppController may throw IllegalStateException here. The field then stays null, and every
        // later use checks for null.
        try {
            appController = AppController.getInstance();
        } catch (IllegalStateException e) {
            Utility.saveCommonLog(e);
        }

        View rootView = findViewById(R.id.parentLayout);
        snackbarFactory = new SnackbarFactory(rootView);

        // Only when a mobile key is stored: the key is deactivated if the signed-in user changed,
        // and otherwise the endpoint is updated.
        if (appController != null && !Preference.getMobileKey().equalsIgnoreCase("")) {
            if (Preference.isUserChanged()) {
                appController.deactivateHIDMobileKey();
            } else {
                appController.updateEndpoint();
            }
        }
    }

    public void enableBluetooth() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            if (!mBluetoothAdapter.isEnabled()) {
                mBluetoothAdapter.enable();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the unread badge each time the screen returns, since messages may have been
        // read elsewhere.
        checkMessageCountPresence();

    }

    /**
     * Sets the badge from the stored messages JSON. An empty string or an empty list hides it, and
     * three stored messages show "3".
     */
    public void checkMessageCountPresence() {

        if (!Preference.getUserMessages().equalsIgnoreCase("")) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            Gson gson = gsonBuilder.create();
            UserMessagesResponse messagesResponse = gson.fromJson(Preference.getUserMessages(), UserMessagesResponse.class);
            if (messagesResponse.getUserMessages().size() > 0) {
                textViewBottomBarNewMessagesCount.setVisibility(View.VISIBLE);
                textViewBottomBarNewMessagesCount.setText("" + messagesResponse.getUserMessages().size());
            } else {
                textViewBottomBarNewMessagesCount.setVisibility(View.GONE);
            }
        } else {
            textViewBottomBarNewMessagesCount.setVisibility(View.GONE);
        }
    }

    private void initView() {

        // Finds the map, the bottom bar and the change-floor controls, builds the floor list
        // adapter, picks the first floor, then starts the loaders. progressBar is looked up before
        // the floor selection that uses it.
        mapView = findViewById(R.id.mapView);
        imageViewShowMyLocation = findViewById(R.id.home_activity_show_my_location);
        imageViewShowMyLocation.setOnClickListener(this);

        linearLayoutBottomBar = findViewById(R.id.home_activity_bottom_bar);

        CardView cardViewBottomBarMenu = findViewById(R.id.bottom_bar_menu);
        cardViewBottomBarChat = findViewById(R.id.bottom_bar_chat);
        CardView cardViewBottomBarCalendar = findViewById(R.id.bottom_bar_calendar);
        CardView cardViewBottomBarSearch = findViewById(R.id.bottom_bar_search);
        cardViewBottomBarMenu.setOnClickListener(this);
        cardViewBottomBarChat.setOnClickListener(this);
        cardViewBottomBarCalendar.setOnClickListener(this);
        cardViewBottomBarSearch.setOnClickListener(this);

        textViewBottomBarNewMessagesCount = findViewById(R.id.bottom_bar_new_message_counter);

        relativeLayoutShowUsers = findViewById(R.id.home_activity_show_users_button);
        imageViewShowUsersImage = findViewById(R.id.home_activity_show_users_image);
        imageViewShowUsersImage.setOnClickListener(this);

        relativeLayoutChangeFloor = findViewById(R.id.home_activity_change_floor_layout);
        Button buttonCurrentLocation = findViewById(R.id.home_activity_change_floor_current_location);
        buttonChangeFloor = findViewById(R.id.home_activity_change_floor_button);
        RecyclerView floorMapRecyclerView = findViewById(R.id.home_activity_change_floor_recycler);
        floorMapRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The adapter keeps this list instance, so it is later refilled in place, never replaced.
        floorResponseDataSet = new ArrayList<>();
        floorMapAdapter = new FloorMapAdapter(floorResponseDataSet, this, changingMap);
        floorMapRecyclerView.setAdapter(floorMapAdapter);

        buttonChangeFloor.setOnClickListener(this);
        buttonCurrentLocation.setOnClickListener(this);
        relativeLayoutChangeFloor.setOnClickListener(this);

        benchRelative = findViewById(R.id.benchRelative);
        benchRelative.setOnClickListener(this);
        sharing = findViewById(R.id.shareRelative);
        master = findViewById(R.id.master);
        master.setOnClickListener(this);
        closing = findViewById(R.id.closing);
        textViewUserNameSet = findViewById(R.id.userNameSet);
        imageViewOffline = findViewById(R.id.home_activity_image_view_offline);
        relativeLayoutOfflineLayout = findViewById(R.id.home_activity_relative_layout_offline);
        view = findViewById(R.id.parentLayout);
        relativeLayoutTopBar = findViewById(R.id.home_activity_relative_layout_top_bar);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));

        progressBar = findViewById(R.id.progress);
        initDrawer();
        if (floorResponse != null) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            Gson gson = gsonBuilder.create();
            CheckSMSResponse checkSMSResponse = gson.fromJson(Preference.getUserData(), CheckSMSResponse.class);
            List<ProcessedUserResponseData> allUsers = floorResponse.getProcessedTrackingLabels();
            for (ProcessedUserResponseData user : allUsers) {
                if (user.getId().equalsIgnoreCase(checkSMSResponse.getId())) {
                    mapId = String.valueOf(user.getFloorMapId());
                    progressBar.setVisibility(View.VISIBLE);
                    setFloorMap(mapId, false, false, null, false, "", false, 0f, 0f);
                    break;
                }
            }
            setFloorName(mapId);
        } else {
            // The lowest floor id from the stored floor list is shown. With no stored floors,
            // mapId stays "" until the "floor_map" broadcast picks one.
            final ArrayList<FloorResponseData> data = Utility.getFloorMapArrayFromJSON();

            if (data != null && data.size() > 0) {
                int floorId = HomeActivity.getMin(data);
                mapId = String.valueOf(floorId);
                setFloorMap(String.valueOf(floorId), false, false, null, false, "", false, 0f, 0f);

            }
        }
        // Loads users without redrawing markers, since no online-user data has arrived yet.
        new LoadingUserData(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        error_layout = findViewById(R.id.error_layout);
        close_error = findViewById(R.id.close_pop_up);
        TextView textViewErrorMessage = findViewById(R.id.error_msg);
        close_error.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                error_layout.setVisibility(View.GONE);
            }
        });


        // These first loads use the mapId chosen above. LoadBitmap starts all three again once the
        // floor image is shown.
        new LoadChairs().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        new CustomObjectAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        new RoomAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // While the offline overlay is visible, tapping it dismisses the zoom-user sheet if that
        // sheet is showing.
        relativeLayoutOfflineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (relativeLayoutOfflineLayout.getVisibility() == View.VISIBLE)
                    if (bottomSheetOnHome1 != null && bottomSheetOnHome1.isAdded())
                        bottomSheetOnHome1.dismiss();
            }
        });

    }

    /**
     * Shows the name of the given floor on the change floor button.
     */
    private void setFloorName(String mapIdSet) {
        // Names longer than 20 characters are cut to 18 plus "..", so a 25-character name shows as
        // 20 characters. LoadBitmap uses a different limit when it sets the same button.
        final ArrayList<FloorResponseData> data = Utility.getFloorMapArrayFromJSON();

        if (data != null && data.size() > 0) {
            floorResponseData = Utility.getFloorMapFromArray(mapIdSet, data);
            if (floorResponseData != null) {

                buttonChangeFloor.setVisibility(View.VISIBLE);
                String floorName = floorResponseData.getName();
                if (floorResponseData.getName().length() > 20) {
                    floorName = floorResponseData.getName().substring(0, 18) + "..";
                }

                buttonChangeFloor.setText(floorName);
            }
        }
    }

    private void initDrawer() {
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        // Posted so it runs after onCreate finishes. It sets the drawer width to the full screen
        // width in pixels.
        navigationView.post(new Runnable() {
            @Override
            public void run() {
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                DrawerLayout.LayoutParams layoutParams = (DrawerLayout.LayoutParams) navigationView.getLayoutParams();
                layoutParams.width = metrics.widthPixels;
                navigationView.setLayoutParams(layoutParams);
            }
        });
        // Swipe gestures cannot open the drawer. The menu card opens it with openDrawer.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        findViewById(R.id.menu_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Exit clears the app-started flag, stops scanning, and stops the first beacon
                // service found running. It then ends the task and kills the process with
                // System.exit(0), so no lifecycle callbacks run after this.
                Preference.setAppStarted(false);
                if (appController != null)
                    appController.stopHIDScanning();
                if (AppController.getInstance().isMyServiceRunning(SearchBeaconService.class)) {
                    Intent startServiceObtebex = new Intent(AppController.getInstance(), SearchBeaconService.class);
                    stopService(startServiceObtebex);
                } else if (AppController.getInstance().isMyServiceRunning(SearchBeaconServiceObtebex.class)) {
                    Intent startServiceObtebex = new Intent(AppController.getInstance(), SearchBeaconServiceObtebex.class);
                    stopService(startServiceObtebex);
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    finishAndRemoveTask();
                } else {
                    finish();
                }
                System.exit(0);
            }
        });

        ImageView imageViewClosingDrawer = findViewById(R.id.menu_closing_drawer);
        RobotoRegularTextView robotoRegularTextViewVirtualCard = findViewById(R.id.menu_virtual_card);
        RobotoRegularTextView robotoRegularTextViewSetting = findViewById(R.id.menu_settings);
        RobotoRegularTextView robotoRegularTextViewAboutApplication = findViewById(R.id.menu_about_application);
        RobotoRegularTextView robotoRegularTextViewSupportedQuestion = findViewById(R.id.menu_support_question);

        imageViewClosingDrawer.setOnClickListener(this);
        robotoRegularTextViewVirtualCard.setOnClickListener(this);
        robotoRegularTextViewSetting.setOnClickListener(this);
        robotoRegularTextViewAboutApplication.setOnClickListener(this);
        robotoRegularTextViewSupportedQuestion.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The local receivers come back on each start. The connectivity receiver is registered
        // again only when onStop has cleared it, because checkInternetConnection skips
        // registration while the field is set.
        registerBroadcasts();
        checkInternetConnection();
    }

    @Override
    protected void onStop() {
        unregisterBroadcasts();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the window goes away, so no dialog outlives the activity.
        hideProgressDialog();
        super.onDestroy();
    }

    /**
     * Orders floors by lower-cased name in the default locale, so "a1" comes before "B2".
     */
    private static Comparator<FloorResponseData> byName() {
        return new Comparator<FloorResponseData>() {
            @Override
            public int compare(FloorResponseData one, FloorResponseData other) {
                return one.getName().toLowerCase().compareTo(other.getName().toLowerCase());
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.benchRelative:
                startActivity(new Intent(this, CalendarActivity.class));
                break;
            // Builds Monday 00:00:00.000 to Sunday 23:59:59.000 of this week from getCurrentWeek.
            // If it returns "A +0300,B +0300", startTime is "A 00:00:00.000 +0300", passDate is
            // the same and endTime is "B 23:59:59.000 +0300". The split with a limit of 2
            // separates the date from the zone.
            case R.id.bottom_bar_calendar: {
                GsonBuilder gsonBuilder = new GsonBuilder();
                Gson gson = gsonBuilder.create();
                CheckSMSResponse checkSMSResponse = gson.fromJson(Preference.getUserData(), CheckSMSResponse.class);

                Calendar c = Calendar.getInstance(new Locale("ru"));

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z");
                SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
                TimeZone tz = TimeZone.getTimeZone("Europe/Moscow");
                sdf.setTimeZone(tz);
                sdfDate.setTimeZone(tz);

                // monday and sunday of the current week
                String mondayDate = getCurrentWeek(c).split(",")[0];
                String sundayDate = getCurrentWeek(c).split(",")[1];

                String startTime = mondayDate.split(" ", 2)[0] + " " + "00:00:00.000" + " " + mondayDate.split(" ", 2)[1];
                String passDate = mondayDate.split(" ", 2)[0] + " " + "00:00:00.000" + " " + mondayDate.split(" ", 2)[1];
                String endTime = sundayDate.split(" ", 2)[0] + " 23:59:59.000" + " " + sundayDate.split(" ", 2)[1];

                try {
                    makeReservedInformation(startTime, endTime, passDate, checkSMSResponse.getId());
                } catch (Exception e) {
                    Utility.saveCommonLog(e);
                }
                break;
            }
            case R.id.bottom_bar_chat: {
                Intent intent = new Intent(this, ChatMessages.class);
                // Chat and search share request code 2. onActivityResult reacts to it only when
                // the result carries a "user_detail" extra.
                startActivityForResult(intent, 2);
                break;
            }
            case R.id.bottom_bar_menu:
                drawerLayout.openDrawer(Gravity.START);
                break;
            case R.id.bottom_bar_search:
                // While a searched item is shown, the search button closes it. It dismisses the
                // sheet, clears the item and restores the top bar. Otherwise it opens the search
                // list.
                if (checkUsersResponse != null) {
                    imageViewShowUsersImage.setVisibility(View.VISIBLE);
                    relativeLayoutShowUsers.setVisibility(View.VISIBLE);
                    if (bottomSheetFilters.isAdded())
                        bottomSheetFilters.dismiss();
                    checkUsersResponse = null;
                    relativeLayoutTopBar.setBackgroundResource(0);
                    textViewUserNameSet.setVisibility(View.GONE);
                    closing.setVisibility(View.GONE);
                    imageViewOffline.setVisibility(View.GONE);
                    relativeLayoutOfflineLayout.setVisibility(View.GONE);
                    cardViewBottomBarChat.setVisibility(View.VISIBLE);
                } else {
                    Intent intent = new Intent(this, SearchUserListActivity.class);
                    startActivityForResult(intent, 2);
                }
                break;
            case R.id.home_activity_change_floor_button:
                // Opens the floor list over the map and hides the other controls. The list is
                // filled only when a floor is already shown, so with an empty mapId the panel
                // stays empty.
                relativeLayoutChangeFloor.setVisibility(View.VISIBLE);
                buttonChangeFloor.setVisibility(View.GONE);
                linearLayoutBottomBar.setVisibility(View.GONE);
                imageViewShowUsersImage.setVisibility(View.GONE);
                relativeLayoutShowUsers.setVisibility(View.GONE);
                floorResponseDataSet.clear();
                if (!mapId.equalsIgnoreCase("")) {
                    imageViewShowMyLocation.setVisibility(View.GONE);
                    final ArrayList<FloorResponseData> data = Utility.getFloorMapArrayFromJSON();
                    floorResponseDataSet.clear();
                    floorResponseDataSet.addAll(data);
                    Collections.sort(floorResponseDataSet, byName());
                    floorMapAdapter.notifyDataSetChanged();
                }
                break;
            // Both close the panel without changing floor.
            case R.id.home_activity_change_floor_current_location:
                updatingOverLayLayout();
                break;
            case R.id.home_activity_change_floor_layout:
                updatingOverLayLayout();
                break;
            case R.id.home_activity_show_my_location:
                // Loads the beacon's floor with whereIam set, so LoadBitmap zooms to the stored
                // beacon position after the image loads. The button is visible only after a beacon
                // update has set the floor.
                updateMap(String.valueOf(mapIdFromBeacon), true, false, null, false, "", false, 0f, 0f);
                break;
            case R.id.home_activity_show_users_image:
                // Toggles user markers and the icon. Marker rebuilds and marker taps read the same
                // flag.
                if (imageViewShowUsersImageFlag) {
                    imageViewShowUsersImage.setImageResource(R.drawable.ic_user_crossed_gray);
                    mapHelper.isUserVisible(false);
                    imageViewShowUsersImageFlag = false;
                } else {
                    imageViewShowUsersImage.setImageResource(R.drawable.ic_user_blue);
                    mapHelper.isUserVisible(true);
                    imageViewShowUsersImageFlag = true;
                }
                break;
            case R.id.master: {
                GsonBuilder builder = new GsonBuilder();
                Gson gson = builder.create();
                CheckSMSResponse checkSMSResponse = gson.fromJson(Preference.getUserData(), CheckSMSResponse.class);
                // Users with category "1" may send the request over any connection, and all others
                // need Wi-Fi.
                if (checkSMSResponse.getCategory().equalsIgnoreCase("1")) {
                    if (Utility.isInternetConnected(this)) {
                        makeMasterUserRequest();
                    } else {
                        Utility.showToast(this, getString(R.string.no_internet));
                    }
                } else {
                    if (Utility.isInternetConnectedWifi(this)) {
                        makeMasterUserRequest();
                    } else {
                        Utility.showToast(this, getString(R.string.no_internet));
                    }
                }
                break;
            }
            case R.id.menu_about_application: {
                Intent intentAboutApplication = new Intent(this, AboutApplicationActivity.class);
                startActivity(intentAboutApplication);
                // The drawer closes 1000 ms after the new screen is started.
                drawerHandler.postDelayed(runnable, 1000);
                break;
            }
            case R.id.menu_closing_drawer:
                drawerLayout.closeDrawers();
                break;
            case R.id.menu_settings: {
                Intent intentSettings = new Intent(this, SettingsActivity.class);
                startActivity(intentSettings);
                drawerHandler.postDelayed(runnable, 1000);
                break;
            }
            case R.id.menu_support_question: {
                Intent intentSupportedQuestion = new Intent(this, SupportQuestionActivity.class);
                startActivity(intentSupportedQuestion);
                drawerHandler.postDelayed(runnable, 1000);
                break;
            }
            case R.id.menu_virtual_card: {
                Intent intentEsuite = new Intent(this, HidVirtualCardActivity.class);
                startActivity(intentEsuite);
                drawerHandler.postDelayed(runnable, 1000);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Undoes the hiding done by the change-floor button.
     */
    private void updatingOverLayLayout() {
        relativeLayoutChangeFloor.setVisibility(View.GONE);
        buttonChangeFloor.setVisibility(View.VISIBLE);
        linearLayoutBottomBar.setVisibility(View.VISIBLE);
        imageViewShowUsersImage.setVisibility(View.VISIBLE);
        relativeLayoutShowUsers.setVisibility(View.VISIBLE);
    }

    /**
     * Draws the online users of the current floor as markers.
     */
    public void setMarkers(ProcessedUserResponse processedUserResponse) {
        // Builds marker bitmaps on one background thread, because avatar downloads block. Only
        // users on the displayed floor are included.
        Log.d(TAG, "setMarker called " + new DateTime());

        final ArrayList<ProcessedUserResponseData> onlineUsers = processedUserResponse.getProcessedTrackingLabels();
        if (onlineUsers != null) {
            if (onlineUsers.size() > 0) {
                try {
                    AppController.getInstance().isInTask();
                    final String[] tName = {""};
                    // A build still running wins, and this call returns early without showing or
                    // hiding the progress bar.
                    if (onlineUserThread != null) {
                        String state = String.valueOf(onlineUserThread.getState());
                        if (onlineUserThread.getState() != Thread.State.TERMINATED) {
                            return;
                        }
                    }
                    progressBar.setVisibility(View.VISIBLE);

                    onlineUserThread = new Thread(new Runnable() {
                        @Override
                        public void run() {

                            Log.d(TAG, "thread called " + new DateTime() + " " + tName[0]);
                            final ArrayList<UsersObj> userObjArray = new ArrayList<UsersObj>();
                            final Map<String, PinObject> pinObjStorage = new HashMap<String, PinObject>();
                            Log.d(TAG, "loop begins " + new DateTime());
                            for (int k = 0; k < onlineUsers.size(); k++) {
                                Log.d(TAG, "loop no :" + k + " " + new DateTime());
                                CheckUsersResponse activeUser = null;
                                // Only users on the displayed floor are looked up, or on floor "1"
                                // when mapId is empty. With mapId "3", a user on floor 3 is
                                // fetched from the database and a user on floor 4 is skipped.
                                // Users marked invisible are skipped too.
                                if (mapId.equalsIgnoreCase("")) {
                                    if (String.valueOf(onlineUsers.get(k).getFloorMapId()).equalsIgnoreCase("1")) {
                                        activeUser = YotaDataBase.getYotaDatabase(HomeActivity.this).checkUserResponseDao().getUser(onlineUsers.get(k).getId());
                                    }
                                } else {
                                    if (String.valueOf(onlineUsers.get(k).getFloorMapId()).equalsIgnoreCase(mapId)) {
                                        activeUser = YotaDataBase.getYotaDatabase(HomeActivity.this).checkUserResponseDao().getUser(onlineUsers.get(k).getId());
                                    }
                                }
                                if (activeUser != null) {
                                    if (activeUser.isVisible()) {
                                        PinObject pinObject = new PinObject();

                                        pinObject.setTitle(activeUser.getName());
                                        pinObject.setPin_user_id(activeUser.getId());
                                        pinObject.setMarkerName(activeUser.getMarkerName());
                                        pinObject.setIcon_base_64(activeUser.getAvatarImageUrl());

                                        // The user's own pin gets the white background id.
                                        if (activeUser.getId().equalsIgnoreCase(personalData.getId())) {
                                            pinObject.setPinId(R.drawable.white_cir);
                                        }

                                        // The highlighted pin is captured once. The swap to the
                                        // new pin runs on the main thread and only if searched_pin
                                        // is still that same object, so a selection made or
                                        // cleared meanwhile is not overwritten.
                                        final PinObject shownPin = searched_pin;
                                        if (shownPin != null && activeUser.getId().equalsIgnoreCase("" + shownPin.getPin_user_id())) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (searched_pin == shownPin) {
                                                        searched_pin = pinObject;
                                                    }
                                                }
                                            });
                                            pinObject.setIs_pin_click(true);
                                            pinObject.setPinId(R.drawable.blue_cir);
                                        }
                                        if (onlineUsers.get(k) != null) {

                                            final PointF coordinate = new PointF(onlineUsers.get(k).getX(), onlineUsers.get(k).getY());
                                            pinObject.setPinCord(coordinate);
                                            final UsersObj usersObj = new UsersObj();
                                            usersObj.setPoint(coordinate);
                                            usersObj.setId(activeUser.getId());
                                            try {
                                                // The avatar URL drops the first character of the
                                                // stored path and appends the rest to the base URL.
                                                // If building it throws, for example on a null path,
                                                // the bare base URL is used.
                                                usersObj.setUri(Preference.getAPPURL() + pinObject.getIcon_base_64().substring(1, pinObject.getIcon_base_64().length()));

                                            } catch (Exception e) {
                                                usersObj.setUri(Preference.getAPPURL());
                                                Utility.saveCommonLog(e);
                                            }
                                            // White circle background of the user marker
                                            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.white_cir);
                                            //resize the bitmap to desired size
                                            Bitmap scaledBitmapWhite = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
                                            // The user's own entry gets no UsersObj and so no
                                            // marker in the user layer. Its pin is still stored
                                            // below.
                                            if (!usersObj.getId().equalsIgnoreCase(personalData.getId())) {
                                                Bitmap bitmap1 = null;
                                                try {
                                                    usersObj.setSelf(false);
                                                    GsonBuilder gsonBuilder = new GsonBuilder();
                                                    Gson gson = gsonBuilder.create();
                                                    CheckSMSResponse checkSMSResponse = gson.fromJson(Preference.getUserData(), CheckSMSResponse.class);
                                                    // The avatar is taken from the local image store
                                                    // first. Only on a miss is it downloaded through
                                                    // Glide with a Basic header that uses the uid as
                                                    // both name and password, and then saved. The Glide
                                                    // get() blocks, which this worker thread allows.
                                                    LazyHeaders headers = new LazyHeaders.Builder()
                                                            .addHeader("Authorization", new BasicAuthorization(checkSMSResponse.getUid(), checkSMSResponse.getUid())).build();
                                                    bitmap1 = Utility.getImageByUrl(usersObj.getUri());
                                                    if (bitmap1 == null) {
                                                        bitmap1 = Glide.with(HomeActivity.this).load(new GlideUrl(usersObj.getUri(), headers)).asBitmap()
                                                                .diskCacheStrategy(DISK_CACHE_STRATEGY)
                                                                .into(-1, -1).get();
                                                        Utility.saveUserImage(bitmap1, usersObj.getUri());
                                                    }

                                                } catch (Exception e) {
                                                    Utility.saveCommonLog(e);
                                                }

                                                // A failed download falls back to the empty-avatar
                                                // vector. Both marker layers merge the image onto
                                                // the white ring, and the raw image is kept for
                                                // later recolouring.
                                                if (bitmap1 == null) {
                                                    bitmap1 = getBitmapFromVectorDrawable(R.drawable.ic_empty_avatar);
                                                }
                                                Bitmap merge = mergeBitmaps(scaledBitmapWhite, bitmap1);
                                                usersObj.setMarkerName(pinObject.getMarkerName());

                                                usersObj.setIcon(merge);
                                                usersObj.setRawIcon(bitmap1);
                                                userObjArray.add(usersObj);
                                            }
                                        }
                                        // Pins are keyed by user id so a marker tap can find the
                                        // pin for its user.
                                        pinObjStorage.put(String.valueOf(pinObject.getPin_user_id()), pinObject);
                                        Log.d(TAG, "loop no :" + k + " data added to map" + new DateTime());
                                    }

                                }
                            }
                            final ArrayList<Object> objects = new ArrayList<>();
                            // A user still selected from an earlier build keeps the blue-ring icon
                            // instead of the fresh white one.
                            for (UsersObj currentObj : userObjArray) {
                                if (selectedUserObject != null && currentObj.getId().equalsIgnoreCase(selectedUserObject.getId())) {
                                    currentObj.setIcon(selectedUserObject.getIcon());
                                }
                            }
                            objects.addAll(userObjArray);
                            if (imageViewShowUsersImageFlag) {
                                mapHelper.isUserVisible(true);
                                // Markers are drawn from this thread. A tap first opens the sheet,
                                // then redraws the tapped marker on the blue ring and makes it the
                                // selection.
                                mapHelper.drawUsers(objects, new MapUserLayer.MarkIsClickListener() {
                                    @Override
                                    public void markIsClick(UsersObj usersObj) {
                                        Log.d("Server_test 1", usersObj.getUri());
                                        if (imageViewShowUsersImageFlag) {
                                            onPinClick(pinObjStorage.get(usersObj.getId()), "", usersObj.getPoint().x, usersObj.getPoint().y, usersObj.getIcon().getWidth(), usersObj.getIcon().getHeight(), Components.USER);
                                            Bitmap bitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.blue_cir);
                                            Bitmap scaledBitmapBlue = Bitmap.createScaledBitmap(bitmap2, bitmap2.getWidth(), bitmap2.getHeight(), true);
                                            Bitmap merge = mergeBitmaps(scaledBitmapBlue, usersObj.getRawIcon());
                                            usersObj.setIcon(merge);
                                            selectedUserObject = usersObj;
                                            mapHelper.updateUsers(usersObj);
                                        }
                                    }
                                });
                            } else {
                                mapHelper.isUserVisible(false);
                            }
                            // Hides the progress bar from the main thread once the markers are
                            // drawn.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.GONE);
                                }
                            });


                        }
                    });
                    // tName is read only by the log line inside the thread.
                    onlineUserThread.setPriority(Thread.MAX_PRIORITY);
                    tName[0] = onlineUserThread.getName();
                    onlineUserThread.start();
                } catch (Exception e) {
                    Utility.saveCommonLog(e);
                }

            }
        }
        progressBar.setVisibility(View.GONE);
    }

    /**
     * @param data Custom map objects
     */
    public void setCustomObjects(ArrayList<CustomObjectDictionaryData> data) {
        // An empty list draws nothing. The currently selected object is passed to the parser with
        // the list.
        if (data.size() > 0) {
            final ArrayList<Object> holder = new ArrayList<>();
            holder.addAll(MapComponentParser.parseCustomObjectDictionaryDataArray(data, currentCustomObject));
            mapHelper.drawCustomObjects(holder, new MapObjectLayers.MarkIsClickListener() {
                @Override
                public void markIsClick(CustomObjects customObjects) {
                    // The tapped object is stored before its database record is fetched by id and
                    // shown through onObjectsClick.
                    currentCustomObject = customObjects;
                    CustomObjectDictionaryData clickedCustomObject = YotaDataBase.getYotaDatabase(HomeActivity.this).customObjectDictionaryDao().getCustomObject(Integer.parseInt(customObjects.getId()));
                    onObjectsClick(clickedCustomObject);
                }
            });
        }
    }

    /**
     * Last tapped or zoomed custom object. It is cleared when the object's sheet is dismissed.
     */
    private CustomObjects currentCustomObject;

    @Override
    protected void onPause() {
        super.onPause();
    }

    /* Shows the bottom sheet of the clicked user pin and zooms the map
     * to the pin once the transparent height of the sheet is known. */
    public void onPinClick(final Object userDetail, String id, float x, float y, float width, float height, Components component) {
        CheckUsersResponse data = null;
        if (userData == null) {
            return;
        }
        if (userDetail != null) {
            searched_pin = (PinObject) userDetail;
            data = Utility.getUserFromList(searched_pin.getPin_user_id(), userData);
        } else {
            data = Utility.getUserFromList(id, userData);
        }

        data.setTypeOfUserSearched("avtar_users");
        Bundle bundle = new Bundle();
        bundle.putSerializable("user_detail", data);
        bundle.putSerializable("reserve_work", reserveResponse);
        bundle.putString("map_id", mapId);
        bundle.putString("type", "online_user");

        // A tap while the shared sheet is showing dismisses it instead of opening a second one.
        if (bottomSheetFilters != null) {
            if (!bottomSheetFilters.isAdded()) {
                bottomSheetFilters.setArguments(bundle);
                final float finalX = x;
                final float finalY = y;
                // The zoom waits until the sheet reports its measured height. It adds
                // transparentHeight and extraHeight, so the pin stays visible above the sheet.
                bottomSheetFilters.onTransparentHeightMeasured(new BottomSheetOnHome.TransparentHeightMeasured() {
                    public void getTransparentHeight(int transparentHeight, String type, int extraHeight) {
                        if (type != null) {
                            if (type.equalsIgnoreCase("online_user")) {

                                mapHelper.zoomComponents(finalX, finalY, width, height, component, transparentHeight + extraHeight);
                            }
                        }

                    }
                });
                bottomSheetFilters.setDialogDismiss(new BottomUserDialogDismiss() {
                    @Override
                    public void onDialogDismiss() {

                        // Dismissal puts the white ring back on the selected marker and clears the
                        // selection. When no pin was searched, as after a tap on the user's own
                        // position, the map helper releases its selected icon instead.
                        if (searched_pin != null) {
                            searched_pin.setIs_pin_click(false);
                            searched_pin = null;
                            Bitmap bitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.white_cir);
                            Bitmap scaledBitmapBlue = Bitmap.createScaledBitmap(bitmap2, bitmap2.getWidth(), bitmap2.getHeight(), true);
                            try {
                                Bitmap merge = mergeBitmaps(scaledBitmapBlue, selectedUserObject.getRawIcon());
                                selectedUserObject.setIcon(merge);
                            } catch (Exception e) {
                                Utility.saveCommonLog(e);
                            }

                            mapHelper.updateUsers(selectedUserObject);
                            selectedUserObject = null;
                        } else {
                            mapHelper.releaseSelectedIcon();
                        }

                    }
                });
                bottomSheetFilters.show(getSupportFragmentManager(), bottomSheetFilters.getTag());
            } else {
                bottomSheetFilters.dismiss();
            }
        }
    }

    /**
     * Register all the broadcast receiver.
     * 1. broadcastReceiver
     * 2. hidCardBroadcastReceiver
     */
    public void registerBroadcasts() {
        // Both receivers listen only to local broadcasts inside the app.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter(RESPONSE_ACTION));
        LocalBroadcastManager.getInstance(this).registerReceiver(hidCardBroadcastReceiver,
                new IntentFilter("card_issued_response"));
    }

    /**
     * Unregister all the broadcast receiver.
     */
    public void unregisterBroadcasts() {
        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        }
        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(hidCardBroadcastReceiver);
        }
        // The connectivity receiver is a system receiver. Its field is nulled after unregistering
        // so that the next onStart registers a fresh one. Errors from unregisterReceiver are
        // logged.
        if (internetBroadcastReceiver != null) {
            try {
                unregisterReceiver(internetBroadcastReceiver);
                internetBroadcastReceiver = null;
            } catch (Exception e) {
                Utility.saveCommonLog(e);
            }

        }
    }

    /**
     * A new Retrofit client is built on every call, using the stored base URL. The request carries
     * the token, the week range, the current Wi-Fi SSID and the user id. The dialog shown here is
     * hidden in both callbacks.
     */
    private void makeReservedInformation(final String startTime, final String endTime, final String passStartTime, String id) {
        showProgressDialog();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Preference.getAPPURL())
                .addConverterFactory(GsonConverterFactory.create())
                .client(CommunicationApi.getDefaultOkHttpClient())
                .build();
        getReservedRoomRequest = new GetReservedEWSRoomRequest();
        getReservedRoomRequest.setTokenUUID(Preference.getTokenUUID());
        getReservedRoomRequest.setRequestAppointmentDateFrom(startTime);
        getReservedRoomRequest.setRequestAppointmentDateTo(endTime);
        getReservedRoomRequest.setWifiSSID(Utility.getCurrentWifiSSID(this));
        getReservedRoomRequest.setRequestAppointmentUserId(id);

        SmartOfficeService service = retrofit.create(SmartOfficeService.class);


        String authorization = "";
        // The header is Basic authentication with the uid as both user name and password when user
        // data is stored.
        if (!Preference.getUserData().equalsIgnoreCase("")) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            Gson gson = gsonBuilder.create();
            CheckSMSResponse checkSMSResponse = gson.fromJson(Preference.getUserData(), CheckSMSResponse.class);
            UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(checkSMSResponse.getUid(), checkSMSResponse.getUid());
            authorization = BasicScheme.authenticate(credentials, "UTF-8", false).getValue();
        } else {
            authorization = "Basic <BASIC_AUTH_TOKEN>";
        }
        // Each outcome is recorded against this endpoint name in RestApiStatistics as success or
        // failure.
        final RestApiHitResult restApiHitObject = Utility.getRestApiHitResultObject("rest/getEwsUserAppointments");
        Call<ReservedEWSRooms> reservedRoomCall = service.getReservedRoomUserDictionary(authorization, getReservedRoomRequest);
        reservedRoomCall.enqueue(new Callback<ReservedEWSRooms>() {
            @Override
            public void onResponse(Call<ReservedEWSRooms> call, Response<ReservedEWSRooms> response) {
                hideProgressDialog();
                if (response.body() != null) {
                    RestApiStatistics.getInstance().addApi(restApiHitObject, true);
                    // Only a body with RESULT_SUCCESS "ok" and a non-null appointment list opens
                    // the meeting screen. Other bodies only dismiss the dialog.
                    if (response.body().getRESULT_SUCCESS() != null) {
                        if (response.body().getRESULT_SUCCESS().equalsIgnoreCase("ok")) {
                            GsonBuilder gsonBuilder = new GsonBuilder();
                            Gson gson = gsonBuilder.create();
                            CheckSMSResponse checkSMSResponse = gson.fromJson(Preference.getUserData(), CheckSMSResponse.class);
                            if (response.body().getAppointmentsByUserList() != null) {
                                // The calendar's selected date is reset to now before the meeting
                                // screen opens.
                                CalendarUtils.selectedDateTime = new DateTime();


                                Intent intent = new Intent(HomeActivity.this, NewMeetingInfo.class);
                                intent.putExtra("date_time", passStartTime);
                                // An empty appointment list is sent as a new empty list.
                                if (response.body().getAppointmentsByUserList().size() > 0)
                                    intent.putExtra("room_ava", response.body().getAppointmentsByUserList());
                                else
                                    intent.putExtra("room_ava", new ArrayList<>());
                                intent.putExtra("request_data", getReservedRoomRequest);
                                intent.putExtra("user_data", checkSMSResponse);
                                intent.putExtra("type", NavigationType.DEFAULT);
                                intent.putExtra("floorId", mapId);
                                startActivity(intent);


                            }
                        }
                    }
                } else {

                    try {
                        // The error body is parsed as JSON. A server-exception code shows
                        // RESULT_FAILURE as a toast, and any other code goes to
                        // Utility.actionOnError. Parse errors are logged.
                        JSONObject jsonObject = new JSONObject(Objects.requireNonNull(response.errorBody()).string());
                        RestApiStatistics.getInstance().addApi(restApiHitObject, false);
                        if (jsonObject.getInt("ERROR_CODE") == Constants.REST_RESPONSE_ERROR_CODE_SERVER_EXCEPTION) {
                            Utility.showToast(AppController.getInstance(), jsonObject.getString("RESULT_FAILURE"));
                        } else {
                            Utility.actionOnError(HomeActivity.this, jsonObject.getString("ERROR_CODE"), jsonObject.getString("RESULT_FAILURE"));
                        }
                    } catch (Exception e) {
                        Utility.saveCommonLog(e);
                    }
                }
            }

            @Override
            public void onFailure(Call<ReservedEWSRooms> call, Throwable t) {
                RestApiStatistics.getInstance().addApi(restApiHitObject, false);
                hideProgressDialog();
                // Any transport failure opens the common error screen in its no-internet mode.
                Intent intent = new Intent(HomeActivity.this, CommonErrorActivity.class);
                intent.putExtra("type", Constants.ERROR_NO_INTERNET);
                startActivity(intent);
            }
        });
    }

    /**
     * Opens the shared sheet for a chair, passing the record, the reservation data and the chair's
     * icon. When the sheet reports its height, the chair is zoomed above it, and dismissal removes
     * the shaded layer. A tap while the sheet is open only dismisses it.
     */
    public void onChairClick(final WorkPlaceResponseData data, final ChairObj chairObj) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("workplace", data);
        bundle.putSerializable("reserve_work", reserveResponse);
        bundle.putParcelable("bitmap", chairObj.getIcon());
        bundle.putString("type", "chair");

        if (bottomSheetFilters != null) {
            if (!bottomSheetFilters.isAdded()) {
                bottomSheetFilters.setArguments(bundle);
                bottomSheetFilters.onTransparentHeightMeasured(new BottomSheetOnHome.TransparentHeightMeasured() {
                    public void getTransparentHeight(int height, String type, int id) {
                        if (type != null) {
                            if (type.equalsIgnoreCase("chair")) {
                                // The callback's third argument is added to the height, matching
                                // the extra height used in the other sheet callbacks.
                                mapHelper.zoomComponents(chairObj, height + id, Components.CHAIR);
                            }
                        }

                    }
                });

                bottomSheetFilters.setDialogDismiss(new BottomUserDialogDismiss() {
                    @Override
                    public void onDialogDismiss() {
                        mapHelper.removeShadedLayer();

                    }
                });
                bottomSheetFilters.show(getSupportFragmentManager(), bottomSheetFilters.getTag());
            } else {
                bottomSheetFilters.dismiss();
            }
        }

    }

    @Override
    public void onRoomClick(final RoomDictionaryData clickRoom) {

        bottomSettings.onTransparentHeightMeasured(new BottomSettings.TransparentHeightMeasured() {
            // callback to get transparent height
            @Override
            public void getTransparentHeight(int height) {
                mapHelper.zoomComponents(clickRoom.getX(), clickRoom.getY(), clickRoom.getWidth(), clickRoom.getHeight(), Components.MEETING_ROOM, height);
            }
        });
        if (!bottomSettings.isAdded()) {
            if (clickRoom != null) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("room_detail", clickRoom);
                bottomSettings.setArguments(bundle);
                bottomSettings.show(getSupportFragmentManager(), bottomSettings.getTag());
            }
        } else {
            bottomSettings.dismiss();
            if (clickRoom != null) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("room_detail", clickRoom);
                bottomSettings.setArguments(bundle);
                bottomSettings.show(getSupportFragmentManager(), bottomSettings.getTag());
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A code-2 result with "user_detail" shows that item in the shared sheet. The new thread
        // only posts the work back to the main thread, where the extra is read and the sheet
        // shown, or dismissed if one is already open.
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                if (intent.hasExtra("user_detail")) {
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    checkUsersResponse = (CheckUsersResponse) intent.getSerializableExtra("user_detail");
                                    if (!bottomSheetFilters.isAdded()) {
                                        showUserBottomSheet(checkUsersResponse, false);
                                    } else {
                                        bottomSheetFilters.dismiss();
                                    }
                                }
                            });

                        }
                    });
                    thread.start();
                }
            }

            if (!(resultCode == RESULT_CANCELED)) {
                super.onActivityResult(requestCode, resultCode, intent);
            }
        }
        // A successful result for request 786 clears errorOpenStatus.
        if ((requestCode == 786) && (resultCode == RESULT_OK)) {
            errorOpenStatus = false;
        }
        // A booking result shows the progress bar, and updateWorkPlace hides it.
        if (requestCode == BOOK_SEAT_ACTIVITY && resultCode == RESULT_OK) {
            progressBar.setVisibility(View.VISIBLE);
            updateWorkPlace(intent);
        }
    }

    /**
     * Tags the user as an avatar user, creates the zoom-user sheet on first use, and shows it
     * through openZoomUser without zooming the map.
     */
    public void zoomUser(CheckUsersResponse zoomUserResponse) {
        zoomUserResponse.setTypeOfUserSearched("avtar_users");

        if (bottomSheetOnHome1 == null) {
            bottomSheetOnHome1 = new BottomSheetOnHome();
        }

        openZoomUser(zoomUserResponse, false);
    }

    public void updateChairStatus(int id, String status, WorkPlaceResponseData resData) {
        // "book" marks the chair reserved by this user and "cancel" clears both flags, each saved
        // to the database on the calling thread. The chair is then redrawn alone, through a
        // one-chair LoadChairs, even for other statuses.
        if (status.equalsIgnoreCase("book")) {
            resData.setSelf(true);
            resData.setReservedWorkPlace(true);
            YotaDataBase.getYotaDatabase(this).workPlaceResponseDataDao().updateWorkPlace(resData);
        } else if (status.equalsIgnoreCase("cancel")) {
            resData.setSelf(false);
            resData.setReservedWorkPlace(false);
            YotaDataBase.getYotaDatabase(this).workPlaceResponseDataDao().updateWorkPlace(resData);
        }
        new LoadChairs(resData).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Reads the booked chair id, with -1 when absent, and finds the chair in the cached list.
     * "book" sets reserveBy to "self" and "cancel" clears it, in memory only. Any other status
     * shows the user sent in the "user" extra.
     */
    public void updateWorkPlace(Intent intent) {

        if (intent != null) {
            int chair_id = intent.getIntExtra("chair_id", -1);

            WorkPlaceResponseData resData = Utility.getReserveChairByID(chairs, chair_id);
            String status = intent.getStringExtra("work");
            if (resData != null) {
                if (status.equalsIgnoreCase("book")) {
                    resData.setReserveBy("self");
                } else if (status.equalsIgnoreCase("cancel")) {
                    resData.setReserveBy("");
                } else {
                    checkUsersResponse = (CheckUsersResponse) intent.getSerializableExtra("user");
                    if (checkUsersResponse != null) {
                        // An open sheet is dismissed first, and the user is then shown in it
                        // again.
                        if (!bottomSheetFilters.isAdded()) {
                            showUserBottomSheet(checkUsersResponse, false);
                        } else {
                            bottomSheetFilters.dismiss();
                            showUserBottomSheet(checkUsersResponse, false);
                        }
                    }
                }
            }
        }
        progressBar.setVisibility(View.GONE);

    }

    /**
     * @param data  user data
     * @param data1 whether the user has booked a seat
     */
    void showUserBottomSheet(final CheckUsersResponse data, final boolean data1) {
        // Hides the map controls while a sheet is open. Each dismiss callback below shows them
        // again.
        closing.setVisibility(View.GONE);
        imageViewShowUsersImage.setVisibility(View.GONE);
        relativeLayoutShowUsers.setVisibility(View.GONE);
        sharing.setVisibility(View.GONE);
        textViewUserNameSet.setVisibility(View.GONE);
        benchRelative.setVisibility(View.GONE);
        master.setVisibility(View.GONE);
        imageViewShowMyLocation.setVisibility(View.GONE);
        buttonChangeFloor.setVisibility(View.GONE);
        textViewBottomBarNewMessagesCount.setVisibility(View.GONE);


        // Three kinds of item are handled: avatar users, custom objects and meeting rooms. Each
        // one gets its own sheet arguments, zoom callback and dismiss callback.
        if (data.getTypeOfUserSearched().equalsIgnoreCase("avtar_users")) {
            textViewUserNameSet.setText(getString(R.string.profile));
            if (data.isVisible()) {
                ProcessedUserResponseData coordinate = null;
                GsonBuilder gsonBuilder = new GsonBuilder();
                Gson gson = gsonBuilder.create();
                CheckSMSResponse checkSMSResponse = gson.fromJson(Preference.getUserData(), CheckSMSResponse.class);
                // For a visible user with a known position on another floor, the user's marker is
                // set on the blue ring and that floor is loaded with userZoom set. LoadBitmap then
                // does the zoom. With mapId "2" and the user on floor 5, updateMap("5", ...) runs.
                if (floorResponse != null) {
                    coordinate = Utility.getFloorResponse(data.getId(), floorResponse);
                    if (coordinate != null) {
                        if (!mapId.equalsIgnoreCase(String.valueOf(coordinate.getFloorMapId()))) {
                            PointF chairMidPoint = new PointF(coordinate.getX(), coordinate.getY());

                            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.blue_cir);
                            //resize the bitmap to desired size
                            Bitmap scaledBitmapBlue = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);

                            UsersObj obj = mapHelper.geUserObjectById(coordinate.getId());
                            if (obj != null) {
                                Bitmap merge = mergeBitmaps(scaledBitmapBlue, obj.getRawIcon());
                                obj.setIcon(merge);
                                selectedUserObject = obj;
                            }


                            updateMap(String.valueOf(coordinate.getFloorMapId()), false, false, chairMidPoint, true, coordinate.getId(), false, 0f, 0f);
                        }
                    }
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable("user_detail", data);
                bundle.putBoolean("book_by", data1);
                bundle.putSerializable("reserve_work", reserveResponse);
                bundle.putSerializable("online_users", floorResponse);
                bundle.putString("map_id", mapId);
                bundle.putString("type", "user");
                bottomSheetFilters.setArguments(bundle);
                final ProcessedUserResponseData finalData = coordinate;
                bottomSheetFilters.onTransparentHeightMeasured(new BottomSheetOnHome.TransparentHeightMeasured() {
                    public void getTransparentHeight(int height, String type, int id) {
                        if (type != null) {
                            if (type.equalsIgnoreCase("user")) {
                                // With no known position nothing is zoomed. When the user is on
                                // the displayed floor, the marker is set on the blue ring and
                                // zoomed once the sheet height is known.
                                if (finalData != null) {
                                    if (mapId.equalsIgnoreCase(String.valueOf(finalData.getFloorMapId()))) {
                                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.blue_cir);

                                        //resize the bitmap to desired size
                                        Bitmap scaledBitmapBlue = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);

                                        UsersObj obj = mapHelper.geUserObjectById(finalData.getId());
                                        if (obj != null) {
                                            Bitmap merge = mergeBitmaps(scaledBitmapBlue, obj.getRawIcon());
                                            obj.setIcon(merge);
                                            selectedUserObject = obj;
                                            mapHelper.updateUsers(obj);
                                        }

                                        mapHelper.zoomComponents(finalData.getX(), finalData.getY(), finalData.getId(), Components.USER, height + id);
                                    }
                                }
                            }
                        }

                    }
                });
                bottomSheetFilters.setDialogDismiss(new BottomUserDialogDismiss() {
                    @Override
                    public void onDialogDismiss() {
                        // open layout left top
                        imageViewShowUsersImage.setVisibility(View.VISIBLE);
                        relativeLayoutShowUsers.setVisibility(View.VISIBLE);
                        // hide layout top bar
                        relativeLayoutTopBar.setBackgroundResource(0);
                        textViewUserNameSet.setVisibility(View.GONE);
                        closing.setVisibility(View.GONE);
                        sharing.setVisibility(View.GONE);
                        imageViewOffline.setVisibility(View.GONE);
                        relativeLayoutOfflineLayout.setVisibility(View.GONE);
                        cardViewBottomBarChat.setVisibility(View.VISIBLE);
                        buttonChangeFloor.setVisibility(View.VISIBLE);
                        checkMessageCountPresence();
                        bottomSheetFilters.dismiss();
                        checkUsersResponse = null;

                        if (searched_pin != null) {
                            searched_pin.setIs_pin_click(false);
                            searched_pin = null;
                        }

                        // Dismissal puts the white ring back on the selected marker and clears the
                        // selection. A failed merge is logged.
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.white_cir);
                        //resize the bitmap to desired size
                        Bitmap scaledBitmapWhite = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
                        try {
                            Bitmap merge = mergeBitmaps(scaledBitmapWhite, selectedUserObject.getRawIcon());
                            selectedUserObject.setIcon(merge);
                        } catch (Exception e) {
                            Utility.saveCommonLog(e);
                        }

                        mapHelper.updateUsers(selectedUserObject);
                        selectedUserObject = null;
                    }
                });
                bottomSheetFilters.show(getSupportFragmentManager(), bottomSheetFilters.getTag());
            } else {
                // An offline user gets the offline icon and a sheet without the "type" argument,
                // so no zoom callback runs for it.
                imageViewOffline.setVisibility(View.VISIBLE);
                GsonBuilder gsonBuilder = new GsonBuilder();
                Gson gson = gsonBuilder.create();
                CheckSMSResponse checkSMSResponse = gson.fromJson(Preference.getUserData(), CheckSMSResponse.class);
                relativeLayoutOfflineLayout.setVisibility(View.VISIBLE);
                imageViewOffline.setBackgroundResource(R.drawable.ic_signal_crossed_grey_ok);
                Bundle bundle = new Bundle();
                bundle.putSerializable("user_detail", data);
                bundle.putSerializable("reserve_work", reserveResponse);
                bundle.putString("map_id", mapId);
                bottomSheetFilters.setArguments(bundle);
                bottomSheetFilters.setDialogDismiss(new BottomUserDialogDismiss() {
                    @Override
                    public void onDialogDismiss() {
                        try {
                            imageViewShowUsersImage.setVisibility(View.VISIBLE);
                            relativeLayoutShowUsers.setVisibility(View.VISIBLE);
                            relativeLayoutTopBar.setBackgroundResource(0);
                            textViewUserNameSet.setVisibility(View.GONE);
                            closing.setVisibility(View.GONE);
                            imageViewOffline.setVisibility(View.GONE);
                            relativeLayoutOfflineLayout.setVisibility(View.GONE);
                            cardViewBottomBarChat.setVisibility(View.VISIBLE);
                            master.setVisibility(View.GONE);
                            buttonChangeFloor.setVisibility(View.VISIBLE);
                            sharing.setVisibility(View.GONE);
                            if (bottomSheetFilters != null)
                                bottomSheetFilters.dismiss();
                            checkUsersResponse = null;

                            if (searched_pin != null) {
                                searched_pin.setIs_pin_click(false);
                                searched_pin = null;
                            }
                        } catch (Exception e) {
                            Utility.saveCommonLog(e);
                        }

                    }
                });
                bottomSheetFilters.show(getSupportFragmentManager(), bottomSheetFilters.getTag());
            }


        } else if (data.getTypeOfUserSearched().equalsIgnoreCase("custom_objects")) {
            textViewUserNameSet.setText(data.getName());

            // The object is loaded from the database by the id stored in the wrapper. If it lies
            // on another floor, that floor is loaded with zooming set, and LoadBitmap reads the
            // object id from checkUsersResponse.
            CustomObjectDictionaryData customObjectD = yotaDataBase.customObjectDictionaryDao().getCustomObject(Integer.parseInt(data.getId()));
            PointF chairMidPoint = null;
            if (customObjectD != null)
                chairMidPoint = new PointF(customObjectD.getX(), customObjectD.getY());

            if (!mapId.equalsIgnoreCase(String.valueOf(customObjectD.getFloorMapId())))
                updateMap(String.valueOf(customObjectD.getFloorMapId()), false, true, chairMidPoint, false, String.valueOf(customObjectD.getId()), false, 0f, 0f);

            Bundle bundle = new Bundle();
            bundle.putSerializable("user_detail", data);
            bundle.putBoolean("book_by", data1);
            bundle.putSerializable("reserve_work", reserveResponse);
            // The map id is the object's own floor, not the displayed one.
            bundle.putString("map_id", String.valueOf(customObjectD.getFloorMapId()));
            bundle.putString("type", "cobj");
            bottomSheetFilters.setArguments(bundle);

            final CustomObjectDictionaryData finalCustomObjectD = customObjectD;
            bottomSheetFilters.onTransparentHeightMeasured(new BottomSheetOnHome.TransparentHeightMeasured() {
                public void getTransparentHeight(int height, String type, int id) {
                    if (type != null) {
                        if (type.equalsIgnoreCase("cobj")) {
                            if (mapId.equalsIgnoreCase(String.valueOf(finalCustomObjectD.getFloorMapId()))) {

                                if (finalCustomObjectD != null) {


                                    CustomObjects customObjects = new CustomObjects();
                                    customObjects.setIcon(utils.bytesToBitmap(finalCustomObjectD.getImageSelectedBytes(), 0.3f));
                                    customObjects.setId(String.valueOf(finalCustomObjectD.getId()));
                                    customObjects.setPoint(new PointF(finalCustomObjectD.getX(), finalCustomObjectD.getY()));
                                    mapHelper.updateCustomObject(customObjects);
                                    // When the beacon placed the user on the displayed floor, the
                                    // zoom fits both the user and the object. Otherwise it centres
                                    // the object above the sheet.
                                    if (currentUserMapId != 0 && currentUserMapId == Integer.parseInt(mapId)) {
                                        mapHelper.zoomComponentsWithUser(currentUserCoOrdinate[0], currentUserCoOrdinate[1], customObjects.getPoint().x, customObjects.getPoint().y, customObjects.getIcon().getWidth(), customObjects.getIcon().getHeight(), Components.OBJECT);
                                    } else {
                                        mapHelper.zoomComponents(customObjects.getPoint().x, customObjects.getPoint().y, customObjects.getId(), Components.OBJECT, height + id);
                                    }
                                }
                            }
                        }
                    }
                }
            });

            bottomSheetFilters.setDialogDismiss(new BottomUserDialogDismiss() {
                @Override
                public void onDialogDismiss() {


                    // open layout left top
                    imageViewShowUsersImage.setVisibility(View.VISIBLE);
                    relativeLayoutShowUsers.setVisibility(View.VISIBLE);
                    // hide layout top bar
                    relativeLayoutTopBar.setBackgroundResource(0);
                    textViewUserNameSet.setVisibility(View.GONE);
                    closing.setVisibility(View.GONE);
                    sharing.setVisibility(View.GONE);
                    imageViewOffline.setVisibility(View.GONE);
                    relativeLayoutOfflineLayout.setVisibility(View.GONE);
                    cardViewBottomBarChat.setVisibility(View.VISIBLE);
                    buttonChangeFloor.setVisibility(View.VISIBLE);
                    checkMessageCountPresence();
                    bottomSheetFilters.dismiss();
                    // Dismissal draws the object with its normal image and reloads all custom
                    // objects of the floor.
                    currentCustomObject = null;
                    checkUsersResponse = null;
                    CustomObjects customObjects = new CustomObjects();
                    customObjects.setIcon(utils.bytesToBitmap(finalCustomObjectD.getImageNormalBytes(), 0.3f));
                    customObjects.setId(String.valueOf(finalCustomObjectD.getId()));
                    customObjects.setPoint(new PointF(finalCustomObjectD.getX(), finalCustomObjectD.getY()));
                    mapHelper.updateCustomObject(customObjects);
                    new CustomObjectAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            });
            bottomSheetFilters.show(getSupportFragmentManager(), bottomSheetFilters.getTag());
        } else if (data.getTypeOfUserSearched().equalsIgnoreCase("meeting_room")) {
            textViewUserNameSet.setText(getString(R.string.meeting_room));

            // The room is loaded from the database by id. If it lies on another floor, that floor
            // is loaded with meetingZooming set and the room id passed as the user id. LoadBitmap
            // uses it to look up the room again.
            RoomDictionaryData meetingRoom = yotaDataBase.roomDictionaryDataDao().getRoom(Integer.parseInt(data.getId()));

            if (!mapId.equalsIgnoreCase(String.valueOf(meetingRoom.getFloorMapId()))) {
                PointF chairMidPoint = null;
                if (meetingRoom != null)
                    chairMidPoint = new PointF(meetingRoom.getX(), meetingRoom.getY());


                updateMap(String.valueOf(meetingRoom.getFloorMapId()), false, false, chairMidPoint, false, String.valueOf(meetingRoom.getId()), true, meetingRoom.getWidth(), meetingRoom.getWidth());

            }
            if (!bottomSettings.isAdded()) {
                if (meetingRoom != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("room_detail", meetingRoom);
                    bottomSettings.setArguments(bundle);

                    final RoomDictionaryData finalMeetingRoom = meetingRoom;
                    bottomSettings.onTransparentHeightMeasured(new BottomSettings.TransparentHeightMeasured() {
                        // callback to get transparent height
                        @Override
                        public void getTransparentHeight(int height) {

                            // The zoom runs only when the room is on the displayed floor when the
                            // sheet measures its height.
                            if (mapId.equalsIgnoreCase(String.valueOf(finalMeetingRoom.getFloorMapId()))) {

                                if (finalMeetingRoom != null) {
                                    mapHelper.zoomComponents(finalMeetingRoom.getX(), finalMeetingRoom.getY(), finalMeetingRoom.getWidth(), finalMeetingRoom.getHeight(), Components.MEETING_ROOM, height);
                                }
                            }
                        }
                    });
                    bottomSettings.show(getSupportFragmentManager(), bottomSettings.getTag());

                    bottomSettings.setDialogDismiss(new BottomUserDialogDismiss() {
                        @Override
                        public void onDialogDismiss() {


                            // open layout left top
                            imageViewShowUsersImage.setVisibility(View.VISIBLE);
                            relativeLayoutShowUsers.setVisibility(View.VISIBLE);
                            // hide layout top bar
                            relativeLayoutTopBar.setBackgroundResource(0);
                            textViewUserNameSet.setVisibility(View.GONE);
                            closing.setVisibility(View.GONE);
                            sharing.setVisibility(View.GONE);
                            imageViewOffline.setVisibility(View.GONE);
                            relativeLayoutOfflineLayout.setVisibility(View.GONE);
                            cardViewBottomBarChat.setVisibility(View.VISIBLE);
                            buttonChangeFloor.setVisibility(View.VISIBLE);
                            checkMessageCountPresence();
                            bottomSettings.dismiss();
                            checkUsersResponse = null;

                            if (searched_pin != null) {
                                searched_pin.setIs_pin_click(false);
                                searched_pin = null;
                            }

                        }
                    });
                }
            } else {
                // An open room sheet is dismissed and then shown again with the new room and a
                // fresh dismiss callback.
                bottomSettings.dismiss();
                if (meetingRoom != null) {

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("room_detail", meetingRoom);
                    bottomSettings.setArguments(bundle);
                    bottomSettings.setDialogDismiss(new BottomUserDialogDismiss() {
                        @Override
                        public void onDialogDismiss() {


                            // open layout left top
                            imageViewShowUsersImage.setVisibility(View.VISIBLE);
                            relativeLayoutShowUsers.setVisibility(View.VISIBLE);
                            // hide layout top bar
                            relativeLayoutTopBar.setBackgroundResource(0);
                            textViewUserNameSet.setVisibility(View.GONE);
                            closing.setVisibility(View.GONE);
                            sharing.setVisibility(View.GONE);
                            imageViewOffline.setVisibility(View.GONE);
                            relativeLayoutOfflineLayout.setVisibility(View.GONE);
                            cardViewBottomBarChat.setVisibility(View.VISIBLE);
                            buttonChangeFloor.setVisibility(View.VISIBLE);
                            checkMessageCountPresence();
                            bottomSettings.dismiss();
                            checkUsersResponse = null;

                            if (searched_pin != null) {
                                searched_pin.setIs_pin_click(false);
                                searched_pin = null;
                            }
                        }
                    });
                    bottomSettings.show(getSupportFragmentManager(), bottomSettings.getTag());
                }
            }

        }


    }


    /**
     * The Async class to get room data from database based on map id and draw on canvas.
     */

    class RoomAsync extends AsyncTask<Void, Void, ArrayList<RoomDictionaryData>> {

        ArrayList<RoomDictionaryData> roomDictionaryData;

        /**
         * Each task registers with AppController under its own toString and is removed in
         * onPostExecute.
         */
        public RoomAsync() {
            AppController.getInstance().addTask(this.toString(), this);
        }

        @Override
        protected ArrayList<RoomDictionaryData> doInBackground(Void... voids) {

            // An empty mapId means floor 1. Otherwise mapId must parse as an integer.
            if (mapId.equalsIgnoreCase("")) {
                roomDictionaryData = (ArrayList<RoomDictionaryData>) yotaDataBase.roomDictionaryDataDao().getRoomsBasedOnFloorId(1);
            } else {
                roomDictionaryData = (ArrayList<RoomDictionaryData>) yotaDataBase.roomDictionaryDataDao().getRoomsBasedOnFloorId(Integer.parseInt(mapId));
            }
            return roomDictionaryData;
        }

        @Override
        protected void onPostExecute(ArrayList<RoomDictionaryData> roomDictionaryResponse) {
            super.onPostExecute(roomDictionaryResponse);
            AppController.getInstance().removeTask(this.toString());
            // Rooms are turned into map objects and drawn. A tapped room is read from the database
            // by id and shown through onRoomClick.
            if (roomDictionaryResponse != null && roomDictionaryResponse.size() > 0) {
                final ArrayList<Object> rooms = new ArrayList<>();
                rooms.addAll(MapComponentParser.parseRoomDictonaryResponse(roomDictionaryResponse));
                mapHelper.drawRooms(rooms, new MapRoomLayers.MarkIsClickListener() {
                    @Override
                    public void markIsClick(RoomObject roomObject) {
                        RoomDictionaryData clickRoom = YotaDataBase.getYotaDatabase(HomeActivity.this).roomDictionaryDataDao().getRoom(Integer.parseInt(roomObject.getId()));
                        onRoomClick(clickRoom);
                    }
                });
            }

        }

    }

    /**
     * The Async class to get Chairs data from database based on map id
     */
    public class LoadChairs extends AsyncTask<Void, Void, ArrayList<ChairObj>> {

        WorkPlaceResponseData chairClicked;
        ArrayList<WorkPlaceResponseData> loadedChairs;

        public LoadChairs() {
            AppController.getInstance().addTask(this.toString(), this);
        }

        public LoadChairs(WorkPlaceResponseData chairClicked) {
            this.chairClicked = chairClicked;
            AppController.getInstance().addTask(this.toString(), this);
        }

        @Override
        protected ArrayList<ChairObj> doInBackground(Void... voids) {
            WorkPlaceResponseDataDao workPlaceResponseDataDao = YotaDataBase.getYotaDatabase(getApplicationContext()).workPlaceResponseDataDao();

            ArrayList<WorkPlaceResponseData> workPlaceResponseDataDaoArrayList = new ArrayList<>();
            ArrayList<ChairObj> chairData = new ArrayList<>();

            workPlaceResponseDataDaoArrayList.clear();

            // Only the full load stores its records, so chairs is replaced only by a full load, on
            // the main thread in onPostExecute.
            if (chairClicked == null) {
                workPlaceResponseDataDaoArrayList.addAll(workPlaceResponseDataDao.getWorkPlaceForReserved(mapId.equalsIgnoreCase("") ? "1" : mapId));
                loadedChairs = workPlaceResponseDataDaoArrayList;
            } else {
                workPlaceResponseDataDaoArrayList.add(chairClicked);
            }
            if (workPlaceResponseDataDaoArrayList.size() > 0) {
                // The parser receives mapId as it is, even when the query above used "1".
                chairData = MapComponentParser.parseWorkPlaceResponseData(workPlaceResponseDataDaoArrayList, HomeActivity.this, mapId);
            }
            return chairData;
        }


        @Override
        protected void onPostExecute(ArrayList<ChairObj> chairData) {
            super.onPostExecute(chairData);
            AppController.getInstance().removeTask(this.toString());
            progressBar.setVisibility(View.GONE);
            // Updates the shared list on the main thread, where the other readers run.
            if (loadedChairs != null) {
                chairs = loadedChairs;
            }
            final ArrayList<ChairObj> chairDataCopy = new ArrayList<>();
            chairDataCopy.clear();
            if (chairData != null) {
                chairDataCopy.addAll(chairData);
                // In single-chair mode a parsed chair with an icon is updated in place. Without an
                // icon, another single-chair task is started, and this repeats until an icon is
                // present.
                if (chairData.size() == 1 && chairClicked != null) {
                    if (chairData.get(0).getIcon() != null) {
                        mapHelper.updateChair(chairData.get(0));
                    } else {
                        new LoadChairs(chairClicked).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                } else {
                    // Draws from a copy of the list on a new thread. A tapped chair is read from
                    // the database by id, gets the touch point, and is shown through onChairClick.
                    Thread chairThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mapHelper.drawChairs(chairDataCopy, new MapChairLayer.MarkIsClickListener() {
                                @Override
                                public void markIsClick(ChairObj chairObj) {
                                    WorkPlaceResponseData data = YotaDataBase.getYotaDatabase(HomeActivity.this).workPlaceResponseDataDao().getWorkPlace(Integer.parseInt(chairObj.getId()));
                                    data.setTouchedX(chairObj.getTouchedX());
                                    data.setTouchedY(chairObj.getTouchedY());
                                    onChairClick(data, chairObj);
                                }
                            });
                        }
                    });
                    chairThread.start();
                }
            }
        }
    }


    /**
     * Shows the dialog and makes it non-cancelable. hideProgressDialog dismisses it only while it
     * is showing, so calling it twice is harmless.
     */
    public void showProgressDialog() {
        if (progressDialog != null) {
            progressDialog.show();
            progressDialog.setCancelable(false);
        }
    }

    public void hideProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Sends the token to the master-token endpoint with Basic authentication built from the uid,
     * recording success or failure in RestApiStatistics. The dialog shown here is dismissed in
     * both callbacks.
     */
    private void makeMasterUserRequest() {
        showProgressDialog();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Preference.getAPPURL())
                .addConverterFactory(GsonConverterFactory.create())
                .client(CommunicationApi.getDefaultOkHttpClient())
                .build();
        SmartOfficeService service = retrofit.create(SmartOfficeService.class);
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();
        CheckSMSResponse checkSMSResponse = gson.fromJson(Preference.getUserData(), CheckSMSResponse.class);
        UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(checkSMSResponse.getUid(), checkSMSResponse.getUid());
        String authorization = BasicScheme.authenticate(credentials, "UTF-8", false).getValue();
        HIDInvitationRequest invitationRequest = new HIDInvitationRequest();
        invitationRequest.setTokenUUID(Preference.getTokenUUID());

        final RestApiHitResult restApiHitObject = Utility.getRestApiHitResultObject("rest/setTokenMaster");
        Call<OTPResponse> masterUserCall = service.setTokenMaster(authorization, invitationRequest);
        masterUserCall.enqueue(new Callback<OTPResponse>() {
            @Override
            public void onResponse(Call<OTPResponse> call, final Response<OTPResponse> response) {
                RestApiStatistics.getInstance().addApi(restApiHitObject, response.isSuccessful());
                hideProgressDialog();
                if (response.body() != null) {
                    if (response.body().getRESULT_SUCCESS() != null) {

                        String successMessage = response.body().getRESULT_SUCCESS();

                        successMessage.equalsIgnoreCase("OK");

                    }
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                    } catch (Exception e) {
                        Utility.saveCommonLog(e);
                    }
                }
            }

            @Override
            public void onFailure(Call<OTPResponse> call, Throwable t) {
                RestApiStatistics.getInstance().addApi(restApiHitObject, false);
                hideProgressDialog();
            }
        });
    }

    /**
     * Shows a user in the zoom-user sheet without moving the map. It also hides the chat card, and
     * bottomSheetOnHome1 must already exist, as created by zoomUser.
     */
    public void openZoomUser(final CheckUsersResponse data, final boolean data1) {
        closing.setVisibility(View.GONE);
        imageViewShowUsersImage.setVisibility(View.GONE);
        relativeLayoutShowUsers.setVisibility(View.GONE);
        sharing.setVisibility(View.GONE);
        textViewUserNameSet.setVisibility(View.GONE);
        benchRelative.setVisibility(View.GONE);
        cardViewBottomBarChat.setVisibility(View.GONE);
        master.setVisibility(View.GONE);
        buttonChangeFloor.setVisibility(View.GONE);
        textViewBottomBarNewMessagesCount.setVisibility(View.GONE);


        if (data.getTypeOfUserSearched().equalsIgnoreCase("avtar_users")) {
            textViewUserNameSet.setText(getString(R.string.profile));
            if (data.isVisible()) {
                ProcessedUserResponseData coordinate = null;
                coordinate = Utility.getFloorResponse(data.getId(), floorResponse);
                PointF chairMidPoint = null;
                if (coordinate != null)
                    chairMidPoint = new PointF(coordinate.getX(), coordinate.getY());
                Bundle bundle = new Bundle();
                bundle.putSerializable("user_detail", data);
                bundle.putBoolean("book_by", data1);
                bundle.putSerializable("reserve_work", reserveResponse);
                bundle.putString("map_id", mapId);
                bottomSheetOnHome1.setArguments(bundle);
                bottomSheetOnHome1.setDialogDismiss(new BottomUserDialogDismiss() {
                    @Override
                    public void onDialogDismiss() {


                        // open layout left top
                        imageViewShowUsersImage.setVisibility(View.VISIBLE);
                        relativeLayoutShowUsers.setVisibility(View.VISIBLE);
                        // hide layout top bar
                        relativeLayoutTopBar.setBackgroundResource(0);
                        textViewUserNameSet.setVisibility(View.GONE);
                        closing.setVisibility(View.GONE);
                        sharing.setVisibility(View.GONE);
                        imageViewOffline.setVisibility(View.GONE);
                        relativeLayoutOfflineLayout.setVisibility(View.GONE);
                        cardViewBottomBarChat.setVisibility(View.VISIBLE);
                        buttonChangeFloor.setVisibility(View.VISIBLE);
                        checkMessageCountPresence();
                        bottomSheetOnHome1.dismiss();
                        checkUsersResponse = null;

                        if (searched_pin != null) {
                            searched_pin.setIs_pin_click(false);
                            searched_pin = null;
                        }

                    }
                });
                bottomSheetOnHome1.show(getSupportFragmentManager(), bottomSheetOnHome1.getTag());
            } else {
                imageViewOffline.setVisibility(View.VISIBLE);
                GsonBuilder gsonBuilder = new GsonBuilder();
                Gson gson = gsonBuilder.create();
                CheckSMSResponse checkSMSResponse = gson.fromJson(Preference.getUserData(), CheckSMSResponse.class);
                relativeLayoutOfflineLayout.setVisibility(View.VISIBLE);
                imageViewOffline.setBackgroundResource(R.drawable.ic_signal_crossed_grey_ok);
                Bundle bundle = new Bundle();
                bundle.putSerializable("user_detail", data);
                bundle.putSerializable("reserve_work", reserveResponse);
                bundle.putString("map_id", mapId);
                bottomSheetOnHome1.setArguments(bundle);
                bottomSheetOnHome1.setDialogDismiss(new BottomUserDialogDismiss() {
                    @Override
                    public void onDialogDismiss() {
                        // open layout left top

                        imageViewShowUsersImage.setVisibility(View.VISIBLE);
                        relativeLayoutShowUsers.setVisibility(View.VISIBLE);
                        // hide layout top bar
                        relativeLayoutTopBar.setBackgroundResource(0);
                        textViewUserNameSet.setVisibility(View.GONE);
                        closing.setVisibility(View.GONE);
                        imageViewOffline.setVisibility(View.GONE);
                        relativeLayoutOfflineLayout.setVisibility(View.GONE);
                        cardViewBottomBarChat.setVisibility(View.VISIBLE);
                        master.setVisibility(View.GONE);
                        buttonChangeFloor.setVisibility(View.VISIBLE);
                        sharing.setVisibility(View.GONE);
                        bottomSheetOnHome1.dismiss();
                        checkUsersResponse = null;

                        if (searched_pin != null) {
                            searched_pin.setIs_pin_click(false);
                            searched_pin = null;
                        }


                    }
                });
                bottomSheetOnHome1.show(getSupportFragmentManager(), bottomSheetOnHome1.getTag());
            }


        }


    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.START))
            drawerLayout.closeDrawers();
        else
            moveTaskToBack(true);

    }


    /**
     * Returns the monday and the sunday of the current week, separated by a comma.
     */
    public static String getCurrentWeek(Calendar calendar) {
        // Resets the given calendar to now and changes it in place. It moves back to Monday:
        // Sunday (1) steps back 6 days and Wednesday (4) steps back MONDAY - 4 = -2. Adding 6 then
        // gives Sunday. Both dates are formatted with their zone offset in Europe/Moscow and
        // joined with a comma.
        Date currentDate = new Date();
        calendar.setTime(currentDate);
        String retVal = "";
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // move back to the monday of the current week
        calendar.add(Calendar.DAY_OF_YEAR, dayOfWeek == Calendar.SUNDAY ? -6 : Calendar.MONDAY - dayOfWeek);
        Date firstDayOfWeek = calendar.getTime();
        calendar.add(Calendar.DAY_OF_YEAR, 6);
        Date lastDayOfWeek = calendar.getTime();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd Z");
        TimeZone tz = TimeZone.getTimeZone("Europe/Moscow");
        df.setTimeZone(tz);

        retVal = df.format(firstDayOfWeek) + "," + df.format(lastDayOfWeek);
        return retVal;

    }

    private BroadcastReceiver internetBroadcastReceiver;

    /**
     * Sets the offline overlay's height in pixels. The overlay's layout params must be FrameLayout
     * params.
     */
    public void setHeightOfOfflineView(int height) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) relativeLayoutOfflineLayout.getLayoutParams();
        layoutParams.height = height;
        relativeLayoutOfflineLayout.setLayoutParams(layoutParams);
        relativeLayoutOfflineLayout.requestLayout();
    }

    /**
     * Draws the circular avatar on top of the marker background.
     */
    private Bitmap mergeBitmaps(Bitmap background, Bitmap avatar) {
        // A null avatar returns null, and any exception is logged and also returns null. The
        // result has the background's size and config, with the round avatar drawn on top.
        Bitmap merged = null;
        if (avatar != null) {
            try {
                float densityDpi = getResources().getDisplayMetrics().densityDpi;
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                options.outHeight = avatar.getHeight();
                options.outWidth = avatar.getWidth();
                options.inJustDecodeBounds = false;
                // Everything scales from 420 dpi. At 420 dpi the scale is 1, so the avatar is 80
                // px and drawn at (16.7, 11.7). At 280 dpi the scale is 0.667, so the avatar is 53
                // px, from 53.3, and drawn at about (11.1, 7.8).
                float scale = densityDpi / 420f;
                int avatarSize = (int) (40f * scale * 2f);
                Bitmap circularAvatar = Bitmap.createScaledBitmap(Utility.getCircularBitmap(avatar), avatarSize, avatarSize, true);
                merged = Bitmap.createBitmap(background.getWidth(), background.getHeight(), background.getConfig());
                Canvas canvas = new Canvas(merged);
                canvas.drawBitmap(background, new Matrix(), null);
                canvas.drawBitmap(circularAvatar, 16.7f * scale, scale * 11.7f, new Paint());
                // Only the scaled circle is recycled, after it has been drawn. The caller's avatar
                // stays usable as the raw icon.
                circularAvatar.recycle();
            } catch (Exception e) {
                Utility.saveCommonLog(e);
            }
        }
        return merged;
    }

    public Bitmap getBitmapFromVectorDrawable(int drawableId) {
        // Draws the drawable into an ARGB_8888 bitmap of its intrinsic size, so vector resources
        // can be merged like decoded images.
        Drawable drawable = ContextCompat.getDrawable(this, drawableId);
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Registers a receiver that runs the cache manager once the network is connected
     * and a cache removal is pending.
     */
    private void checkInternetConnection() {
        // Registers only when no receiver is registered, so the calls from onCreate and onStart do
        // not stack.
        if (internetBroadcastReceiver == null) {
            internetBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    NetworkInfo networkInfo = (NetworkInfo) intent.getExtras().getParcelable("networkInfo");
                    NetworkInfo.State state = networkInfo.getState();
                    Log.d("TEST Internet", networkInfo.toString() + " " + state.toString());
                    // A pending cache removal runs once the network is connected. The flag is
                    // cleared before CacheManager starts, so further connected broadcasts do not
                    // start it again.
                    if (state == NetworkInfo.State.CONNECTED && Preference.isRemovingCache()) {
                        Preference.setRemovingCache(false);
                        new CacheManager(HomeActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            registerReceiver(internetBroadcastReceiver, filter);
        }
    }


    /**
     * AsyncTask form of the marker build in setMarkers, with the same floor filter, avatar loading
     * and tap handling. Here the avatar URL is Constants.DEFAULT_URL without its last character
     * plus the stored path, so a base URL ending in "/" and a path starting with "/" join with a
     * single slash.
     */
    class LoadUserBitmap extends AsyncTask {
        ArrayList<UsersObj> userObjArray = new ArrayList<>();
        Map<String, PinObject> pinObjStorage = new HashMap<String, PinObject>();
        ArrayList<ProcessedUserResponseData> userArray = null;

        public LoadUserBitmap(ArrayList<ProcessedUserResponseData> list) {
            userArray = list;
            AppController.getInstance().addTask(toString(), this);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            Log.d(TAG, "async bg called");
            for (int k = 0; k < userArray.size(); k++) {

                CheckUsersResponse activeUser = null;
                if (mapId.equalsIgnoreCase("")) {
                    if (String.valueOf(userArray.get(k).getFloorMapId()).equalsIgnoreCase("1")) {
                        activeUser = YotaDataBase.getYotaDatabase(HomeActivity.this).checkUserResponseDao().getUser(userArray.get(k).getId());
                    }
                } else {
                    if (String.valueOf(userArray.get(k).getFloorMapId()).equalsIgnoreCase(mapId)) {
                        activeUser = YotaDataBase.getYotaDatabase(HomeActivity.this).checkUserResponseDao().getUser(userArray.get(k).getId());
                    }
                }
                if (activeUser != null) {
                    if (activeUser.isVisible()) {
                        PinObject pinObject = new PinObject();

                        pinObject.setTitle(activeUser.getName());
                        pinObject.setPin_user_id(activeUser.getId());
                        pinObject.setMarkerName(activeUser.getMarkerName());
                        pinObject.setIcon_base_64(activeUser.getAvatarImageUrl());

                        if (activeUser.getId().equalsIgnoreCase(personalData.getId())) {
                            pinObject.setPinId(R.drawable.white_cir);
                        }

                        // Unlike setMarkers, searched_pin is replaced directly on the worker
                        // thread.
                        if (searched_pin != null && activeUser.getId().equalsIgnoreCase("" + searched_pin.getPin_user_id())) {
                            searched_pin = pinObject;
                            pinObject.setIs_pin_click(true);
                            pinObject.setPinId(R.drawable.blue_cir);
                        }
                        if (userArray.get(k) != null) {

                            final PointF coordinate = new PointF(userArray.get(k).getX(), userArray.get(k).getY());
                            pinObject.setPinCord(coordinate);
                            final UsersObj usersObj = new UsersObj();
                            usersObj.setPoint(coordinate);
                            usersObj.setId(activeUser.getId());
                            usersObj.setUri(Constants.DEFAULT_URL.substring(0, (Constants.DEFAULT_URL.length()) - 1) + pinObject.getIcon_base_64());

                            // White circle background of the user marker
                            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.white_cir);
                            //resize the bitmap to desired size
                            Bitmap scaledBitmapWhite = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
                            if (!usersObj.getId().equalsIgnoreCase(personalData.getId())) {
                                Bitmap bitmap1 = null;
                                try {
                                    usersObj.setSelf(false);
                                    GsonBuilder gsonBuilder = new GsonBuilder();
                                    Gson gson = gsonBuilder.create();
                                    CheckSMSResponse checkSMSResponse = gson.fromJson(Preference.getUserData(), CheckSMSResponse.class);
                                    LazyHeaders headers = new LazyHeaders.Builder()
                                            .addHeader("Authorization", new BasicAuthorization(checkSMSResponse.getUid(), checkSMSResponse.getUid())).build();

                                    bitmap1 = Utility.getImageByUrl(usersObj.getUri());
                                    if (bitmap1 == null) {
                                        bitmap1 = Glide.with(HomeActivity.this).load(new GlideUrl(usersObj.getUri(), headers)).asBitmap()
                                                .diskCacheStrategy(DISK_CACHE_STRATEGY)
                                                .into(-1, -1).get();
                                        Utility.saveUserImage(bitmap1, usersObj.getUri());
                                    }

                                } catch (Exception e) {
                                    Utility.saveCommonLog(e);
                                }

                                if (bitmap1 == null) {
                                    bitmap1 = getBitmapFromVectorDrawable(R.drawable.ic_empty_avatar);
                                }
                                Bitmap merge = mergeBitmaps(scaledBitmapWhite, bitmap1);
                                usersObj.setMarkerName(pinObject.getMarkerName());
                                usersObj.setIcon(merge);
                                usersObj.setRawIcon(bitmap1);
                                userObjArray.add(usersObj);
                            }
                        }
                        pinObjStorage.put(String.valueOf(pinObject.getPin_user_id()), pinObject);

                    }

                }
            }
            final ArrayList<Object> objects = new ArrayList<>();
            for (UsersObj currentObj : userObjArray) {
                if (selectedUserObject != null && currentObj.getId().equalsIgnoreCase(selectedUserObject.getId())) {
                    currentObj.setIcon(selectedUserObject.getIcon());
                }
            }
            objects.addAll(userObjArray);
            if (imageViewShowUsersImageFlag) {
                mapHelper.isUserVisible(true);
                mapHelper.drawUsers(objects, new MapUserLayer.MarkIsClickListener() {
                    @Override
                    public void markIsClick(UsersObj usersObj) {
                        Log.d("Server_test 2", usersObj.getUri());
                        if (imageViewShowUsersImageFlag) {
                            onPinClick(pinObjStorage.get(usersObj.getId()), "", usersObj.getPoint().x, usersObj.getPoint().y, usersObj.getIcon().getWidth(), usersObj.getIcon().getHeight(), Components.USER);
                            Bitmap bitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.blue_cir);
                            Bitmap scaledBitmapBlue = Bitmap.createScaledBitmap(bitmap2, bitmap2.getWidth(), bitmap2.getHeight(), true);
                            Bitmap merge = mergeBitmaps(scaledBitmapBlue, usersObj.getRawIcon());
                            usersObj.setIcon(merge);
                            selectedUserObject = usersObj;
                            mapHelper.updateUsers(usersObj);
                        }
                    }
                });
            } else {
                mapHelper.isUserVisible(false);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            AppController.getInstance().removeTask(toString());
            Log.d(TAG, "async finished called");
        }
    }

    /**
     * Writes a loaded floor image to storage under its map id. The task entry is removed from the
     * worker thread once the write returns.
     */
    class SaveImageAsyn extends AsyncTask<Void, Void, String> {

        Bitmap finalBitmap;
        String mapIdChange;

        SaveImageAsyn(Bitmap bitmap, String mapId) {
            finalBitmap = bitmap;
            this.mapIdChange = mapId;
            AppController.getInstance().addTask(toString(), this);
        }

        @Override
        protected String doInBackground(Void... voids) {
            Utility.saveImageFloorMap(finalBitmap, mapIdChange);
            AppController.getInstance().removeTask(toString());
            return null;
        }
    }

    /**
     * Glide header factory that builds the Basic Authorization value only when the request is
     * made. It encodes user name and password with Apache's BasicScheme, and callers pass the uid
     * as both.
     */
    public class BasicAuthorization implements LazyHeaderFactory {

        private final String username;
        private final String password;

        public BasicAuthorization(String data, String data1) {
            this.username = data;
            this.password = data1;
        }

        @Override
        public String buildHeader() {
            UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(username, password);
            return BasicScheme.authenticate(credentials, "UTF-8", false).getValue();
        }
    }

    class CustomObjectAsync extends AsyncTask<Void, Void, ArrayList<CustomObjectDictionaryData>> {

        ArrayList<CustomObjectDictionaryData> tempCustomObjects = null;

        public CustomObjectAsync() {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<CustomObjectDictionaryData> doInBackground(Void... voids) {
            // An empty mapId means floor 1. Otherwise mapId must parse as an integer. The result
            // is drawn only when it is non-empty.
            tempCustomObjects = (ArrayList<CustomObjectDictionaryData>) yotaDataBase.customObjectDictionaryDao().getCustomObjectsFloorIdBased(mapId.equalsIgnoreCase("") ? 1 : Integer.parseInt(mapId));
            return tempCustomObjects;
        }

        @Override
        protected void onPostExecute(ArrayList<CustomObjectDictionaryData> customObjectDictionaryData) {
            super.onPostExecute(customObjectDictionaryData);
            AppController.getInstance().removeTask(toString());
            if (customObjectDictionaryData != null && customObjectDictionaryData.size() > 0) {
                setCustomObjects(customObjectDictionaryData);
            }
        }
    }

    /**
     * Loads all users from the database. The flag decides whether markers are redrawn afterwards.
     */
    class LoadingUserData extends AsyncTask<Void, Void, ArrayList<CheckUsersResponse>> {
        ArrayList<CheckUsersResponse> tempData = null;
        boolean updateMarker;

        LoadingUserData(boolean data) {
            updateMarker = data;
        }

        @Override
        protected ArrayList<CheckUsersResponse> doInBackground(Void... params) {
            tempData = (ArrayList<CheckUsersResponse>) yotaDataBase.checkUserResponseDao().getUsers();
            return tempData;

        }

        @Override
        protected void onPostExecute(ArrayList<CheckUsersResponse> result) {
            super.onPostExecute(result);
            // An empty or null result keeps the previous list. A non-empty one first clears the
            // old list object, then takes its place.
            if (result != null) {
                if (result.size() > 0) {
                    userData.clear();
                    userData = tempData;
                }
            }
            // When asked, markers are redrawn from floorResponse, because the drawn set depends on
            // the user records just loaded.
            if (updateMarker) {
                if (floorResponse != null) {
                    setMarkers(floorResponse);
                }
            }
        }
    }

    /**
     * Loads one floor image and then rebuilds the map for it. The fields carry the request's floor
     * and zoom options to onPostExecute.
     */
    class LoadBitmap extends AsyncTask<String, Void, String> {

        Bitmap theBitmap;
        int floorId;
        String mapName;
        boolean whereIam;
        PointF pointF;
        boolean userZoom;
        String userId;
        boolean meetingZooming;
        String mapIdSet;
        boolean zooming;
        float width, height;
        String imageUrl;
        boolean retried;


        private LoadBitmap(String mapName, int floorId, boolean whereIam, boolean zooming, PointF point, boolean
                userZooming, String userId, boolean meetingZooming, String mapIdChange, float width, float height) {
            this.mapName = mapName;
            this.floorId = floorId;
            this.whereIam = whereIam;
            this.zooming = zooming;
            this.pointF = point;
            this.userZoom = userZooming;
            this.userId = userId;
            this.meetingZooming = meetingZooming;
            this.mapIdSet = mapIdChange;
            this.width = width;
            this.height = height;
            AppController.getInstance().addTask(this.toString(), this);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                imageUrl = strings[0];
                CheckSMSResponse data = new GsonBuilder().create().fromJson(Preference.getUserData(), CheckSMSResponse.class);
                LazyHeaders headers = new LazyHeaders.Builder().addHeader("Authorization", new BasicAuthorization(data.getUid(), data.getUid())).build();

                // A stored file path for the floor is decoded first. An empty path, or a file that
                // does not decode, leads to a download through Glide with the Basic header,
                // blocking this worker thread.
                Preference.getFloorBasedBitmap(String.valueOf(floorId));
                if (!Preference.getFloorBasedBitmap(String.valueOf(floorId)).equalsIgnoreCase("")) {
                    theBitmap = BitmapFactory.decodeFile(Preference.getFloorBasedBitmap(String.valueOf(floorId)));
                    if (theBitmap == null) {
                        theBitmap = Glide.with(HomeActivity.this).load(new GlideUrl(strings[0], headers)).asBitmap()
                                .format(DECODE_FORMAT)
                                .diskCacheStrategy(DISK_CACHE_STRATEGY)
                                .skipMemoryCache(SKIP_MEMORY_CACHE)
                                .into(-1, -1).get();
                    }
                } else {
                    theBitmap = Glide.with(HomeActivity.this).load(new GlideUrl(strings[0], headers)).asBitmap()
                            .format(DECODE_FORMAT)
                            .diskCacheStrategy(DISK_CACHE_STRATEGY)
                            .skipMemoryCache(SKIP_MEMORY_CACHE)
                            .into(-1, -1).get();
                }

            } catch (Exception e) {
                Utility.saveCommonLog(e);
                // A first failure starts one fresh, identical task with the same URL; a failed
                // retry starts no other. The failed task itself returns with no bitmap and only
                // dismisses the dialog.
                if (retried) {
                    return null;
                }
                LoadBitmap imageTask = new LoadBitmap(
                        mapName,
                        floorId,
                        whereIam,
                        zooming,
                        pointF,
                        userZoom,
                        userId,
                        meetingZooming,
                        mapIdSet,
                        width,
                        height);
                imageTask.retried = true;
                // Execute the task
                imageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imageUrl);

            }
            return null;
        }

        @Override
        protected void onPostExecute(String o) {
            super.onPostExecute(o);
            AppController.getInstance().removeTask(this.toString());
            // Nothing is touched once the activity is destroyed, though the task entry has already
            // been removed.
            if (isDestroyed()) {
                return;
            }
            if (theBitmap != null) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // All layers are cleared and rebuilt in this order before the new floor bitmap is
                // set, so no object of the previous floor remains.
                mapHelper.clearMap();
                mapHelper.initChairLayer();
                mapHelper.initCustomObjectLayer();
                mapHelper.initRoomLayer();
                mapHelper.initCurrentUserLayer(HomeActivity.this);
                mapHelper.initUserLayer(HomeActivity.this);
                mapHelper.setFloor(theBitmap);
                buttonChangeFloor.setVisibility(View.VISIBLE);
                // Names longer than 24 characters show as 21 characters plus "...".
                String floorName = mapName;
                if (mapName.length() > 24) {
                    floorName = mapName.substring(0, 21) + "...";
                }

                buttonChangeFloor.setText(floorName);
                // The last floor preference and utils.mapId get the numeric floor id, while mapId
                // gets mapIdSet. When a floor is loaded with an empty id, they differ: "6" against
                // "".
                Preference.setLastFloorId(String.valueOf(floorId));
                utils.mapId = String.valueOf(floorId);
                mapId = mapIdSet;
                // The image is saved for reuse on later loads of this floor.
                SaveImageAsyn saveImageAsyn = new SaveImageAsyn(theBitmap, mapId);
                saveImageAsyn.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                progressBar.setVisibility(View.GONE);
                try {
                    // The loaders start after mapId changes, so they query the new floor. Markers
                    // are then redrawn from the stored online users.
                    new LoadChairs().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    new CustomObjectAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    new RoomAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } catch (Exception e) {
                    Utility.saveCommonLog(e);
                }

                if (floorResponse != null) {

                    setMarkers(floorResponse);
                }
                final float[] transparentWindowHeight = {0};

                // When the shared sheet is open, its measured height is taken. If it is still 0, a
                // callback is registered that later updates the array element, but the zoom calls
                // below use the value it holds when they run.
                if (bottomSheetFilters.isAdded()) {
                    // Check if getTransparentHeight has already been called
                    transparentWindowHeight[0] = bottomSheetFilters.calculatedHeight;
                    if (transparentWindowHeight[0] == 0) {
                        // getTransparentHeight has not yet been called
                        // so set the callback as below i.e by setting the object reference

                        bottomSheetFilters.onTransparentHeightMeasured(new BottomSheetOnHome.TransparentHeightMeasured() {
                            public void getTransparentHeight(int height, String type, int id) {

                                transparentWindowHeight[0] = height + id;

                            }
                        });


                    }
                }
                // The zoom to the user's own position uses the stored beacon coordinates and the
                // map view's height. It runs only when the online data has an entry for this user.
                if (whereIam) {
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    Gson gson = gsonBuilder.create();
                    CheckSMSResponse checkSMSResponse = gson.fromJson(Preference.getUserData(), CheckSMSResponse.class);
                    if (floorResponse != null) {
                        ProcessedUserResponseData coordinate = Utility.getFloorResponse(checkSMSResponse.getId(), floorResponse);
                        if (coordinate != null) {
                            mapHelper.zoomComponents(currentUserCoOrdinate[0], currentUserCoOrdinate[1], 0, 0, Components.CURRENT_USER, mapView.getHeight());
                        }
                    }
                }
                // Zooming to a custom object reads its id from checkUsersResponse. The object is
                // drawn with its selected image and becomes currentCustomObject.
                if (zooming && pointF != null) {
                    CustomObjectDictionaryData customObjectD = yotaDataBase.customObjectDictionaryDao().getCustomObject(Integer.parseInt(checkUsersResponse.getId()));
                    final CustomObjects customObjects = new CustomObjects();
                    customObjects.setIcon(utils.bytesToBitmap(customObjectD.getImageSelectedBytes(), 0.3f));
                    customObjects.setId(String.valueOf(customObjectD.getId()));
                    customObjects.setPoint(new PointF(customObjectD.getX(), customObjectD.getY()));
                    currentCustomObject = customObjects;
                    mapHelper.updateCustomObject(customObjects);
                    if (currentUserMapId != 0 && currentUserMapId == Integer.parseInt(mapId)) {
                        mapHelper.zoomComponentsWithUser(currentUserCoOrdinate[0], currentUserCoOrdinate[1], customObjects.getPoint().x, customObjects.getPoint().y, customObjects.getIcon().getWidth(), customObjects.getIcon().getHeight(), Components.OBJECT);
                    } else {
                        mapHelper.zoomComponents(customObjects.getPoint().x, customObjects.getPoint().y, customObjects.getId(), Components.OBJECT, transparentWindowHeight[0]);
                    }

                }

                // For the user's own id, the zoom goes to the beacon position, with the window
                // height and zoomable id set first. For anyone else, it goes to the given point,
                // sized by the blue-ring bitmap.
                if (userZoom && pointF != null) {
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.blue_cir);
                    int w = bitmap.getWidth();
                    int h = bitmap.getHeight();
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    Gson gson = gsonBuilder.create();
                    CheckSMSResponse checkSMSResponse = gson.fromJson(Preference.getUserData(), CheckSMSResponse.class);
                    if (checkSMSResponse.getId().equalsIgnoreCase(userId)) {
                        mapHelper.setWindowHeight(transparentWindowHeight[0]);
                        mapHelper.setZoomableId(userId);
                        mapHelper.zoomComponents(currentUserCoOrdinate[0], currentUserCoOrdinate[1], 0, 0, Components.CURRENT_USER, transparentWindowHeight[0]);

                    } else
                        mapHelper.zoomComponents(pointF.x, pointF.y, w, h, Components.USER, transparentWindowHeight[0]);
                }
                // A meeting-room zoom runs only while the room sheet is open. It uses the sheet's
                // total height and looks the room up by the id carried in userId.
                if (meetingZooming && pointF != null) {
                    if (bottomSettings.isAdded()) {
                        bottomSettings.onTransparentHeightMeasured(new BottomSettings.TransparentHeightMeasured() {
                            // callback to get transparent height
                            @Override
                            public void getTransparentHeight(int height) {
                                transparentWindowHeight[0] = bottomSettings.totalHeight;
                            }
                        });
                        transparentWindowHeight[0] = bottomSettings.totalHeight;
                        RoomDictionaryData meetingRoom = YotaDataBase.getYotaDatabase(HomeActivity.this).roomDictionaryDataDao().getRoom(Integer.parseInt(userId));

                        mapHelper.zoomComponents(pointF.x, pointF.y, meetingRoom.getWidth(), meetingRoom.getHeight(), Components.MEETING_ROOM, transparentWindowHeight[0]);
                    }
                }
            } else {
                // On failure only the dialog is dismissed. The previous floor, mapId and progress
                // bar stay as they were.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

        }
    }


}
