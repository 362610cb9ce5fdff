/*
 * Shows a list of messages for the current user that were not addressed to that user. It starts
 * from a list passed in the launching intent, then refreshes that list from the server when the
 * required connection is present. onCreate finds the views, and settingBasicData binds the adapter
 * and starts loading. loadingUserMessages picks the connectivity check, loadingRequest shows the
 * progress dialog, and loadMoreMessages sends an asynchronous request for a recent date range. The
 * request callbacks refill the shared outboxMessages list and toggle the empty-state label.
 */
package com.evtelin.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.evtelin.R;
import com.evtelin.adapter.OutboxAdapter;
import com.evtelin.apiTraking.RestApiHitResult;
import com.evtelin.apiTraking.RestApiStatistics;
import com.evtelin.retrofit.CommunicationApi;
import com.evtelin.retrofit.service.SmartOfficeService;
import com.evtelin.server_request.CheckSMSResponse;
import com.evtelin.server_request.GetAllMessageRequest;
import com.evtelin.server_request.UserMessagesData;
import com.evtelin.server_request.UserMessagesResponse;
import com.evtelin.utils.Preference;
import com.evtelin.utils.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.impl.auth.BasicScheme;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class OutboxMessages extends AppCompatActivity {
    Intent intent;
    RecyclerView listView;
    OutboxAdapter outboxAdapter;
    /**
     * Backing list shared with outboxAdapter. The callbacks clear and refill this same object, so
     * the adapter keeps seeing it. It starts empty, so a launch without the extra still has a
     * non-null list.
     */
    ArrayList<UserMessagesData> outboxMessages = new ArrayList<>();
    GetAllMessageRequest getMessageRequest;
    TextView cal_title;
    ProgressDialog progressDialog;
    /**
     * Empty-state label, made visible whenever no messages are available to show.
     */
    TextView no_Data;
    ImageView backKey;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utility.changeLang("ru", OutboxMessages.this);
        // FLAG_SHOW_WHEN_LOCKED lets this screen appear over the lock screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.outbox_messages);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));

        intent = getIntent();
        if (intent.hasExtra("outbox_messages")) {
            // Replacing the list object is only sound here because the adapter is created later in
            // settingBasicData. Reversing flips the passed order, the same way server results are
            // reversed before display.
            outboxMessages = (ArrayList<UserMessagesData>) intent.getSerializableExtra("outbox_messages");
            Collections.reverse(outboxMessages);
        }
        listView = (RecyclerView) findViewById(R.id.msgRecycler);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        listView.setLayoutManager(mLayoutManager);
        listView.setItemAnimator(new DefaultItemAnimator());

        no_Data = (TextView) findViewById(R.id.no_msg);
        cal_title = (TextView) findViewById(R.id.cal_title);
        backKey = findViewById(R.id.icon_close);
        // Must run after the views above are found, because it attaches listeners and the adapter
        // to them.
        settingBasicData();
    }

    private void settingBasicData() {
        backKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        cal_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        outboxAdapter = new OutboxAdapter(outboxMessages, OutboxMessages.this);
        listView.setAdapter(outboxAdapter);
        // Loading starts right after the adapter is attached, so the list passed in the intent
        // stays visible while the request runs.
        loadingUserMessages();
    }


    private void loadingUserMessages() {
        // Stored user data is JSON parsed into CheckSMSResponse. Category "1" (any case) uses
        // Utility.isInternetConnected; every other category uses Utility.isInternetConnectedWifi.
        // When the check fails, no request is sent.
        CheckSMSResponse checkSMSResponse = new GsonBuilder().create().fromJson(Preference.getUserData(), CheckSMSResponse.class);
        if (checkSMSResponse.getCategory().equalsIgnoreCase("1")) {
            if (Utility.isInternetConnected(this)) {
                loadingRequest(checkSMSResponse);
            } else {
                setErrorMessages();
            }
        } else {
            if (Utility.isInternetConnectedWifi(this)) {
                loadingRequest(checkSMSResponse);
            } else {
                setErrorMessages();
            }
        }
    }

    /**
     * Shows the empty label only when the list is null or empty, so messages already shown stay
     * visible. It always toasts the no-internet text.
     */
    private void setErrorMessages() {
        if (outboxMessages != null) {
            if (outboxMessages.size() > 0) {
                no_Data.setVisibility(View.GONE);
            } else {
                no_Data.setVisibility(View.VISIBLE);
            }
        } else {
            no_Data.setVisibility(View.VISIBLE);
        }
        Utility.showToast(this, getString(R.string.no_internet));
    }

    /**
     * A request is sent only when the parsed user data and its id are both non-null. The progress
     * dialog shown here is hidden in the request callbacks or in the no-URL branch.
     */
    private void loadingRequest(CheckSMSResponse checkSMSResponse) {
        if (checkSMSResponse != null) {
            if (checkSMSResponse.getId() != null) {
                showProgressDialog();
                try {
                    loadMoreMessages(checkSMSResponse.getId());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Asks the server for messages to userId between a start date and now, both written as
     * Moscow-time strings. On a successful "Ok" reply it replaces the list with the filtered and
     * reversed messages.
     */
    private void loadMoreMessages(final String userId) throws ParseException {
        Calendar cal = Calendar.getInstance();
        // The pattern carries milliseconds and a numeric zone offset. Because the zone is fixed to
        // Moscow, both strings sent to the server are Moscow local time with their offset.
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z");
        sdf1.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
        String end_date = sdf1.format(cal.getTime());

        Calendar calendar = Calendar.getInstance(new Locale("ru"));
        // Parsing the formatted end_date back gives the calendar the same instant as end_date. The
        // start date is then counted back from exactly that moment.
        calendar.setTime(sdf1.parse(end_date));

        // An empty stored day count means 35 days back. With a stored "10", start_date is ten days
        // before end_date, at the same time of day.
        if (Preference.getNoOfDays().equalsIgnoreCase(""))
            calendar.add(Calendar.DAY_OF_YEAR, -35);
        else
            calendar.add(Calendar.DAY_OF_YEAR, -Integer.parseInt(Preference.getNoOfDays()));

        String start_date = sdf1.format(calendar.getTime());

        getMessageRequest = new GetAllMessageRequest();
        getMessageRequest.setToId(userId);
        getMessageRequest.setDateTimeFrom(start_date);
        getMessageRequest.setDateTimeTo(end_date);
        getMessageRequest.setTokenUUID(Preference.getTokenUUID());
        final RestApiHitResult restApiHitResult;
        String auth="";

        // With no stored base URL, no request is made and the dialog is hidden in the else branch.
        if (!Preference.getAPPURL().equalsIgnoreCase("")) {
            // A Retrofit service is built on each call, using the Gson converter and the shared
            // OkHttp client from CommunicationApi.
            SmartOfficeService smartOfficeService = new Retrofit.Builder()
                    .baseUrl(Preference.getAPPURL())
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(CommunicationApi.getDefaultOkHttpClient())
                    .build()
                    .create(SmartOfficeService.class);
            // With stored user data, the uid is used as both username and password.
            // BasicScheme.authenticate(...).getValue() yields the "Basic ..." header value passed
            // to the call.
            if (!Preference.getUserData().equalsIgnoreCase("")) {
                CheckSMSResponse checkSMSResponse = new GsonBuilder().create().fromJson(Preference.getUserData(), CheckSMSResponse.class);
                UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(checkSMSResponse.getUid(), checkSMSResponse.getUid());
                auth = BasicScheme.authenticate(credentials, "UTF-8", false).getValue();
            } else {

                // Without stored user data, this fixed Basic header value is sent instead.
                auth="Basic cmVwbGljYXRvcjpyZXBsaWNhdG9y";
            }
            // This statistics entry is recorded as a success when a response body arrives, and as
            // a failure otherwise or on network failure.
            restApiHitResult = Utility.getRestApiHitResultObject("rest/getChatUserMessages");
            smartOfficeService
                    .getAllUserMessages(auth, getMessageRequest).enqueue(new Callback<UserMessagesResponse>() {
                @Override
                public void onResponse(Call<UserMessagesResponse> call, Response<UserMessagesResponse> response) {
                    // The dialog is hidden first, so every response path dismisses it.
                    hideProgressDialog();
                    // Retrofit gives a null body for non-2xx responses. In that case the error
                    // body is read as JSON and its RESULT_FAILURE text is toasted; any read or
                    // parse error toasts the exception message instead.
                    if (response.body() != null) {
                        RestApiStatistics.getInstance().addApi(restApiHitResult, true);
                        // Only a result of "Ok" (any case) touches the list. Any other result
                        // leaves both the list and the label unchanged.
                        if ("Ok".equalsIgnoreCase(response.body().getRESULT_SUCCESS())) {
                            if (response.body().getUserMessages().size() > 0) {
                                ArrayList<UserMessagesData> finalUserMessages = new ArrayList<>();
                                ArrayList<UserMessagesData> userMessages = new ArrayList<>();
                                // keep only messages not addressed to the current user
                                for (UserMessagesData userMessagesData : response.body().getUserMessages()) {
                                    // String.valueOf lets a non-String toId be compared. For
                                    // example, userId "42" against toId 42 drops that message,
                                    // while toId 7 keeps it. Each kept message has its old/new
                                    // status set to false.
                                    if (!userId.equalsIgnoreCase(String.valueOf(userMessagesData.getToId()))) {
                                        userMessages.add(userMessagesData);
                                        userMessagesData.setOldNewStatus(false);
                                    }
                                }
                                // The kept messages are reversed, so server order [a, b, c] is
                                // displayed as [c, b, a].
                                Collections.reverse(userMessages);
                                if (userMessages.size() > 0) {
                                    // Clearing and adding to the existing list, rather than
                                    // assigning a new one, keeps the adapter's reference valid
                                    // before notifyDataSetChanged.
                                    outboxMessages.clear();
                                    outboxMessages.addAll(userMessages);
                                    outboxAdapter.notifyDataSetChanged();
                                    no_Data.setVisibility(View.GONE);
                                } else {
                                    // When filtering leaves nothing, the list is left untouched
                                    // and only the label is made visible.
                                    no_Data.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // An empty server list keeps the current messages and shows the
                                // label only if those are absent.
                                if (outboxMessages != null) {
                                    if (outboxMessages.size() > 0) {
                                        no_Data.setVisibility(View.GONE);
                                    } else {
                                        no_Data.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    no_Data.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    } else {
                        try {
                            RestApiStatistics.getInstance().addApi(restApiHitResult, false);
                            String error = response.errorBody().string();
                            JSONObject jObjError = new JSONObject(error);
                            Utility.showToast(OutboxMessages.this, jObjError.getString("RESULT_FAILURE"));
                        } catch (Exception e) {
                            Utility.showToast(OutboxMessages.this, e.getMessage());
                        }
                    }
                }

                @Override
                public void onFailure(Call<UserMessagesResponse> call, Throwable t) {
                    // On a network failure the call is recorded as failed and the label follows
                    // the current list; no toast is shown.
                    RestApiStatistics.getInstance().addApi(restApiHitResult, false);
                    hideProgressDialog();
                    if (outboxMessages != null) {
                        if (outboxMessages.size() > 0) {
                            no_Data.setVisibility(View.GONE);
                        } else {
                            no_Data.setVisibility(View.VISIBLE);
                        }
                    } else {
                        no_Data.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {
            hideProgressDialog();
        }
    }


    /**
     * Setting cancelable to false keeps the back key from dismissing the dialog while a request is
     * running.
     */
    public void showProgressDialog() {
        if (progressDialog != null) {
            progressDialog.show();
            progressDialog.setCancelable(false);
        }
    }

    /**
     * The isShowing check means dismiss is called only on a visible dialog, so a repeated hide
     * does nothing.
     */
    public void hideProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }
}
