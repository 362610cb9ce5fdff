package com.evtelin.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.Snackbar;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evtelin.R;
import com.evtelin.retrofit.RetrofitException;
import com.evtelin.retrofit.loader.SMSLoader;
import com.evtelin.server_request.CheckSMSRequest;
import com.evtelin.server_request.CheckSMSResponse;
import com.evtelin.server_request.SettingResponse;
import com.evtelin.utils.Preference;
import com.evtelin.utils.Utility;

import org.json.JSONObject;

import java.util.Locale;

/**
 * Second sign-in step: the code sent by SMS to the "phone_no" extra (country code and number) is
 * typed in and checked with rest/checkSMSUserCode through SMSLoader. A valid code stores the user
 * (user data, token, login number, HID user data) and opens OTPSuccessActivity. A wrong code, an
 * expired code (the settings' SMS code lifetime) and the server's error codes open
 * CommonErrorActivity; from "message" and "timer" a new code can be requested there, which comes
 * back here as RESULT_OK.
 */
public class OTPVerification extends AppCompatActivity implements View.OnClickListener {

    private static final int ERROR_SCREEN_REQUEST_CODE = 121;

    private String phoneNo = "";
    private EditText editTextCode;
    private TextView textViewTimer;
    private View viewParentLayout;
    private ProgressDialog progressDialog;
    private CountDownTimer codeTimer;
    private SMSLoader smsLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utility.changeLang("ru", this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.activity_otp_verification);
        if (getIntent().hasExtra("phone_no")) {
            phoneNo = getIntent().getStringExtra("phone_no");
        }
        viewParentLayout = findViewById(R.id.parentLayout);
        editTextCode = (EditText) findViewById(R.id.sms_code);
        textViewTimer = (TextView) findViewById(R.id.code_timer);
        ((TextView) findViewById(R.id.code_sent_label)).setText(getString(R.string.ui_code_sent_to, phoneNo));
        findViewById(R.id.verify_button).setOnClickListener(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        startCodeTimer();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.verify_button) {
            String code = editTextCode.getText().toString().trim();
            if (code.isEmpty()) {
                editTextCode.requestFocus();
                editTextCode.setError(getString(R.string.ui_enter_code));
                return;
            }
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(editTextCode.getWindowToken(), 0);
            if (Utility.isInternetConnected(this)) {
                checkCode(code);
            } else {
                openErrorScreen("server_error", phoneNo);
            }
        }
    }

    private void checkCode(String code) {
        progressDialog.show();
        progressDialog.setCancelable(false);
        smsLoader = new SMSLoader(this, new CheckSMSRequest(phoneNo, code));
        smsLoader.registerListener(0, new Loader.OnLoadCompleteListener<CheckSMSResponse>() {
            @Override
            public void onLoadComplete(Loader<CheckSMSResponse> loader, CheckSMSResponse response) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                loader.unregisterListener(this);
                loader.reset();
                onCodeChecked(response, ((SMSLoader) loader).getError());
            }
        });
        smsLoader.startLoading();
    }

    private void onCodeChecked(CheckSMSResponse response, Exception error) {
        if (response != null) {
            if (response.getRESULT_SUCCESS() != null) {
                if (response.getRESULT_SUCCESS().equalsIgnoreCase("OK")) {
                    storeUser(response);
                    Intent intent = new Intent(this, OTPSuccessActivity.class);
                    intent.putExtra("phone_no", phoneNo);
                    startActivity(intent);
                    finish();
                }
            } else {
                Snackbar.make(viewParentLayout, String.valueOf(response.getRESULT_FAILURE()), Snackbar.LENGTH_LONG).show();
            }
        } else if (error instanceof RetrofitException && ((RetrofitException) error).getKind() == RetrofitException.Kind.HTTP) {
            try {
                JSONObject errorBody = new JSONObject(((RetrofitException) error).getResponse().errorBody().string());
                onErrorCode(errorBody.getString("ERROR_CODE"), errorBody.optString("RESULT_FAILURE"));
            } catch (Exception e) {
                Snackbar.make(viewParentLayout, String.valueOf(e.getMessage()), Snackbar.LENGTH_LONG).show();
            }
        } else {
            openErrorScreen("server_error", phoneNo);
        }
    }

    /**
     * A wrong code gives "message", an unknown user "otp"; the blocking codes go to their own
     * screens with the number as typed (without the country code), as on the first step. Other
     * codes are shown in a snackbar.
     */
    private void onErrorCode(String errorCode, String message) {
        if (errorCode.equalsIgnoreCase("5013")) {
            openErrorScreen("message", phoneNo);
        } else if (errorCode.equalsIgnoreCase("5003") || errorCode.equalsIgnoreCase("5012")) {
            openErrorScreen("otp", phoneNo);
        } else if (errorCode.equalsIgnoreCase("5004") || errorCode.equalsIgnoreCase("5008")
                || errorCode.equalsIgnoreCase("5010") || errorCode.equalsIgnoreCase("5011")) {
            String countryCode = getString(R.string.country_code);
            openErrorScreen(errorCode, phoneNo.startsWith(countryCode) ? phoneNo.substring(countryCode.length()) : phoneNo);
        } else {
            Snackbar.make(viewParentLayout, message, Snackbar.LENGTH_LONG).show();
        }
    }

    private void openErrorScreen(String type, String phone) {
        Intent intent = new Intent(this, CommonErrorActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("phone", phone);
        startActivityForResult(intent, ERROR_SCREEN_REQUEST_CODE);
    }

    /**
     * Stores the signed-in user for the rest of the app. A different user than the one the mobile
     * key was issued to marks the user as changed, so the old key is deactivated on the home screen.
     */
    private void storeUser(CheckSMSResponse response) {
        Gson gson = new GsonBuilder().create();
        String userJson = gson.toJson(response);
        String previousUser = Preference.getUserDataHID();
        if (!previousUser.equalsIgnoreCase("")) {
            CheckSMSResponse previous = gson.fromJson(previousUser, CheckSMSResponse.class);
            if (previous != null && previous.getId() != null && !previous.getId().equalsIgnoreCase(response.getId())) {
                Preference.setUserChanged(true);
            }
        }
        Preference.setUserData(userJson);
        Preference.setTokenUUID(response.getTokenUUID());
        Preference.setUserMobileNumberLogin(phoneNo);
        Preference.setUserDataHID(userJson);
    }

    /**
     * Counts down the code's lifetime from the stored settings, when they give one; at the end the
     * "timer" error screen offers a new code.
     */
    private void startCodeTimer() {
        if (codeTimer != null) {
            codeTimer.cancel();
            codeTimer = null;
        }
        textViewTimer.setVisibility(View.GONE);
        int lifetimeSeconds = 0;
        try {
            SettingResponse settings = new GsonBuilder().create().fromJson(Preference.getSettings(), SettingResponse.class);
            if (settings != null && settings.getSmsAuthCodeLifetimeSeconds() != null) {
                lifetimeSeconds = Integer.parseInt(settings.getSmsAuthCodeLifetimeSeconds().trim());
            }
        } catch (Exception e) {
            Utility.saveCommonLog(e);
        }
        if (lifetimeSeconds <= 0) {
            return;
        }
        textViewTimer.setVisibility(View.VISIBLE);
        codeTimer = new CountDownTimer(lifetimeSeconds * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long seconds = millisUntilFinished / 1000;
                textViewTimer.setText(getString(R.string.ui_code_valid_for,
                        String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60)));
            }

            @Override
            public void onFinish() {
                codeTimer = null;
                textViewTimer.setVisibility(View.GONE);
                openErrorScreen("timer", phoneNo);
            }
        }.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK from the error screen means a new code was sent.
        if (requestCode == ERROR_SCREEN_REQUEST_CODE && resultCode == RESULT_OK) {
            editTextCode.setText("");
            startCodeTimer();
        }
    }

    /**
     * Back returns to the first step, where another number can be entered.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, OTPActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (codeTimer != null) {
            codeTimer.cancel();
        }
        if (smsLoader != null) {
            // A code check still running must not deliver to this closed screen.
            smsLoader.abandon();
            smsLoader.cancelLoad();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
