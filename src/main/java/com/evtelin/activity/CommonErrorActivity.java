/*
 * Shows one error screen whose message, icon, contact details and button depend on the "type"
 * extra of the starting intent, and lets the user retry or leave from it. onCreate reads the
 * extras, binds the views and parses the stored settings and user JSON, then setContactDetails
 * picks the layout for the type, with setBasicDetails filling the IT-support phone and mail.
 * Clicks lead to a phone call through the CALL_PHONE permission flow, a mail intent, an OTP resend
 * that returns RESULT_OK to the caller, or a master-token request that opens HomeActivity. A local
 * broadcast receiver, registered only between onStart and onStop, closes internet-error screens.
 * onBackPressed, onDestroy and setErrorCode keep per-type instance flags in Preference.
 */
package com.evtelin.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evtelin.R;
import com.evtelin.apiTraking.RestApiHitResult;
import com.evtelin.apiTraking.RestApiStatistics;
import com.evtelin.custom_fonts.RobotoRegularTextView;
import com.evtelin.retrofit.CommunicationApi;
import com.evtelin.retrofit.service.SmartOfficeService;
import com.evtelin.server_request.CheckSMSResponse;
import com.evtelin.server_request.HIDInvitationRequest;
import com.evtelin.server_request.OTPRequest;
import com.evtelin.server_request.OTPResponse;
import com.evtelin.server_request.SettingResponse;
import com.evtelin.utils.Preference;
import com.evtelin.utils.Utility;
import com.evtelin.utils.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.impl.auth.BasicScheme;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * This class use for common error, its get errorType
 * from intent calling each intent have diff msg according
 * to error type
 * On check sms api it shows internet, server error , blocked user
 * */

public class CommonErrorActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Passed to requestPermissions in showPermission and matched in onRequestPermissionsResult;
     * results carrying any other code are ignored there.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Local broadcast action the receiver listens for; a broadcast with it closes this screen only
     * while it shows an internet error.
     */
    public static final String RESPONSE_ACTION = "internet_data_fetch";
    /**
     * Static, so one flag is shared by all instances; it is true only between onResume and onPause
     * and is read through isActivityRunning.
     */
    private static boolean activityRunning;
    /**
     * Parsed in onCreate from the stored user JSON; null when nothing is stored, which the "5004"
     * case uses to choose which phone number to show.
     */
    CheckSMSResponse userData;
    /**
     * type comes from the "type" extra and selects the layout, back behaviour and click actions;
     * phoneNo comes from the "phone" extra and is what the OTP resend sends.
     */
    String type,phoneNo;
    private Button sendNewCode;
    private TextView textViewErrorMsg;
    private ImageView imageViewErrorImg,imageViewCross;
    private TextView textViewContactNo;
    private TextView textViewContactMail;
    private RobotoRegularTextView masterMsg;
    private TextView contactLabel;
    Intent intent;
    private static final String TAG = "CommonErrorActivity";
    ProgressDialog progress_dialog;
    View view;
    OTPRequest otpRequest;
    /**
     * Parsed in onCreate from stored settings; when it is null, setBasicDetails shows built-in
     * contact values instead.
     */
    SettingResponse settingResponse;


    /**
     * Reacts only while registered (onStart to onStop); the "data" extra is read, but the decision
     * rests on type alone.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String str = intent.getStringExtra("data");
            // Only the two internet error types close on this broadcast; other error screens stay
            // open.
            if(type.equalsIgnoreCase(Constants.ERROR_NO_INTERNET) || type.equalsIgnoreCase("internet_error")) {
                finish();
            }


        }
    };
    /**
     * Called from onStart and paired with unRegisterBroadcast in onStop, so the receiver is live
     * only while the screen is started.
     */
    public void registerBroadCast() {
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter(RESPONSE_ACTION));
    }

    public void unRegisterBroadcast() {
        if (broadcastReceiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_error);

        // Changes the locale before any getString call below, so texts set by setContactDetails
        // come from the "ru" resources.
        setLocale("ru");

        intent = getIntent();
        if(intent.hasExtra("type")) {
            type = intent.getStringExtra("type");

        }

        if(intent.hasExtra("phone")) {

            phoneNo = intent.getStringExtra("phone");

        }

        // Views must be bound before setContactDetails writes to them.
        initView();

        Gson gson = new GsonBuilder().create();
        final String setting_response_pref = Preference.getSettings();
        // Must be parsed before setContactDetails, because setBasicDetails reads settingResponse
        // and the "5004" case reads userData.
        settingResponse = gson.fromJson(setting_response_pref, SettingResponse.class);


        final String user_data_str = Preference.getUserData();
        final Gson gsonObj = new GsonBuilder().create();
        userData = gsonObj.fromJson(user_data_str, CheckSMSResponse.class);

        // Runs last, once views, settings and user data are ready; for "5008" it leaves this
        // screen at once.
        setContactDetails();
    }

    /**
     * Replaces the locale in the Resources configuration, so later resource lookups through it use
     * the new language.
     */
    public void setLocale(String lang) {

        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
    }


    /**
     * According to type set errorMsg, icon image,
     * contact label and contact numbers and mail id
     * */

    private void setContactDetails() {
        // Each case sets the same group of views; a type not listed leaves the layout as inflated.
        switch (type) {

            // The server, internet and no-internet cases share the crossed-cloud icon, a visible
            // contact label and a hidden button; they differ only in message.
            case "server_error":
                setBasicDetails();

                imageViewErrorImg.setImageResource(R.drawable.ic_cloud_crossed_grey);
                textViewErrorMsg.setText(getString(R.string.no_connection));
                contactLabel.setVisibility(View.VISIBLE);
                sendNewCode.setVisibility(View.INVISIBLE);
                imageViewErrorImg.setVisibility(View.VISIBLE);

                break;

            case "internet_error":
                setBasicDetails();
                imageViewErrorImg.setImageResource(R.drawable.ic_cloud_crossed_grey);
                textViewErrorMsg.setText(getString(R.string.no_internet));
                contactLabel.setVisibility(View.VISIBLE);
                sendNewCode.setVisibility(View.INVISIBLE);
                imageViewErrorImg.setVisibility(View.VISIBLE);
                break;

            // "otp", "5003" and "5012" show the same not-registered message and cancel icon.
            case "otp":
                setBasicDetails();
                imageViewErrorImg.setImageResource(R.drawable.ic_cancel_grey);
                textViewErrorMsg.setText(getString(R.string.user_not_reg));
                contactLabel.setVisibility(View.VISIBLE);
                sendNewCode.setVisibility(View.INVISIBLE);
                imageViewErrorImg.setVisibility(View.VISIBLE);
                break;

            // "timer" and "message" show the button so the user can ask for a new code; its click
            // goes to hitRequestForOTP.
            case "timer":
                messageTimerCommonValues();
                textViewErrorMsg.setText(getString(R.string.time_out));
                break;

            case "message":
                messageTimerCommonValues();
                textViewErrorMsg.setText(getString(R.string.incorrect_code));

                break;

            // Master-type screen hides the contacts; the button sends makeMasterUserRequest, and
            // the underlined label goes straight to HomeActivity.
            case "master_type":

                textViewContactNo.setVisibility(View.GONE);
                textViewContactMail.setVisibility(View.GONE);
                contactLabel.setVisibility(View.VISIBLE);
                imageViewErrorImg.setVisibility(View.INVISIBLE);
                SpannableString contactLabelMsg = new SpannableString(getString(R.string.enter_in_guest));
                contactLabelMsg.setSpan(new UnderlineSpan(), 0, contactLabelMsg.length(), 0);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)contactLabel.getLayoutParams();
                // setMargins takes pixels, so 260 and 60 are raw pixels and scale differently
                // across screen densities.
                params.setMargins(0, 260, 0, 60);
                contactLabel.setLayoutParams(params);

                contactLabel.setText(contactLabelMsg);

                sendNewCode.setVisibility(View.VISIBLE);

                sendNewCode.setText(getString(R.string.yes));
                masterMsg.setVisibility(View.VISIBLE);
                masterMsg.setText(getString(R.string.make_master));
                textViewErrorMsg.setText(getString(R.string.contact_already_use));
                break;

            case "5003":
                setBasicDetails();
                imageViewErrorImg.setImageResource(R.drawable.ic_cancel_grey);
                textViewErrorMsg.setText(getString(R.string.user_not_reg));
                contactLabel.setVisibility(View.VISIBLE);
                sendNewCode.setVisibility(View.INVISIBLE);
                imageViewErrorImg.setVisibility(View.VISIBLE);
                break;

            case "5004":
                textViewContactNo.setVisibility(View.VISIBLE);
                textViewContactMail.setVisibility(View.VISIBLE);
                setBasicDetails();
                imageViewErrorImg.setImageResource(R.drawable.ic_lock);
                imageViewErrorImg.setVisibility(View.VISIBLE);
                // Message is built as phone_blocked1 + " \n" + number + " " + phone_blocked2; with
                // phoneNo "9001234567" and no stored user it reads "<blocked1> \n+7 9001234567
                // <blocked2>".
                String contactMsg = getString(R.string.phone_blocked1);

                // With no stored user the "phone" extra is shown after a "+7 " prefix; with a
                // stored user the saved mobile number is shown as stored.
                if (userData == null) {
                    String perfix = "+7 ";
                    contactMsg = contactMsg + " \n" + perfix + phoneNo + " ";
                } else {
                    contactMsg = contactMsg + " \n" + Preference.getUserMobileNumber() + " ";
                }
                contactMsg = contactMsg + getString(R.string.phone_blocked2);

                textViewErrorMsg.setText(contactMsg);
                contactLabel.setText(getString(R.string.contact_it_support));
                contactLabel.setVisibility(View.VISIBLE);
                sendNewCode.setVisibility(View.INVISIBLE);
                break;

            case Constants.ERROR_NO_INTERNET:
                setBasicDetails();
                imageViewErrorImg.setImageResource(R.drawable.ic_cloud_crossed_grey);
                textViewErrorMsg.setText(getString(R.string.no_connection));
                contactLabel.setVisibility(View.VISIBLE);
                sendNewCode.setVisibility(View.INVISIBLE);
                imageViewErrorImg.setVisibility(View.VISIBLE);
                break;

            // Forwards to DPADocActivity with the same type and closes itself, so no error layout
            // is shown for this code.
            case "5008":
                Intent intent = new Intent(this, DPADocActivity.class);
                intent.putExtra("type" , "5008");
                startActivity(intent);
                finish();
                break;

            // Only "5010" shows the cross; tapping it finishes the screen.
            case "5010":
                setBasicDetails();
                imageViewErrorImg.setImageResource(R.drawable.ic_wifi_error);
                imageViewErrorImg.setVisibility(View.VISIBLE);
                textViewErrorMsg.setText(getString(R.string.wrong_access_point));
                contactLabel.setText(getString(R.string.connect_to_corporate_wifi));
                contactLabel.setVisibility(View.VISIBLE);
                textViewContactNo.setVisibility(View.INVISIBLE);
                textViewContactMail.setVisibility(View.INVISIBLE);
                imageViewCross.setVisibility(View.VISIBLE);
                sendNewCode.setVisibility(View.INVISIBLE);

                break;

            // "5011" shows both contact views with the lock icon and the IT-support label.
            case "5011":
                setBasicDetails();
                textViewContactNo.setVisibility(View.VISIBLE);
                textViewContactMail.setVisibility(View.VISIBLE);
                imageViewErrorImg.setImageResource(R.drawable.ic_lock);
                imageViewErrorImg.setVisibility(View.VISIBLE);
                textViewErrorMsg.setText(getString(R.string.account_blocked_header));
                contactLabel.setText(getString(R.string.contact_it_support));
                contactLabel.setVisibility(View.VISIBLE);
                textViewContactMail.setVisibility(View.VISIBLE);
                sendNewCode.setVisibility(View.INVISIBLE);

                break;

            case "5012":
                setBasicDetails();
                imageViewErrorImg.setImageResource(R.drawable.ic_cancel_grey);
                textViewErrorMsg.setText(getString(R.string.user_not_reg));
                contactLabel.setVisibility(View.VISIBLE);
                sendNewCode.setVisibility(View.INVISIBLE);
                imageViewErrorImg.setVisibility(View.VISIBLE);
                break;
        }


    }

    /**
     * for message and timer common values
     * */

    private void messageTimerCommonValues() {
        // Contact details are filled first, then the label text is replaced with the IT contact
        // string.
        setBasicDetails();
        contactLabel.setText(getString(R.string.it_contact));
        contactLabel.setVisibility(View.VISIBLE);
        sendNewCode.setVisibility(View.VISIBLE);
        imageViewErrorImg.setVisibility(View.INVISIBLE);
    }


    /**
     * set contact numbers
     * */

    private void setBasicDetails() {

        // Phone and mail are shown underlined, whether taken from settings or from the fallback
        // strings below.
        if (settingResponse != null) {

            SpannableString contactNoMsg = new SpannableString(settingResponse.getItServicePhone());
            contactNoMsg.setSpan(new UnderlineSpan(), 0, contactNoMsg.length(), 0);
            textViewContactNo.setText(contactNoMsg);

            SpannableString contactMailMsg = new SpannableString(settingResponse.getItServiceMail());
            contactMailMsg.setSpan(new UnderlineSpan(), 0, contactMailMsg.length(), 0);
            textViewContactMail.setText(contactMailMsg);
        }

        else {
            SpannableString contactNoMsg = new SpannableString("+70000000000");
            contactNoMsg.setSpan(new UnderlineSpan(), 0, contactNoMsg.length(), 0);
            textViewContactNo.setText(contactNoMsg);

            SpannableString contactMailMsg = new SpannableString("helpdesk@support.example");
            contactMailMsg.setSpan(new UnderlineSpan(), 0, contactMailMsg.length(), 0);
            textViewContactMail.setText(contactMailMsg);
        }
    }


    private void initView() {
        textViewErrorMsg = findViewById(R.id.errorMsg);
        imageViewErrorImg = findViewById(R.id.errorImg);
        textViewContactNo = findViewById(R.id.contactNo);
        textViewContactMail = findViewById(R.id.contactMail);
        masterMsg = findViewById(R.id.masterMsg);
        contactLabel = findViewById(R.id.contactLabel);
        sendNewCode = findViewById(R.id.send_new_code);
        imageViewCross = findViewById(R.id.cross);
        view = findViewById(R.id.parentLayout);



        // One dialog serves both network requests through showProgressDialog and
        // hideProgressDialog.
        progress_dialog = new ProgressDialog(this);
        progress_dialog.setMessage(getString(R.string.please_wait));

        // These four views share onClick, which dispatches on view id; the mail view gets its own
        // listener instead.
        sendNewCode.setOnClickListener(this);
        contactLabel.setOnClickListener(this);
        textViewContactNo.setOnClickListener(this);
        imageViewCross.setOnClickListener(this);

        textViewContactMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makeMail();
            }
        });
    }

    private void startCall() {
        // ACTION_CALL dials without a confirmation step and requires CALL_PHONE, hence the check
        // below.
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        // A shown number starting with "+" is dialled as shown; any other gets a leading "+", so
        // "71234567890" dials "tel:+71234567890".
        String shown = textViewContactNo.getText().toString();
        String toDial = "tel:" + (shown.startsWith("+") ? shown : "+" + shown);
        callIntent.setData(Uri.parse(toDial));
        // Without permission the built intent is dropped and showPermission asks; a grant leads
        // back to startCall, which rebuilds it.
        if (ActivityCompat.checkSelfPermission(CommonErrorActivity.this, Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            showPermission();
        } else {
            startActivity(callIntent);
        }
    }

    public void showProgressDialog() {
        if (progress_dialog != null)
            progress_dialog.show();
    }

    public void hideProgressDialog() {
        if (progress_dialog != null)
            progress_dialog.dismiss();
    }

    @Override
    public void onClick(View v) {

        // Dispatches on the clicked view's id; ids not listed do nothing.
        switch (v.getId()) {
            case R.id.contactNo:
                startCall();
                break;

            case R.id.send_new_code:

                //For master type dialog
                if(type.equalsIgnoreCase("master_type")) {
                    final Gson gsonObj = new GsonBuilder().create();
                    final String user_data_str = Preference.getUserData();
                    CheckSMSResponse userData;

                    userData = gsonObj.fromJson(user_data_str, CheckSMSResponse.class);
                    // Category "1" accepts any connection; every other category needs Wi-Fi before
                    // the master request is sent.
                    if (userData.getCategory().equalsIgnoreCase("1")) {
                        if (Utility.isInternetConnected(this)) {
                            makeMasterUserRequest();
                        } else {
                            Utility.showToast(this, getString(R.string.no_internet));
                        }
                    }

                    else {
                        if (Utility.isInternetConnectedWifi(this)) {
                            makeMasterUserRequest();
                        } else {
                            Utility.showToast(this, getString(R.string.no_internet));
                        }
                    }

                }

                else {
                    // Every non-master type reuses the button to resend the OTP.
                    hitRequestForOTP();
                }
                break;

            case R.id.contactLabel:

                // The label acts only on the master-type screen; on other types the click does
                // nothing.
                if(type.equalsIgnoreCase("master_type")) {
                    // Sets the same flag that a successful master request sets before opening
                    // HomeActivity.
                    Preference.setMasterPageVisit(true);
                    startActivity(new Intent(CommonErrorActivity.this, HomeActivity.class));
                    finish();
                }
                break;

            case R.id.cross:
                finish();
                break;
        }

    }

    /**
     * Builds a plain-text ACTION_SEND addressed to the mail text currently shown.
     */
    public void makeMail() {
        List<ResolveInfo> matches = null;

        final Intent email = new Intent(android.content.Intent.ACTION_SEND);
        email.setType("text/plain");
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{textViewContactMail.getText().toString()});

        final PackageManager pm = getPackageManager();
        matches = pm.queryIntentActivities(email, 0);
        ResolveInfo best = null;

        // The loop keeps overwriting best, so when several activities match, the last one in query
        // order wins.
        for (final ResolveInfo info : matches) {
            if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail")) {
                best = info;
            }
        }

        // With no match the intent stays implicit and the system resolves the handler.
        if (best != null) {
            email.setClassName(best.activityInfo.packageName, best.activityInfo.name);
        }

        startActivity(email);
    }

    /**
     * Marks this device's token as master on the server, showing the dialog until a response or
     * failure arrives.
     */
    private void makeMasterUserRequest() {
        showProgressDialog();
        Retrofit retrofit;
        retrofit = new Retrofit.Builder()
                .baseUrl(Preference.getAPPURL())
                .addConverterFactory(GsonConverterFactory.create())
                .client(CommunicationApi.getDefaultOkHttpClient())
                .build();

        final SmartOfficeService smartOfficeService = retrofit.create(SmartOfficeService.class);
        final Gson gsonObj = new GsonBuilder().create();
        final String user_data_str = Preference.getUserData();
        CheckSMSResponse userData;

        userData = gsonObj.fromJson(user_data_str, CheckSMSResponse.class);

        // The stored uid is used as both user name and password.
        UsernamePasswordCredentials usernamePasswordCredentials = new UsernamePasswordCredentials(userData.getUid(), userData.getUid());

        // BasicScheme.authenticate returns a header whose value is "Basic " plus Base64 of
        // "uid:uid"; only that value goes to the service.
        Header basicAuthHeader = BasicScheme.authenticate(usernamePasswordCredentials, "UTF-8", false);
        String basic_auth = basicAuthHeader.getValue();

        HIDInvitationRequest tokenMasterRequest = new HIDInvitationRequest();
        tokenMasterRequest.setTokenUUID(Preference.getTokenUUID());
        // Statistics entry tied to the endpoint path; each outcome below records it once as
        // success or failure.
        final RestApiHitResult restApiHitResult = Utility.getRestApiHitResultObject("rest/setTokenMaster");
        final Call<OTPResponse> tokenMasterResponseCall = smartOfficeService.setTokenMaster(basic_auth, tokenMasterRequest);
        tokenMasterResponseCall.enqueue(new Callback<OTPResponse>() {
            @Override
            public void onResponse(@NonNull Call<OTPResponse> call, @NonNull Response<OTPResponse> response) {
                // The dialog is hidden first on every response path.
                hideProgressDialog();
                OTPResponse otpResponse;
                if (response.body() != null) {
                    RestApiStatistics.getInstance().addApi(restApiHitResult, true);
                    otpResponse = response.body();
                    // "OK" opens HomeActivity and closes this screen; any other non-null
                    // RESULT_SUCCESS leaves the screen unchanged; null shows RESULT_FAILURE.
                    if(response.body().getRESULT_SUCCESS()!=null) {
                        if (otpResponse.getRESULT_SUCCESS().equalsIgnoreCase("OK")) {
                            Preference.setMasterPageVisit(true);
                            startActivity(new Intent(CommonErrorActivity.this,HomeActivity.class));
                            finish();
                        }
                    }else {
                        Snackbar.make(view, response.body().getRESULT_FAILURE(), Snackbar.LENGTH_LONG).show();
                    }
                } else {
                    // Retrofit gives a null body for unsuccessful HTTP statuses; the error body is
                    // then parsed as JSON for its RESULT_FAILURE text.
                    RestApiStatistics.getInstance().addApi(restApiHitResult, false);
                    try {
                        JSONObject jsonObj = new JSONObject(response.errorBody().string());
                        Snackbar.make(view, jsonObj.getString("RESULT_FAILURE"), Snackbar.LENGTH_LONG).show();
                    } catch (Exception e) {
                        // Any read or parse error shows the exception message instead.
                        Snackbar.make(view, e.getMessage(), Snackbar.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<OTPResponse> call, @NonNull Throwable t) {
                // A network failure is logged and recorded, with no message shown to the user.
                Log.d(TAG, "OTPResponse:", t);
                RestApiStatistics.getInstance().addApi(restApiHitResult, false);
                hideProgressDialog();
            }
        });
    }


    /**
     * Needs connectivity and a 12-character number: "+79001234567" has 12 characters and is sent,
     * while "9001234567" has 10 and shows the input_number snackbar.
     */
    public void hitRequestForOTP() {
        if (Utility.isInternetConnected(CommonErrorActivity.this)) {
            otpRequest = new OTPRequest();

            String numberToSet = this.phoneNo;
            otpRequest.setPhoneNumber(numberToSet);

            if (numberToSet.length() == 12) {
                // The dialog is shown only when a request is actually sent.
                showProgressDialog();
                makeOTPRequest();

            } else {
                Snackbar.make(view, getString(R.string.input_number), Snackbar.LENGTH_LONG).show();
            }

        } else {
            Utility.showToast(CommonErrorActivity.this, getString(R.string.no_internet));

        }

    }

    /**
     * Builds a fresh Retrofit per call, reading the base URL from Preference each time; otpRequest
     * must already be set by hitRequestForOTP.
     */
    private void makeOTPRequest() {
        Retrofit retrofit;
        retrofit = new Retrofit.Builder()
                .baseUrl(Preference.getAPPURL())
                .addConverterFactory(GsonConverterFactory.create())
                .client(CommunicationApi.getDefaultOkHttpClient())
                .build();

        SmartOfficeService smartOfficeService = retrofit.create(SmartOfficeService.class);

        final RestApiHitResult restApiHitResult = Utility.getRestApiHitResultObject("rest/getSMSUserCode");
        final Call<OTPResponse> otpResponseCall = smartOfficeService.otp("Basic REPLICATOR_CREDENTIALS_PLACEHOLDER", otpRequest);

        otpResponseCall.enqueue(new Callback<OTPResponse>() {
            @Override
            public void onResponse(@NonNull Call<OTPResponse> call, @NonNull Response<OTPResponse> response) {
                hideProgressDialog();
                OTPResponse otpResponse = null;
                if (response.body() != null) {
                    RestApiStatistics.getInstance().addApi(restApiHitResult, true);
                    otpResponse = response.body();
                     if(otpResponse.getRESULT_SUCCESS()!=null){
                         if (otpResponse.getRESULT_SUCCESS().equalsIgnoreCase("OK")) {
                             // Success returns RESULT_OK to the caller and closes this screen.
                             passingResult();
                         }
                    }else{
                        Snackbar.make(view, response.body().getRESULT_FAILURE(), Snackbar.LENGTH_LONG).show();

                    }
                } else {

                    try {
                        // Failure is recorded before parsing, so it is counted even when parsing
                        // throws.
                        RestApiStatistics.getInstance().addApi(restApiHitResult, false);
                        JSONObject jsonObj = new JSONObject(response.errorBody().string());
                        Snackbar.make(view, jsonObj.getString("RESULT_FAILURE"), Snackbar.LENGTH_LONG).show();
                    } catch (Exception e) {
                        Snackbar.make(view, e.getMessage(), Snackbar.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<OTPResponse> call, @NonNull Throwable t) {
                Log.d(TAG, "OTPResponse:", t);
                RestApiStatistics.getInstance().addApi(restApiHitResult, false);
                hideProgressDialog();
            }
        });
    }

    /**
     * Returns RESULT_OK with an empty intent to the caller's onActivityResult; used after a resent
     * OTP and on back from "otp" or "5003".
     */
    private void passingResult() {
        Intent intent2 = new Intent();
        setResult(RESULT_OK, intent2);
        finish();
    }


    @Override
    public void onBackPressed() {

        // Back behaviour depends on type; the branches are tried in order and the last one covers
        // every type not named.
        if(type.equalsIgnoreCase(Constants.ERROR_NO_INTERNET) || type.equalsIgnoreCase("internet_error")) {
            finish();
        }

        else if(type.equalsIgnoreCase("timer") || type.equalsIgnoreCase("message")) {

            // CLEAR_TOP with NEW_TASK brings OTPActivity to the top, and finishAffinity then
            // closes this activity and those below it in the task.
            Intent i = new Intent(this, OTPActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finishAffinity();
        }

        else if(type.equalsIgnoreCase("server_error")) {
           finish();
        }

        else if(type.equalsIgnoreCase("otp") || type.equalsIgnoreCase("5003")) {
            // "otp" and "5003" report RESULT_OK, the same result as a successful resend.
            passingResult();
        }

        else if(type.equalsIgnoreCase("5010") || type.equalsIgnoreCase("5011") || type.equalsIgnoreCase("5004") ||
                type.equalsIgnoreCase("5012")) {
            finish();
        }

        else {
            // Remaining types, such as "master_type", clear all six instance flags and close every
            // activity in this affinity.
            setErrorCode(false);
            this.finishAffinity();
        }
    }

    /**
     * Writes the same value for six keys: the no-internet constant and "5004", "5008", "5010",
     * "5011" and "5012".
     */
    public void setErrorCode(boolean value) {
        //Set active instance for common error screen
        Preference.setCommonErrorInstance(Constants.ERROR_NO_INTERNET, value);
        Preference.setCommonErrorInstance("5004", value);
        Preference.setCommonErrorInstance("5008", value);
        Preference.setCommonErrorInstance("5010", value);
        Preference.setCommonErrorInstance("5011", value);
        Preference.setCommonErrorInstance("5012", value);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //Set active instance for common error screen
        Preference.setCommonErrorInstance(type, false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerBroadCast();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unRegisterBroadcast();

    }

    @Override
    protected void onResume() {
        super.onResume();
        activityRunning = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityRunning = false;
    }

    //To check activity running or not
    public static boolean isActivityRunning() {
        return activityRunning;
    }


    //To ask permission for call.
    public void showPermission() {
        // Runtime permissions exist from M onward; on older versions startCall is called straight
        // back.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheckCALL_PHONE = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CALL_PHONE);
            List<String> listPermissionsNeeded = new ArrayList<>();
            if (permissionCheckCALL_PHONE != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.CALL_PHONE);
            }
            if (!listPermissionsNeeded.isEmpty()) {
                // The answer arrives in onRequestPermissionsResult under PERMISSION_REQUEST_CODE.
                requestPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), PERMISSION_REQUEST_CODE);
            } else {
                startCall();
            }


        } else {
            startCall();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {

        // Only the first entry is checked, because CALL_PHONE is the only permission requested.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Result arrays are empty when the request was interrupted
            if (permissions.length > 0 && grantResults.length > 0
                    && permissions[0].equalsIgnoreCase(Manifest.permission.CALL_PHONE) && grantResults[0]
                    == PackageManager.PERMISSION_GRANTED) {
                startCall();
            } else {
                // On denial a toast is shown and no call is placed.
                Toast.makeText(this, getString(R.string.call_permission_denied), Toast.LENGTH_SHORT).show();

            }
        }
    }

}
