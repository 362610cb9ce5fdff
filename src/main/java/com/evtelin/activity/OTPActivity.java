/*
 * Collects a server base URL and a phone number, checks them and the agreement checkbox, then
 * posts an OTP request and sends the number on to the verification screen. onCreate sends a user
 * with stored data straight to the home screen; otherwise it switches resources to the "ru"
 * locale, inflates the layout and wires the listeners in initView. Pressing Continue runs both
 * validators, then hitRequestForOTP checks connectivity, number length, location permission and
 * the checkbox. makingOTPRequest then saves the URL to Preference, starts background services and
 * has makeOTPRequest build a Retrofit client on that saved URL. Results from the agreement screen
 * and the permission prompt come back through onActivityResult and onRequestPermissionsResult.
 */
package com.evtelin.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.CheckBox;

import com.evtelin.R;
import com.evtelin.apiTraking.RestApiHitResult;
import com.evtelin.apiTraking.RestApiStatistics;
import com.evtelin.custom_fonts.RobotoLightEditText;
import com.evtelin.custom_fonts.RobotoRegularEditText;
import com.evtelin.custom_fonts.RobotoRegularTextView;
import com.evtelin.data.AppController;
import com.evtelin.retrofit.CommunicationApi;
import com.evtelin.retrofit.service.SmartOfficeService;
import com.evtelin.server_request.OTPRequest;
import com.evtelin.server_request.OTPResponse;
import com.evtelin.service.FetchingFloorData;
import com.evtelin.service.FetchingLastDPA;
import com.evtelin.service.SearchBeaconService;
import com.evtelin.utils.Constants;
import com.evtelin.utils.Preference;
import com.evtelin.utils.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import okhttp3.HttpUrl;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class OTPActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request code used by askLocationPermission and hitRequestForOTP; onRequestPermissionsResult
     * handles only results carrying this code.
     */
    private static final int ACCESS_LOCATION = 1001;
    /**
     * Built anew on every valid Continue press in hitRequestForOTP, then read by makeOTPRequest
     * both as the request body and, in the callback, for the number passed to the verification
     * screen.
     */
    private OTPRequest otpRequest;
    private ProgressDialog progressDialog;
    private RobotoRegularEditText editTextAppURL;
    private RobotoLightEditText editTextUserPhoneNumber;
    private View viewParentLayout;
    private Button buttonContinue;
    private CheckBox checkBoxAgreementAccept;
    /**
     * Request code for the agreement screen started from the dpa_doc link; onActivityResult
     * ignores results with any other code.
     */
    private static final int DPA_REQUEST_CODE = 111;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Allows this screen to be shown over the lock screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        askLocationPermission();
        // A non-empty stored user record means registration already finished, so the user goes
        // straight to the home screen.
        String userData = Preference.getUserData();
        if (!userData.equalsIgnoreCase("")) {
            Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
            // finish() only marks the activity to close; the locale, layout and view setup below
            // still run in this call.
            finish();
        }
        // The locale must be changed before setContentView so the inflated layout picks up strings
        // for that language.
        setLocale("ru");
        setContentView(R.layout.activity_otp);
        initView();
    }

    //Monitoring the height of screen
    private void actionKeyBoardUpOrDown() {
        final View activityRootView = findViewById(R.id.parentLayout);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        // Subtracts the content view's height from the full window height; the gap
                        // grows by roughly the keyboard's height while the soft keyboard is open.
                        int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                        if (heightDiff > Utility.dpToPx(OTPActivity.this, 200)) { // if more than 200 dp, it's probably a keyboard...
                            buttonContinue.setVisibility(View.GONE);
                        } else {
                            buttonContinue.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * Sets the locale on the shared Resources configuration, which affects every later string and
     * layout lookup in the app process, not just this screen.
     */
    public void setLocale(String lang) {

        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Only on API 21 and above, chooses among three device makers by comparing Build.MANUFACTURER
     * case-insensitively and passes that maker's settings package and activity to
     * showAutoStartDialog.
     */
    public void askAutoAllowPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String manufacturer = Build.MANUFACTURER;
            // For the first two makers the dialog is skipped once Preference records that the
            // settings screen was opened; the third branch has no such check.
            if (manufacturer.equalsIgnoreCase("Xiaomi") && !Preference.isAutoOn()) {
                showAutoStartDialog("Xiaomi", "com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
            } else if (manufacturer.equalsIgnoreCase("Oppo") && !Preference.isAutoOn()) {
                showAutoStartDialog("Oppo", "com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity");
            } else if (manufacturer.equalsIgnoreCase("Vivo")) {
                showAutoStartDialog("Vivo", "com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity");
            }
        }
    }

    /**
     * The dialog cannot be cancelled and has only an OK button, so the user has to press OK to
     * close it.
     */
    private void showAutoStartDialog(String title, final String PackageName, final String PackageActivity) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppCompatAlertDialogStyle));
        dialogBuilder.setCancelable(false);
        dialogBuilder.setTitle(title)
                .setMessage(R.string.auto_text)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                        try {
                            Intent intent = new Intent();
                            intent.setComponent(new ComponentName(PackageName,
                                    PackageActivity));
                            // Starts the settings activity only if the system can resolve it, so
                            // the stored flag is set only after the screen actually opened; any
                            // exception, such as a refused launch, is silently ignored and the
                            // flag stays unset.
                            if (getPackageManager().queryIntentActivities(intent,
                                    PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {

                                startActivity(intent);
                                Preference.setAutoOn(true);
                            }
                        } catch (Exception e) {

                        }
                    }
                });
        dialogBuilder.create().show();
    }

    private void initView() {
        editTextAppURL = (RobotoRegularEditText) findViewById(R.id.app_url);
        // Prefills the URL field so Continue works without typing a server address.
        editTextAppURL.setText(Constants.DEFAULT_URL);
        viewParentLayout = findViewById(R.id.parentLayout);
        editTextUserPhoneNumber = (RobotoLightEditText) findViewById(R.id.input_user_number);
        checkBoxAgreementAccept = (CheckBox) findViewById(R.id.agreement_accept);
        buttonContinue = (Button) findViewById(R.id.continue_button);
        buttonContinue.setOnClickListener(this);
        // Created once here and reused for every request; showProgressDialog and
        // hideProgressDialog only show and dismiss it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        RobotoRegularTextView robotoRegularTextView = (RobotoRegularTextView)findViewById(R.id.dpa_doc);
        robotoRegularTextView.setOnClickListener(this);

        editTextUserPhoneNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Waits 500 ms after any focus change, which gives the layout time to settle, then
                // scrolls the parent to its bottom so the number field and button are not hidden.
                viewParentLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        viewParentLayout.scrollTo(0, viewParentLayout.getBottom());
                    }
                }, 500);
            }
        });

        editTextUserPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // An empty field keeps its hint centred; once a non-blank character is typed the
                // text aligns to the start.
                if (editTextUserPhoneNumber.getText().toString().trim().length() == 0) {
                    editTextUserPhoneNumber.setGravity(Gravity.CENTER);
                } else
                    editTextUserPhoneNumber.setGravity(Gravity.START);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void hitRequestForOTP() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Hides the keyboard first so the Snackbar or the next screen is not covered by it.
        inputMethodManager.hideSoftInputFromWindow(editTextUserPhoneNumber.getWindowToken(), 0);
        if (Utility.isInternetConnected(this)) {
            otpRequest = new OTPRequest();
            // The full number is the country-code string resource followed by the typed digits.
            String phoneNumber = String.format("%s%s", getResources().getString(R.string.country_code), editTextUserPhoneNumber.getText().toString());
            otpRequest.setPhoneNumber(phoneNumber);
            // The combined string must be exactly 12 characters long; for example, a 2-character
            // prefix leaves room for exactly 10 typed digits, and 9 or 11 digits show the
            // input_number message instead.
            if (phoneNumber.length() == 12) {
                int permissionCheckLocation = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    permissionCheckLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
                    List<String> permissions = new ArrayList<>();
                    // If fine location is missing, both location permissions are requested and no
                    // OTP call is made on this press; the result handler only starts the beacon
                    // service, so the user must press Continue again.
                    if (permissionCheckLocation != PackageManager.PERMISSION_GRANTED) {
                        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                        requestPermissions(permissions.toArray(new String[permissions.size()]), ACCESS_LOCATION);
                    } else {
                        if (checkBoxAgreementAccept.isChecked()) {
                            makingOTPRequest();
                        } else {
                            errorOfAgreement();
                        }
                    }
                } else {
                    if (checkBoxAgreementAccept.isChecked()) {
                        makingOTPRequest();
                    } else {
                        errorOfAgreement();
                    }
                }
            } else {
                Snackbar.make(viewParentLayout, getString(R.string.input_number), Snackbar.LENGTH_LONG).show();
            }
        } else {
            // With no connection the shared error screen opens with the same "server_error" type
            // that a failed request uses.
            Intent intent = new Intent(OTPActivity.this, CommonErrorActivity.class);
            intent.putExtra("type", "server_error");
            startActivity(intent);
        }
    }

    public void makingOTPRequest() {
        showProgressDialog();
        // The URL must be saved before makeOTPRequest runs, because that method reads its Retrofit
        // base URL back from Preference.
        Preference.setAPPURL(editTextAppURL.getText().toString().trim());
        Intent intent = new Intent(OTPActivity.this, FetchingFloorData.class);
        startService(intent);
        // The beacon service is started only if it is not already running, while the other two
        // services are started on every request.
        boolean isServiceRunning = AppController.getInstance().isMyServiceRunning(SearchBeaconService.class);
        if (!isServiceRunning) startService(new Intent(OTPActivity.this, SearchBeaconService.class));
        startService(new Intent(OTPActivity.this, FetchingLastDPA.class));
        makeOTPRequest();
    }

    public void errorOfAgreement() {
        Snackbar.make(viewParentLayout, getString(R.string.show_error_msg_for_agreement), Snackbar.LENGTH_LONG).show();
        checkBoxAgreementAccept.requestFocusFromTouch();
    }

    /**
     * Kills the first running process named after this package with the ":service" suffix, then
     * stops searching; nothing happens if no such process is running.
     */
    public void killProcess() {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = manager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo process : runningProcesses) {
            String processName = getPackageName();
            processName += ":service";
            if (process.processName.equals(processName)) {
                Process.killProcess(process.pid);
                break;
            }
        }
    }

    /**
     * Marks the field and returns false on blank input or on a URL that checkValidURL rejects; the
     * error is cleared before the second check so a fixed blank does not keep its old message.
     */
    private boolean isValidURL() {
        if (editTextAppURL.getText().toString().trim().equalsIgnoreCase("")) {
            editTextAppURL.requestFocus();
            editTextAppURL.setError(getString(R.string.plenterurl));
            return false;
        }

        editTextAppURL.setError(null);
        if (!checkValidURL()) {
            editTextAppURL.requestFocus();
            editTextAppURL.setError(getString(R.string.plentervalidurl));
            return false;
        }
        editTextAppURL.setError(null);
        return true;
    }

    public boolean checkValidURL()
    {
        // Retrofit takes as its base only an http(s) URL whose path ends in "/".
        String text = editTextAppURL.getText().toString().trim();
        HttpUrl url = HttpUrl.parse(text);
        return URLUtil.isValidUrl(text) && url != null && url.pathSegments().get(url.pathSegments().size() - 1).isEmpty();
    }

    public void showProgressDialog() {
        if (progressDialog != null) {
            progressDialog.show();
            // Made non-cancellable so the user cannot dismiss it while the request is running.
            progressDialog.setCancelable(false);
        }
    }

    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void makeOTPRequest() {
        // A new Retrofit client is built for each request because the base URL can change between
        // presses.
        SmartOfficeService smartOfficeService = new Retrofit.Builder()
                .baseUrl(Preference.getAPPURL())
                .addConverterFactory(GsonConverterFactory.create())
                .client(CommunicationApi.getDefaultOkHttpClient()).build().create(SmartOfficeService.class);
        // The statistics record is created before the call and then marked as a success or a
        // failure in every callback path.
        final RestApiHitResult restApiHitResult = Utility.getRestApiHitResultObject("rest/getSMSUserCode");
        final Call<OTPResponse> processCall = smartOfficeService.otp("Basic <BASIC_AUTH_CREDENTIALS>", otpRequest);
        processCall.enqueue(new Callback<OTPResponse>() {
            @Override
            public void onResponse(Call<OTPResponse> call, Response<OTPResponse> response) {
                hideProgressDialog();
                if (response.body() != null) {
                    RestApiStatistics.getInstance().addApi(restApiHitResult, true);
                    // A body whose success field is present but not "OK" leaves the user on this
                    // screen without any message.
                    if (response.body().getRESULT_SUCCESS() != null) {
                        String status = response.body().getRESULT_SUCCESS();
                        if (status.equalsIgnoreCase("OK")) {
                            Intent intent = new Intent(OTPActivity.this, OTPVerification.class);
                            // Passes the full number including the country code, not just the
                            // digits in the field.
                            intent.putExtra("phone_no", otpRequest.getPhoneNumber());
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        // A body without a success field is read as a failure, and its failure
                        // text is shown.
                        Snackbar.make(viewParentLayout, response.body().getRESULT_FAILURE(), Snackbar.LENGTH_LONG).show();
                    }
                } else {
                    try {
                        RestApiStatistics.getInstance().addApi(restApiHitResult, false);
                        // An HTTP error leaves the body null, so the code is read from the error
                        // body as JSON with an ERROR_CODE field.
                        JSONObject errorBody = new JSONObject(response.errorBody().string());
                        String errorCode = errorBody.getString("ERROR_CODE");
                        // These five codes open the shared error screen with the code as its type
                        // and the typed digits without country code; any other code shows the
                        // server's RESULT_FAILURE text.
                        if (errorCode.equalsIgnoreCase("5004") || errorCode.equalsIgnoreCase("5008") ||
                                errorCode.equalsIgnoreCase("5010") || errorCode.equalsIgnoreCase("5011") || errorCode.equalsIgnoreCase("5012")) {
                            Intent intent = new Intent(OTPActivity.this, CommonErrorActivity.class);
                            intent.putExtra("type", errorCode);
                            intent.putExtra("phone", editTextUserPhoneNumber.getText().toString());
                            startActivity(intent);
                        } else {
                            Snackbar.make(viewParentLayout, errorBody.getString("RESULT_FAILURE"), Snackbar.LENGTH_LONG).show();
                        }
                    } catch (Exception ex) {
                        // Covers an error body that is not JSON or lacks the expected fields by
                        // showing the exception message.
                        Snackbar.make(viewParentLayout, ex.getMessage(), Snackbar.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<OTPResponse> call, Throwable t) {
                // A network or conversion failure is recorded as failed and sends the user to the
                // generic server error screen.
                RestApiStatistics.getInstance().addApi(restApiHitResult, false);
                hideProgressDialog();
                Intent intent = new Intent(OTPActivity.this, CommonErrorActivity.class);
                intent.putExtra("type", "server_error");
                startActivity(intent);
            }
        });
    }

    /**
     * Called from onCreate; on API 23 and above asks for both fine and coarse location together if
     * fine location is not yet granted.
     */
    void askLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
            List<String> permissions = new ArrayList<>();
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                requestPermissions(permissions.toArray(new String[permissions.size()]), ACCESS_LOCATION);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == ACCESS_LOCATION) {
            // Checks each returned permission separately; a grant of either location permission
            // starts the beacon service unless it is already running.
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION) || (permissions[i].equalsIgnoreCase(Manifest.permission.ACCESS_COARSE_LOCATION))) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        boolean isServiceRunning = AppController.getInstance().isMyServiceRunning(SearchBeaconService.class);
                        if (!isServiceRunning) startService(new Intent(OTPActivity.this, SearchBeaconService.class));
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {

                        // When neither permission would show a rationale after a denial, the
                        // denial is treated as permanent, since the system will not prompt again.
                        boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION);
                        boolean showRationale1 = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION);
                        if (showRationale || showRationale1) {
                            // user has denied the permission, but not permanently
                        } else {
                            // user has denied the permission permanently
                            // a dialog asking user to enable it manually
                            Preference.setCheckBoxDenied(false);
                            // Both permissions are requested with fine location first, so index 0
                            // limits the pop-up to a single showing per result.
                            if (i == 0) {
                                showPopUp();
                            }
                        }
                    }
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void showPopUp() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppCompatAlertDialogStyle));
        dialogBuilder.setCancelable(false);
        // Clears the flag so touches outside the window are no longer reported to it while the
        // dialog is up.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        String message = getString(R.string.gps_nog);
        dialogBuilder.setTitle(getString(R.string.lo_alert));
        dialogBuilder.setCancelable(false);
        dialogBuilder.setMessage(message);
        dialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int id) {
                startInstalledAppDetailsActivity(OTPActivity.this);
            }
        });
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
        // The button exists only once the dialog is shown, so its colour is set after show().
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorAccent));
    }

    /**
     * Start the Activity Settings to change the permissions of the application installed
     *
     * @param context context
     */
    public static void startInstalledAppDetailsActivity(final Activity context) {
        if (context == null) {
            return;
        }

        // Opens the system settings page for this app so the user can grant the denied location
        // permission by hand.
        final Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        // NEW_TASK, NO_HISTORY and EXCLUDE_FROM_RECENTS keep the settings page out of this app's
        // back stack and out of the recent apps list.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // request an OTP for the entered number
            case R.id.continue_button:
                // Uses the non-short-circuit & so both validators always run and both fields show
                // their errors in one press.
                if (isValidURL() & isValidNumber())
                    hitRequestForOTP();
                break;

            case R.id.dpa_doc:
                // The agreement is read from the server typed here, stored as Continue stores it.
                if (checkValidURL()) Preference.setAPPURL(editTextAppURL.getText().toString().trim());
                Intent intent = new Intent(OTPActivity.this, DPADocActivity.class);
                startActivityForResult(intent, DPA_REQUEST_CODE);
                break;
        }
    }

    private boolean isValidNumber() {
        if (TextUtils.isEmpty(editTextUserPhoneNumber.getText())) {
            editTextUserPhoneNumber.requestFocus();
            editTextUserPhoneNumber.setError(getString(R.string.input_number));
            return false;
        }
        editTextUserPhoneNumber.setError(null);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with no data or with a status other than 1 or 2 leaves the checkbox unchanged;
        // status 1 checks it and status 2 clears it.
        if (data!=null) {
            if (resultCode == RESULT_OK) {
                if (requestCode == DPA_REQUEST_CODE) {
                    if (data.hasExtra("status")) {
                        int status = data.getIntExtra("status", 0);
                        if (status == 1) {
                            checkBoxAgreementAccept.setChecked(true);
                        } else if (status == 2) {
                            checkBoxAgreementAccept.setChecked(false);
                        }
                    }
                }
            }
        }
    }
}
