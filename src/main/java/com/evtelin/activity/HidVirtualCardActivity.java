/*
 * Shows whether a mobile key is stored and lets the user request one by starting
 * HIDInvitationService. Results come back as local broadcasts on "invitation_response" and
 * "card_issued_response". The receivers turn them into submitInvitationCode on AppController, a
 * toast, or a switch of the card layout. The receivers are registered in onStart and removed in
 * onStop, so broadcasts sent while the screen is stopped never reach it. The progress dialog and
 * the issue button's enabled state are shared by the click handler and both receivers.
 */
package com.evtelin.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selbevia.origo.wrapper.OrigoMobileKey;
import com.evtelin.R;
import com.evtelin.custom_fonts.RobotoRegularButton;
import com.evtelin.custom_fonts.RobotoRegularTextView;
import com.evtelin.data.AppController;
import com.evtelin.server_request.CheckSMSResponse;
import com.evtelin.server_request.HIDInvitationResponse;
import com.evtelin.service.HIDInvitationService;
import com.evtelin.utils.Preference;
import com.evtelin.utils.Utility;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class HidVirtualCardActivity extends AppCompatActivity implements View.OnClickListener {

    private RobotoRegularButton issueVirtualCard;
    private RelativeLayout rlCard;
    private static final String TAG = "HidVirtualCardActivity";
    private AppController appController;
    private RelativeLayout rlCardIssued;
    private ProgressDialog progress_dialog;
    private RobotoRegularTextView textViewCardId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utility.changeLang("ru",this);
        setContentView(R.layout.activity_hid_virtual_card);
        // If getInstance throws IllegalStateException, appController stays null. A valid
        // invitation code is then never submitted, and the button is enabled again instead.
        try {
            appController = AppController.getInstance();
        } catch (IllegalStateException e) {
            Log.e(TAG, "Try to get AppController instance", e);
        }
        initViews();
        // Created after initViews. showProgressDialog uses it without a null check, so it must
        // only be called after onCreate.
        progress_dialog = new ProgressDialog(this);
        progress_dialog.setMessage(getString(R.string.please_wait));
    }

    public void showProgressDialog() {
        // The isShowing check keeps repeated taps from showing it twice.
        if (!progress_dialog.isShowing()) {
            progress_dialog.show();
            progress_dialog.setCancelable(false);
        }
    }

    public void hideProgressDialog() {
        if (progress_dialog != null) {
            progress_dialog.dismiss();
        }
    }

    private void initViews() {
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        issueVirtualCard = (RobotoRegularButton) findViewById(R.id.issueVirtualCard);
        issueVirtualCard.setOnClickListener(this);
        rlCard = (RelativeLayout) findViewById(R.id.rlCard);
        rlCardIssued = (RelativeLayout) findViewById(R.id.rlCardIssued);
        textViewCardId = (RobotoRegularTextView) findViewById(R.id.cardId);
        // An empty stored key string means no card has been issued.
        if (Preference.getMobileKey().equalsIgnoreCase("")) {
            cardIssued(false);
        } else {
            cardIssued(true);
        }
    }

    /**
     * true uses the solid background, shows the issued panel with the card number and hides the
     * button; false uses the dashed background and shows the button. If the stored key parses to
     * null, the card id text keeps its old value.
     */
    private void cardIssued(boolean value) {
        if (value) {

            rlCard.setBackground(getResources().getDrawable(R.drawable.button_background_shape));
            rlCardIssued.setVisibility(View.VISIBLE);
            issueVirtualCard.setVisibility(View.GONE);

            Gson gson = new GsonBuilder().create();
            OrigoMobileKey mobileKey = gson.fromJson(Preference.getMobileKey(), OrigoMobileKey.class);
            if (mobileKey != null) {

                textViewCardId.setText(String.format("%s %s", getString(R.string.mobile_id), mobileKey.getCardNumber()));
            }
        } else {

            rlCard.setBackground(getResources().getDrawable(R.drawable.button_background_shape_dashed));
            rlCardIssued.setVisibility(View.GONE);
            issueVirtualCard.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.issueVirtualCard:
                Gson gson=new GsonBuilder().create();
                CheckSMSResponse checkSMSResponse=gson.fromJson(Preference.getUserData(),CheckSMSResponse.class);
                // Category "1" needs only a connection; any other category must pass
                // isInternetConnectedWifiWithRoles. The button is disabled so the service is not
                // started twice; an invitation error or a failed issue enables it again.
                if(checkSMSResponse.getCategory().equalsIgnoreCase("1")){

                    if (Utility.isInternetConnected(this)) {
                        startService(new Intent(this, HIDInvitationService.class));
                        issueVirtualCard.setEnabled(false);
                        showProgressDialog();
                    } else {
                        // Without a suitable connection only a toast appears; the button stays
                        // enabled and no dialog is shown.
                        Utility.showToast(this,getString(R.string.no_internet));
                    }
                }
                else{

                    if (Utility.isInternetConnectedWifiWithRoles(this)) {
                        startService(new Intent(this, HIDInvitationService.class));
                        issueVirtualCard.setEnabled(false);
                        showProgressDialog();
                    } else {
                        Utility.showToast(this,getString(R.string.no_internet));
                    }
                }

                break;
            case R.id.back:
                onBackPressed();
                break;
        }
    }

    /**
     * Returns true only when an invitation code is stored and the expiration, parsed from date,
     * time with milliseconds and a numeric zone offset, lies strictly in the future. At or past
     * expiry it erases the stored code. A parse failure returns false and leaves the stored code
     * in place.
     */
    private boolean validateHidInvitationCode(String invitationDateTimeExpiration) {

        if (!Preference.getInvitationCode().equalsIgnoreCase("")) {
            try {
                Calendar cal = Calendar.getInstance(new Locale("ru"));
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z",new Locale("ru"));
                sdf.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
                Date expDate = sdf.parse(invitationDateTimeExpiration);
                // The locale of the Calendar does not affect this value, which is the current
                // instant; the comparison is between instants.
                Date currentDate = cal.getTime();
                if(currentDate.after(expDate) || currentDate.equals(expDate)){
                    Preference.setInvitationCode("");
                    return false;
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * "invitation_error" enables the button again and shows the error text. "invitation_code"
     * reads the code from Preference, not from the intent, and shows it as a toast.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String data = intent.getStringExtra("data");
            if (data.equalsIgnoreCase("invitation_error")) {
                issueVirtualCard.setEnabled(true);
                Utility.showToast(HidVirtualCardActivity.this, intent.getStringExtra("error"));
                hideProgressDialog();
            } else if (data.equalsIgnoreCase("invitation_code")) {
                Gson gson=new GsonBuilder().create();
                HIDInvitationResponse response=gson.fromJson(Preference.getInvitationCode(),HIDInvitationResponse.class);
                Utility.showToast(HidVirtualCardActivity.this, response.getInvitationCode());
                if (validateHidInvitationCode(response.getInvitationDateTimeExpiration())) {
                    if(appController!=null)
                    {
                        // Returning here leaves the dialog up and the button disabled until a
                        // card_issued_response broadcast arrives.
                        appController.submitInvitationCode();
                        return;
                    }
                }
                // Reached when the code is missing or expired, or when no AppController exists, so
                // the user can try again.
                issueVirtualCard.setEnabled(true);
                hideProgressDialog();
            }
        }
    };

    /**
     * Handles "card_issued_response". Failure makes the issue button visible and enabled again.
     */
    BroadcastReceiver hidCardBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String data = intent.getStringExtra("data");
            if (data.equalsIgnoreCase("card_issued_success")) {
                // The card number shown comes from the mobile key stored in Preference, not from
                // the broadcast. The button stays disabled but is hidden.
                cardIssued(true);
                hideProgressDialog();
            } else if (data.equalsIgnoreCase("card_issued_failure")) {
                cardIssued(false);
                issueVirtualCard.setEnabled(true);
                hideProgressDialog();
            }
        }
    };


    /**
     * Paired with unRegisterBroadcast; onStart and onStop keep exactly one registration while the
     * screen is visible.
     */
    public void registerBroadcast() {
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("invitation_response"));
        LocalBroadcastManager.getInstance(this).registerReceiver(hidCardBroadcastReceiver, new IntentFilter("card_issued_response"));
    }

    public void unRegisterBroadcast() {
        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        }

        if (hidCardBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(hidCardBroadcastReceiver);
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        unRegisterBroadcast();
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerBroadcast();
    }

}
