/*
 * Shows one workplace, passed in the "workplace" intent extra, and lets the user reserve it,
 * cancel their own reservation, or open the card of the person holding it. onCreate reads the
 * workplace, copies the cached users from the Room database and parses the signed-in user from
 * preferences; initView then chooses a layout from getReserveBy(). OK sends a booking or cancel
 * request through Retrofit, gated by a connectivity check that depends on the user's category.
 * Success paths return RESULT_OK with "chair_id" and a "work" tag of "book", "cancel" or "user"
 * and finish; the cancel button finishes with RESULT_CANCELED.
 */
package com.evtelin.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaderFactory;
import com.bumptech.glide.load.model.LazyHeaders;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evtelin.R;
import com.evtelin.apiTraking.RestApiHitResult;
import com.evtelin.apiTraking.RestApiStatistics;
import com.evtelin.custom.CircularImageView;
import com.evtelin.custom_fonts.RobotoRegularTextView;
import com.evtelin.data.AppController;
import com.evtelin.retrofit.CommunicationApi;
import com.evtelin.retrofit.service.SmartOfficeService;
import com.evtelin.roomdatabase.YotaDataBase;
import com.evtelin.server_request.CheckSMSResponse;
import com.evtelin.server_request.CheckUsersResponse;
import com.evtelin.server_request.OTPResponse;
import com.evtelin.server_request.ProcessedUserResponse;
import com.evtelin.server_request.ProcessedUserResponseData;
import com.evtelin.server_request.TrackingUsersResponse;
import com.evtelin.server_request.WorkPlaceBookingRequest;
import com.evtelin.server_request.WorkPlaceResponseData;
import com.evtelin.utils.Preference;
import com.evtelin.utils.Utility;

import java.util.ArrayList;

import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.impl.auth.BasicScheme;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TrackingActivity extends AppCompatActivity implements View.OnClickListener {

    ImageView onlineShow;
    TextView userName, desg, onlineStatus;
    private ImageView chairIcon;
    private RobotoRegularTextView chairText;
    RelativeLayout userInfo;
    private Button ok, cancel;
    private CircularImageView userImg;
    /**
     * Snapshot of the cached users built in onCreate; initView and the card click handler both
     * search its labels for the workplace's user id.
     */
    TrackingUsersResponse trackingUsersResponse;
    /**
     * Workplace from the intent; when it is null no layout branch runs and both buttons do
     * nothing.
     */
    WorkPlaceResponseData place;
    /**
     * Signed-in user parsed once in onCreate; its category picks the connectivity check used
     * before each request.
     */
    CheckSMSResponse userDataa;
    /**
     * Sent as the request id; keeps its empty default when no workplace extra is given.
     */
    String workPlaceId = "";
    ProgressDialog progress_dialog;
    WorkPlaceBookingRequest workPlaceBookingRequest;
    /**
     * Online users, filled only while another user's reservation is shown; getOnlineOfflineStatus
     * reads a null list as everyone offline.
     */
    ArrayList<ProcessedUserResponseData> processedUserResponseData;
    /**
     * Anchor view for every Snackbar shown from the request callbacks.
     */
    View view;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utility.changeLang("ru", this);
        // FLAG_SHOW_WHEN_LOCKED lets this window appear above the lock screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.tracking_activity);

        place = (WorkPlaceResponseData) getIntent().getSerializableExtra("workplace");
        if (place != null) {
            // Appending "" turns the numeric id into text, so an id of 42 becomes "42".
            workPlaceId = place.getId() + "";
        }

        progress_dialog = new ProgressDialog(TrackingActivity.this);
        progress_dialog.setMessage(getString(R.string.please_wait));
        // Wrapped in an "OK" response object so the lookups below can iterate getTrackingLabels().
        trackingUsersResponse = new TrackingUsersResponse("OK", new ArrayList<>(YotaDataBase.getYotaDatabase(this).checkUserResponseDao().getUsers()));
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();
        userDataa = gson.fromJson(Preference.getUserData(), CheckSMSResponse.class);
        initView();
    }

    private void initView() {
        chairIcon = findViewById(R.id.chairIcon);
        chairText = findViewById(R.id.chairText);
        userName = findViewById(R.id.user_name);
        desg = findViewById(R.id.user_job_role);
        onlineStatus = findViewById(R.id.online_status);
        onlineShow = findViewById(R.id.firstIcon);
        userImg = findViewById(R.id.user_img);
        userInfo = findViewById(R.id.userInfo);
        ok = findViewById(R.id.ok);
        cancel = findViewById(R.id.cancel);
        view = findViewById(R.id.view);

        // Three layouts: getReserveBy() null or "" means a free seat with a reserve prompt, "self"
        // means the user's own reservation with a cancel prompt, and any other value means someone
        // else holds it and their card is shown.
        if (place != null) {
            if (place.getReserveBy() != null) {
                if (place.getReserveBy().equalsIgnoreCase("")) {
                    chairIcon.setImageResource(R.drawable.ic_icon_armchair_for);
                    chairText.setText(getString(R.string.reserve_workplace) + " " + place.getUniqueCode() + "?");
                } else {
                    if (!place.getReserveBy().equalsIgnoreCase("self")) {
                        byte[] decodedString = Base64.decode(place.getImageReservedByUserBytes(), Base64.DEFAULT);
                        chairIcon.setImageResource(R.drawable.ic_icon_armchair_for);
                        userInfo.setVisibility(View.VISIBLE);
                        CheckUsersResponse users = null;
                        // Linear search comparing each cached id, ignoring case, with
                        // place.getUserId() as text; the first match wins and users stays null if
                        // none matches.
                        for (CheckUsersResponse checkusersresponse : trackingUsersResponse.getTrackingLabels()) {
                            if (checkusersresponse.getId().equalsIgnoreCase(String.valueOf(place.getUserId()))) {
                                users = checkusersresponse;
                                break;
                            }
                        }

                        if (users != null) {
                            if (users.getName() != null) {
                                // Splits the full name at the first space only, so "A B C" puts
                                // "A" in the name row and the remainder "B C" in the row below; a
                                // name with no space fills only the name row.
                                String data = (users.getName().contains(" ")) ? users.getName().split(" ", 2)[0] : users.getName();
                                userName.setText("" + data);
                            } else {
                                userName.setText("");
                            }
                            desg.setText("" + ((users.getName() != null && users.getName().contains(" ")) ? users.getName().split(" ", 2)[1] : ""));
                            onlineStatus.setText("" + users.getPost());

                            Gson gson = new GsonBuilder().create();
                            // Online users come from a JSON string in preferences; if it parses to
                            // null the list keeps its earlier value and the status check below
                            // reports offline.
                            ProcessedUserResponse gsonOnlineData = gson.fromJson(Preference.getOnlineUsers(), ProcessedUserResponse.class);
                            if (gsonOnlineData != null) {
                                processedUserResponseData = gsonOnlineData.getProcessedTrackingLabels();
                            }

                            if (getOnlineOfflineStatus(users.getId())) {
                                onlineShow.setImageResource(R.drawable.ic_icon_user_online);
                            } else {
                                onlineShow.setImageResource(R.drawable.ic_icon_user_offline);
                            }
                            if (users.getAvatarImageUrl() != null) {
                                // Runs on the thread-pool executor rather than the serial default,
                                // so this download does not queue behind other AsyncTasks; the
                                // image view changes only when onPostExecute receives a bitmap.
                                new LoadBitmap().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, users.getAvatarImageUrl());
                            } else {
                                userImg.setImageResource(R.drawable.ic_empty_avatar);
                            }
                        } else {
                            userInfo.setVisibility(View.GONE);
                        }
                        chairText.setText(getString(R.string.place_Reserved));
                        // For another user's seat only OK remains, and OK simply closes with
                        // RESULT_CANCELED.
                        cancel.setVisibility(View.GONE);

                        // Clicking the card repeats the lookup, stores the user's current online
                        // flag on the object and returns that user with "work" set to "user" and
                        // the chair id.
                        userInfo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                CheckUsersResponse user = null;
                                for (CheckUsersResponse checkusersresponse : trackingUsersResponse.getTrackingLabels()) {
                                    if (checkusersresponse.getId().equalsIgnoreCase(String.valueOf(place.getUserId()))) {
                                        user = checkusersresponse;
                                        break;
                                    }
                                }
                                Intent i = new Intent();
                                i.putExtra("chair_id", place.getId());
                                user.setVisible(getOnlineOfflineStatus(user.getId()));
                                i.putExtra("user", user);
                                i.putExtra("work", "user");
                                setResult(Activity.RESULT_OK, i);
                                finish();
                            }});
                    } else {
                        chairIcon.setImageResource(R.drawable.ic_icon_armchair_for_large_red);
                        cancel.setText(getString(R.string.not_Cancel_Res));
                        // The cancel prompt is split with limit 4 into space-separated pieces and
                        // laid out as two lines of two pieces each, with the seat code on a third
                        // line; any words beyond the fourth stay attached to the fourth piece.
                        chairText.setText(getString(R.string.cancel_res_Work).split(" ", 4)[0] + " " + getString(R.string.cancel_res_Work).split(" ", 4)[1] + "\n" + getString(R.string.cancel_res_Work).split(" ", 4)[2] + " " + getString(R.string.cancel_res_Work).split(" ", 4)[3] + "\n " + place.getUniqueCode() + "?");
                    }
                }
            } else {
                // With no reservation field the free-seat image is decoded only to see whether it
                // is a valid bitmap; the armchair icon is set only when decoding succeeds, and the
                // reserve prompt is shown either way.
                byte[] decodedString = Base64.decode(place.getImageFreeBytes(), Base64.DEFAULT);
                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                if (decodedByte != null) {
                    chairIcon.setImageResource(R.drawable.ic_icon_armchair_for);
                }
                chairText.setText(getString(R.string.reserve_workplace) + " " + place.getUniqueCode() + "?");
            }
        }
        ok.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    /**
     * True only when some entry in processedUserResponseData has this id, compared ignoring case;
     * false for a null list or no match.
     */
    public boolean getOnlineOfflineStatus(String id) {

        boolean status = false;
        if (processedUserResponseData != null) {
            for (ProcessedUserResponseData process : processedUserResponseData) {
                if (process.getId().equalsIgnoreCase(id)) {
                    status = true;
                    return status;
                }
            }
            return status;
        } else {
            return false;
        }
    }

    @Override
    public void onClick(View view) {
        // Every cancel branch ends the screen with RESULT_CANCELED; nothing happens when place is
        // null.
        switch (view.getId()) {
            case R.id.cancel:
                if (place != null) {
                    if (place.getReserveBy() != null) {
                        if (place.getReserveBy().equalsIgnoreCase("")) {
                            setResult(Activity.RESULT_CANCELED);
                            finish();
                        } else {
                            if (place.getReserveBy().equalsIgnoreCase("self")) {
                                setResult(Activity.RESULT_CANCELED);
                                finish();
                            } else {
                                setResult(Activity.RESULT_CANCELED);
                                finish();
                            }
                        }
                    } else {
                        setResult(Activity.RESULT_CANCELED);
                        finish();
                    }
                }
                break;
            // OK books a free seat (reserveBy null or ""), cancels when reserveBy is "self", and
            // otherwise just closes with RESULT_CANCELED.
            case R.id.ok:
                if (place != null) {
                    if (place.getReserveBy() != null) {
                        if (place.getReserveBy().equalsIgnoreCase("")) {
                            makeBookingRequestSs();
                        } else {
                            if (place.getReserveBy().equalsIgnoreCase("self")) {
                                makeCancelRequestSs();
                            } else {
                                setResult(Activity.RESULT_CANCELED);
                                finish();
                            }
                        }
                    } else {
                        makeBookingRequestSs();
                    }
                }
                break;
        }
    }

    /**
     * Category "1" needs any connection, other categories need Wi-Fi, matching makeBookingRequest,
     * which attaches the current Wi-Fi SSID for those same categories.
     */
    public void makeBookingRequestSs() {
        if (userDataa.getCategory().equalsIgnoreCase("1")) {
            if (Utility.isInternetConnected(TrackingActivity.this)) {

                makeBookingRequest();
            } else {
                Utility.showToast(TrackingActivity.this, getString(R.string.no_internet));
            }
        } else {
            if (Utility.isInternetConnectedWifi(TrackingActivity.this)) {
                makeBookingRequest();
            } else {
                Utility.showToast(TrackingActivity.this, getString(R.string.no_internet));
            }
        }
    }

    /**
     * Same category-based gating as makeBookingRequestSs, leading to the cancellation call.
     */
    public void makeCancelRequestSs() {
        if (userDataa.getCategory().equalsIgnoreCase("1")) {
            if (Utility.isInternetConnected(TrackingActivity.this)) {

                cancelBookingRequest();
            } else {
                Utility.showToast(TrackingActivity.this, getString(R.string.no_internet));
            }
        } else {
            if (Utility.isInternetConnectedWifi(TrackingActivity.this)) {
                cancelBookingRequest();
            } else {
                Utility.showToast(TrackingActivity.this, getString(R.string.no_internet));
            }
        }
    }




    /**
     * setCancelable(false) keeps the back button from dismissing the dialog while a request is in
     * flight; both callbacks hide it again.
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
     * Builds the request from workPlaceId and the signed-in user's id, creates a Retrofit instance
     * against the stored base URL for this one call, and sends setBooking with a Basic
     * authorization header.
     */
    private void makeBookingRequest() {
        CheckSMSResponse userData = null;
        Gson gson = null;
        gson = new GsonBuilder().create();
        userData = gson.fromJson(Preference.getUserData(), CheckSMSResponse.class);
        workPlaceBookingRequest = new WorkPlaceBookingRequest();
        workPlaceBookingRequest.setId(workPlaceId);
        workPlaceBookingRequest.setReservedByLabelId(userData.getId());
        showProgressDialog();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Preference.getAPPURL())
                .addConverterFactory(GsonConverterFactory.create())
                .client(CommunicationApi.getDefaultOkHttpClient())
                .build();

        SmartOfficeService smartOfficeService = retrofit.create(SmartOfficeService.class);
        // The call is made only when stored user data is non-empty; the token UUID, and the SSID
        // for non-"1" categories, are added just before sending.
        if (!Preference.getUserData().equalsIgnoreCase("")) {
            workPlaceBookingRequest.setTokenUUID(Preference.getTokenUUID());
            if (!userData.getCategory().equalsIgnoreCase("1")) {
                workPlaceBookingRequest.setWifiSSID(Utility.getCurrentWifiSSID(getApplicationContext()));
            }
            GsonBuilder gsonBuilder = new GsonBuilder();
            gson = gsonBuilder.create();
            CheckSMSResponse userDataa = gson.fromJson(Preference.getUserData(), CheckSMSResponse.class);
            // Basic credentials use the uid as both username and password; BasicScheme encodes
            // "uid:uid" in Base64 and getValue() yields the full "Basic ..." header text.
            String authorization = BasicScheme.authenticate(new UsernamePasswordCredentials(userDataa.getUid(), userDataa.getUid()), "UTF-8", false).getValue();
            // Statistics entry for this endpoint; recorded as success whenever a parsed body
            // arrives, and as failure on an error body or a transport failure.
            final RestApiHitResult restApiHitResult = Utility.getRestApiHitResultObject("rest/setWorkplaceReservedState");
            smartOfficeService.setBooking(authorization, workPlaceBookingRequest).enqueue(new Callback<OTPResponse>() {
                @Override
                public void onResponse(Call<OTPResponse> call, Response<OTPResponse> response) {
                    hideProgressDialog();
                    // Retrofit leaves body() null for non-2xx responses, which are handled through
                    // errorBody() below.
                    if (response.body() != null) {
                        RestApiStatistics.getInstance().addApi(restApiHitResult, true);
                        if (response.body().getRESULT_SUCCESS() != null) {
                            // On "OK" the local place is marked "self", a confirmation Snackbar is
                            // shown, and the caller gets the chair id with "work" set to "book".
                            if (response.body().getRESULT_SUCCESS().equalsIgnoreCase("OK")) {

                                place.setReserveBy("self");
                                Snackbar.make(view, getString(R.string.booking_conf), Snackbar.LENGTH_LONG).show();
                                Intent i = new Intent();
                                i.putExtra("chair_id", place.getId());
                                i.putExtra("work", "book");
                                setResult(Activity.RESULT_OK, i);
                                finish();
                            }
                        } else {
                            // When the body has no RESULT_SUCCESS field, the server's
                            // RESULT_FAILURE text is shown instead.
                            Snackbar.make(view, response.body().getRESULT_FAILURE(), Snackbar.LENGTH_LONG).show();
                        }
                    } else {
                        RestApiStatistics.getInstance().addApi(restApiHitResult, false);
                        try {
                            // Error bodies are read as JSON with a RESULT_FAILURE key; any read or
                            // parse exception shows the exception's message instead.
                            JSONObject obj = new JSONObject(response.errorBody().string());
                            String key = obj.getString("RESULT_FAILURE");
                            Snackbar.make(view, key, Snackbar.LENGTH_LONG).show();
                        } catch (Exception e) {
                            Snackbar.make(view, e.getMessage(), Snackbar.LENGTH_LONG).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<OTPResponse> call, Throwable t) {
                    // Transport failures only record the failure and close the dialog; no message
                    // is shown and the screen stays open.
                    RestApiStatistics.getInstance().addApi(restApiHitResult, false);
                    hideProgressDialog();
                }
            });
        }
    }

    /**
     * Sends the same request fields and authorization as makeBookingRequest, but calls
     * cancelBooking and on success returns "work" set to "cancel".
     */
    private void cancelBookingRequest() {

        CheckSMSResponse userData = null;
        Gson gson = null;
        gson = new GsonBuilder().create();
        userData = gson.fromJson(Preference.getUserData(), CheckSMSResponse.class);
        workPlaceBookingRequest = new WorkPlaceBookingRequest();
        workPlaceBookingRequest.setId(workPlaceId);
        workPlaceBookingRequest.setReservedByLabelId(userData.getId());
        showProgressDialog();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Preference.getAPPURL())
                .addConverterFactory(GsonConverterFactory.create())
                .client(CommunicationApi.getDefaultOkHttpClient())
                .build();

        SmartOfficeService smartOfficeService = retrofit.create(SmartOfficeService.class);
        if (!Preference.getUserData().equalsIgnoreCase("")) {
            workPlaceBookingRequest.setTokenUUID(Preference.getTokenUUID());
            if (!userData.getCategory().equalsIgnoreCase("1")) {
                workPlaceBookingRequest.setWifiSSID(Utility.getCurrentWifiSSID(getApplicationContext()));
            }
            GsonBuilder gsonBuilder = new GsonBuilder();
            gson = gsonBuilder.create();
            CheckSMSResponse userDataa = gson.fromJson(Preference.getUserData(), CheckSMSResponse.class);
            String authorization = BasicScheme.authenticate(new UsernamePasswordCredentials(userDataa.getUid(), userDataa.getUid()), "UTF-8", false).getValue();
            final RestApiHitResult apiHitResult = Utility.getRestApiHitResultObject("rest/cancelWorkplaceReserve");
            smartOfficeService.cancelBooking(authorization, workPlaceBookingRequest).enqueue(new Callback<OTPResponse>() {
                @Override
                public void onResponse(Call<OTPResponse> call, Response<OTPResponse> response) {
                    hideProgressDialog();
                    if (response.body() != null) {
                        RestApiStatistics.getInstance().addApi(apiHitResult, true);
                        if (response.body().getRESULT_SUCCESS() != null) {
                            if (response.body().getRESULT_SUCCESS().equalsIgnoreCase("OK")) {
                                Snackbar.make(view, getString(R.string.cancel_book), Snackbar.LENGTH_LONG).show();
                                // new String() is empty, the same value initView treats as a free,
                                // reservable seat.
                                place.setReserveBy(new String());
                                Intent i = new Intent();
                                i.putExtra("chair_id", place.getId());
                                i.putExtra("work", "cancel");
                                setResult(Activity.RESULT_OK, i);
                                finish();
                            }
                        } else {
                            Snackbar.make(view, response.body().getRESULT_FAILURE(), Snackbar.LENGTH_LONG).show();
                        }
                    } else {
                        try {
                            RestApiStatistics.getInstance().addApi(apiHitResult, false);
                            JSONObject obj = new JSONObject(response.errorBody().string());
                            String key = obj.getString("RESULT_FAILURE");
                            Snackbar.make(view, key, Snackbar.LENGTH_LONG).show();

                        } catch (Exception e) {
                            Snackbar.make(view, e.getMessage(), Snackbar.LENGTH_LONG).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<OTPResponse> call, Throwable t) {
                    RestApiStatistics.getInstance().addApi(apiHitResult, false);
                    hideProgressDialog();
                }
            });
        }
    }

    /**
     * Registers itself with AppController under its toString() key when constructed and removes
     * that key in onPostExecute; the downloaded bitmap travels through the theBitmap field, not
     * through the String result.
     */
    class LoadBitmap extends AsyncTask<String, Void, String> {

        Bitmap theBitmap;

        LoadBitmap() {
            AppController.getInstance().addTask(toString(), this);
        }

        @Override
        protected String doInBackground(String... imgUrl) {
            try {
                CheckSMSResponse chekUser = new GsonBuilder().create().fromJson(Preference.getUserData(), CheckSMSResponse.class);
                LazyHeaders lazyheader = new LazyHeaders.Builder()
                        .addHeader("Authorization", new BasicAuthorization(chekUser.getUid(), chekUser.getUid()))
                        .build();
                // Drops the path's first character before appending it to the base URL, so a base
                // ending in "/" plus "/img/5.png" gives a single slash before "img/5.png".
                String url = Preference.getAPPURL() + imgUrl[0].substring(1, imgUrl[0].length());
                // into(-1, -1) asks for the original size and get() blocks until decoding ends,
                // which is acceptable here because doInBackground runs off the UI thread; SOURCE
                // caches the downloaded original data on disk.
                theBitmap = Glide.
                        with(TrackingActivity.this)
                        .load(new GlideUrl(url, lazyheader))
                        .asBitmap()
                        .format(DecodeFormat.PREFER_ARGB_8888)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(-1, -1).get();

            } catch (Exception e) {
            }
            // Any exception above leaves theBitmap null, so onPostExecute leaves the avatar view
            // unchanged.
            return null;
        }

        @Override
        protected void onPostExecute(String b) {
            super.onPostExecute(b);
            AppController.getInstance().removeTask(this.toString());
            if (theBitmap != null) {
                userImg.setImageBitmap(theBitmap);
            }
        }
    }

    /**
     * Glide calls buildHeader when the image request is made, producing the same
     * uid-as-both-credentials Basic header used by the booking calls.
     */
    public class BasicAuthorization implements LazyHeaderFactory {
        private final String username;
        private final String password;

        public BasicAuthorization(final String username,
                                  final String password) {
            this.username = username;
            this.password = password;
        }

        @Override
        public String buildHeader() {
            return BasicScheme.authenticate(new UsernamePasswordCredentials(username, password), "UTF-8", false).getValue();
        }
    }
}
