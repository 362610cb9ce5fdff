/*
 * Shows a DPA document and turns Accept or Decline into either a result for the calling activity
 * or an assignment on the server. The cached copy is loaded at once, and the copy from getLastDPA
 * replaces it when the server answers "OK". That fetch also stores the response in Preference and
 * its id in dpaId. Later, makeHIDInviationRequest reads the stored copy and dpaId to build
 * hidInvitationRequest, and makeDPAAssignRequest sends that request. Both network calls share one
 * non-cancelable progress dialog.
 */
package com.evtelin.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evtelin.R;
import com.evtelin.apiTraking.RestApiHitResult;
import com.evtelin.apiTraking.RestApiStatistics;
import com.evtelin.retrofit.CommunicationApi;
import com.evtelin.retrofit.service.SmartOfficeService;
import com.evtelin.server_request.CheckSMSResponse;
import com.evtelin.server_request.DPADocResponse;
import com.evtelin.server_request.HIDInvitationRequest;
import com.evtelin.server_request.OTPResponse;
import com.evtelin.service.AssignDPAService;
import com.evtelin.utils.Constants;
import com.evtelin.utils.Preference;
import com.evtelin.utils.Utility;

import java.util.Date;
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
 * Shows the DPA document in a WebView and reports the user's choice. Accept either returns status
 * 1 to the caller and leaves the assignment to AssignDPAService, which sends it once the user has
 * signed in, or, for type "5008", assigns the document on the server. Decline either returns
 * status 2 or goes to HomeActivity.
 */
public class DPADocActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private WebView dpaView;
    private Button acceptDpa;
    private TextView declineDpa;
    /**
     * Root layout, used only as the anchor for Snackbar error messages.
     */
    View view;
    ProgressDialog progress_dialog;
    /**
     * Built by makeHIDInviationRequest and then read by makeDPAAssignRequest, so it must be set
     * before the assign call is made.
     */
    HIDInvitationRequest hidInvitationRequest;
    /**
     * type is null unless the "type" extra is present, and it chooses between the accept and
     * decline branches in onClick; dpaId is null until a fetch succeeds.
     */
    String type,dpaId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dpa_doc);
        // This runs after setContentView, so views already inflated keep their text, but getString
        // calls made later in initView resolve against the "ru" resources.
        setLocale("ru");
        getIntentData();
        initView();
    }

    /**
     * Changes the locale on this activity's Resources configuration and applies it with
     * updateConfiguration, so it affects only resource lookups made after this call.
     */
    public void setLocale(String lang) {
        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
    }

    private void getIntentData() {
        // Without the extra, type stays null, and Decline then returns status 2 to the caller
        // instead of opening HomeActivity.
        if(getIntent().hasExtra("type"))
            type=getIntent().getStringExtra("type");
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void initView() {
        view = findViewById(R.id.parentLayout);
        toolbar = (Toolbar) findViewById(R.id.dpaToolbar);
        dpaView = (WebView) findViewById(R.id.dpaView);
        acceptDpa = (Button) findViewById(R.id.acceptDpa);
        declineDpa = (TextView) findViewById(R.id.declineDpa);
        // Created here and shared by both requests. The show and hide helpers check it for null
        // because they could run before it exists.
        progress_dialog = new ProgressDialog(this);
        progress_dialog.setMessage(getString(R.string.please_wait));
        //setting toolbar
        toolbar.setBackgroundColor(getResources().getColor(R.color.white));
        toolbar.setTitleTextColor(getResources().getColor(R.color.black));
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.dpa_doc));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        // The close icon is tinted black with SRC_ATOP so it matches the black title on the white
        // toolbar.
        Drawable dr = getResources().getDrawable(R.drawable.ic_cross);
        dr.setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(dr);

        // Closing from the toolbar finishes without setResult, so the caller receives
        // RESULT_CANCELED and no status extra.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Underlines the Decline label by rendering it as HTML with a u tag.
        String text = "<u>" + getString(R.string.decline) + "</u>";
        declineDpa.setText(Html.fromHtml(text), TextView.BufferType.SPANNABLE);
        String acceptText=getString(R.string.accept);
        acceptDpa.setText(acceptText);
        acceptDpa.setOnClickListener(this);
        declineDpa.setOnClickListener(this);

        // Shows the cached document straight away, before the network answers. If the cached JSON
        // deserializes to null, the WebView stays empty until the fetch succeeds.
        Gson gson = new GsonBuilder().create();
        DPADocResponse dpaDocResponse = gson.fromJson(Preference.getDPA(), DPADocResponse.class);
        if (dpaDocResponse != null) {
            dpaView.loadDataWithBaseURL(null, dpaDocResponse.getHtmlBody(), "text/html", "utf-8", null);
        }
        // Fetches the newest document, which replaces the cached one on success.
        makeDPARequest();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.acceptDpa:
                // Only type "5008" (case-insensitive) sends the acceptance from this screen. The
                // screen then stays open until assignDPA answers "ok".
                if(type !=null && type.equalsIgnoreCase("5008"))
                {
                    makeHIDInviationRequest();
                }else {
                    // The assignment is handed to AssignDPAService and the caller gets status 1
                    // right away, without waiting for any server reply.
                    startService(new Intent(this, AssignDPAService.class));
                    Intent intent = new Intent();
                    intent.putExtra("status", 1);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            case R.id.declineDpa:
                // Only a missing type returns status 2. Any non-null type, "5008" included, opens
                // HomeActivity instead.
                if (type == null)
                {
                    Intent intent = new Intent();
                    intent.putExtra("status", 2);
                    setResult( RESULT_OK , intent);
                    finish();
                }
                else {
                    Intent intent = new Intent(this, HomeActivity.class);
                    // CLEAR_TOP removes the activities above an existing HomeActivity, and
                    // NEW_TASK lets it start in its own task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
                break;
        }
    }

    /**
     * Made non-cancelable so the back key cannot dismiss it while a request is running.
     */
    public void showProgressDialog() {
        if (progress_dialog != null) {
            progress_dialog.show();
            progress_dialog.setCancelable(false);
        }
    }

    /**
     * Dismisses only when showing, so both response and failure callbacks can call it safely.
     */
    public void hideProgressDialog() {
        if (progress_dialog != null) {
            if (progress_dialog.isShowing())
                progress_dialog.dismiss();
        }
    }

    /**
     * Uses the stored app URL when it is non-empty and Constants.DEFAULT_URL otherwise. When the
     * device is offline, no request is sent and no dialog is shown, so the cached document stays
     * on screen.
     */
    private void makeDPARequest() {
        if (!Preference.getAPPURL().equalsIgnoreCase("")) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Preference.getAPPURL())
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(CommunicationApi.getDefaultOkHttpClient())
                    .build();
            SmartOfficeService smartOfficeService = retrofit.create(SmartOfficeService.class);
            if (Utility.isInternetConnected(this)) {
                showProgressDialog();
                // This call sends a fixed Basic authorization value, not credentials derived from
                // the user.
                dpaRequestToServer(smartOfficeService, "Basic <BASIC_AUTH_CREDENTIALS>");
            }

        } else {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Constants.DEFAULT_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(CommunicationApi.getDefaultOkHttpClient())
                    .build();

            SmartOfficeService smartOfficeService = retrofit.create(SmartOfficeService.class);
            if (Utility.isInternetConnected(this)) {
                showProgressDialog();
                dpaRequestToServer(smartOfficeService, "Basic <BASIC_AUTH_CREDENTIALS>");
            }
        }
    }


    /**
     * Records the call in RestApiStatistics and hides the dialog in both callbacks. It replaces
     * the shown and stored document only on an "OK" reply that has an HTML body.
     */
    public void dpaRequestToServer(SmartOfficeService smartOfficeService, final String auth_Key) {

        final RestApiHitResult restApiHitResult= Utility.getRestApiHitResultObject("rest/getLastDPA");
        Call<DPADocResponse> call = smartOfficeService.getLastDPA(auth_Key);
        call.enqueue(new Callback<DPADocResponse>() {
            @Override
            public void onResponse(Call<DPADocResponse> call, Response<DPADocResponse> response) {
                hideProgressDialog();
                if (response != null) {
                    if (response.body() != null) {

                        // Any response with a body counts as a successful hit, even when
                        // RESULT_SUCCESS is not "OK".
                        RestApiStatistics.getInstance().addApi(restApiHitResult,true);
                        if (response.body().getRESULT_SUCCESS() != null && response.body().getRESULT_SUCCESS().equalsIgnoreCase("OK") && response.body().getHtmlBody() != null) {
                            dpaView.loadDataWithBaseURL(null, response.body().getHtmlBody(), "text/html", "utf-8", null);
                            Preference.setDPADoc(new GsonBuilder().create().toJson(response.body()));
                            // dpaId stays null until this line runs. While it is null,
                            // makeHIDInviationRequest sends the cached document's id instead.
                            dpaId=response.body().getId();
                        }
                    } else {
                        // A null body is what Retrofit gives for an unsuccessful HTTP status. The
                        // error body is then read as JSON with RESULT_FAILURE and ERROR_CODE keys.
                        RestApiStatistics.getInstance().addApi(restApiHitResult,false);
                        try {
                            JSONObject jsonObject = new JSONObject(response.errorBody().string());
                            Snackbar.make(view,jsonObject.getString("RESULT_FAILURE"),Snackbar.LENGTH_LONG).show();
                            String errCode=jsonObject.getString("ERROR_CODE");
                            Utility.actionOnError(DPADocActivity.this, errCode, jsonObject.getString("RESULT_FAILURE"));
                        } catch (Exception e) {
                            Snackbar.make(view,e.getMessage(),Snackbar.LENGTH_LONG).show();
                        }
                    }
                }
            }
            @Override
            public void onFailure(Call<DPADocResponse> call, Throwable t) {
                RestApiStatistics.getInstance().addApi(restApiHitResult, false);
                hideProgressDialog();
                Intent intent = new Intent(DPADocActivity.this, CommonErrorActivity.class);
                intent.putExtra("type", Constants.ERROR_NO_INTERNET);
                startActivity(intent);
            }
        });
    }

    /**
     * Does nothing at all when the app URL is empty (there is no default URL here), when no user
     * data is stored, when no cached document parses, or when offline.
     */
    private void  makeHIDInviationRequest() {
        if (!Preference.getAPPURL().equalsIgnoreCase("")) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Preference.getAPPURL())
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(CommunicationApi.getDefaultOkHttpClient())
                    .build();

            SmartOfficeService smartOfficeService = retrofit.create(SmartOfficeService.class);

            if (!Preference.getUserData().equalsIgnoreCase("")) {
                Gson gson = new GsonBuilder().create();
                CheckSMSResponse checkOTPResponse = gson.fromJson(Preference.getUserData(), CheckSMSResponse.class);
                // The user's uid serves as both username and password. BasicScheme.authenticate
                // then turns this pair into a "Basic" header with UTF-8 encoding.
                UsernamePasswordCredentials userCredentials = new UsernamePasswordCredentials(checkOTPResponse.getUid(), checkOTPResponse.getUid());
                Header header = BasicScheme.authenticate(userCredentials, "UTF-8", false);

                String auth_key = header.getValue();
                Gson gson2 = new GsonBuilder().create();
                DPADocResponse dpaDocResponse=gson2.fromJson(Preference.getDPA(), DPADocResponse.class);
                if(dpaDocResponse!=null)
                {
                    hidInvitationRequest = new HIDInvitationRequest();
                    // The user id must be numeric; a non-numeric id makes Integer.parseInt throw
                    // NumberFormatException.
                    hidInvitationRequest.setLabelId(Integer.parseInt(checkOTPResponse.getId()));
                    hidInvitationRequest.setDpaId(dpaId != null ? dpaId : dpaDocResponse.getId());

                    if (Utility.isInternetConnected(this)) {
                        showProgressDialog();
                        makeDPAAssignRequest(smartOfficeService, auth_key);
                    }
                }
            }
        }
    }

    /**
     * Builds its statistics record by hand and appends it to the shared list. Any HTTP response,
     * including an error status, is marked successful.
     */
    public void makeDPAAssignRequest(SmartOfficeService smartOfficeService, final String auth_Key) {
        final RestApiHitResult restApiHitResultObj = new RestApiHitResult();
        restApiHitResultObj.setEventDateTime(new Date());
        restApiHitResultObj.setRestServiceName("rest/assignDPA");

        Call<OTPResponse> call = smartOfficeService.assignDPA(auth_Key, hidInvitationRequest);
        call.enqueue(new Callback<OTPResponse>() {
            @Override
            public void onResponse(Call<OTPResponse> call, Response<OTPResponse> response) {
                restApiHitResultObj.setHitResultSuccessfull(true);
                RestApiStatistics.getInstance().getRestApiHitResults().add(restApiHitResultObj);
                hideProgressDialog();
                if (response != null && response.body() != null) {
                    // Putting the constant first means a null RESULT_SUCCESS compares as false
                    // rather than throwing. On any reply other than "ok", the dialog closes and
                    // the screen stays open with no message.
                    if ("ok".equalsIgnoreCase(response.body().getRESULT_SUCCESS())) {
                        Intent intent = new Intent(DPADocActivity.this, HomeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                        // Clears the DPA-instance flag, which onDestroy also clears once this
                        // activity is destroyed.
                        Preference.setDPAInstance(false);
                    }
                }
            }

            @Override
            public void onFailure(Call<OTPResponse> call, Throwable t) {
                restApiHitResultObj.setHitResultSuccessfull(false);
                RestApiStatistics.getInstance().getRestApiHitResults().add(restApiHitResultObj);
                hideProgressDialog();
                Intent intent = new Intent(DPADocActivity.this, CommonErrorActivity.class);
                intent.putExtra("type", Constants.ERROR_NO_INTERNET);
                startActivity(intent);
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the flag however the screen ends, whether by accept, decline, the close icon or
        // the system.
        Preference.setDPAInstance(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
