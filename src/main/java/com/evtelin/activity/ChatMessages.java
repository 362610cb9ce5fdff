/*
 * Builds and shows the current user's conversation list from a server fetch of recent messages
 * merged with contacts stored in the local Room database, and filters it by name as the user
 * types. onCreate opens the database, initView fills the week's date strings and the contact list,
 * and settingChatMessages attaches an adapter over the shared userMessagesData list before
 * loadingUserMessages checks connectivity and calls loadMoreMessages to enqueue a Retrofit
 * request. Its callback replaces the stored messages, rebuilds userMessagesData, sorts it newest
 * first and hands filterUsers' result to the adapter. A local broadcast, registered between
 * onStart and onStop, and results from launched screens start a reload through the same path.
 */
package com.evtelin.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evtelin.R;
import com.evtelin.adapter.UserMessagesAdapter;
import com.evtelin.apiTraking.RestApiHitResult;
import com.evtelin.apiTraking.RestApiStatistics;
import com.evtelin.retrofit.CommunicationApi;
import com.evtelin.retrofit.service.SmartOfficeService;
import com.evtelin.roomdatabase.YotaDataBase;
import com.evtelin.server_request.CheckSMSResponse;
import com.evtelin.server_request.CheckUsersResponse;
import com.evtelin.server_request.GetAllMessageRequest;
import com.evtelin.server_request.UserMessagesData;
import com.evtelin.server_request.UserMessagesResponse;
import com.evtelin.server_request.UserMessagesResponseAll;
import com.evtelin.utils.Preference;
import com.evtelin.utils.Utility;
import com.evtelin.utils.Constants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.impl.auth.BasicScheme;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * userMessagesData is the full list that filter and filterUsers read. The adapter is built over it
 * and then given filtered lists through setFilter, so the full list survives every search.
 */
public class ChatMessages extends AppCompatActivity implements View.OnClickListener {

    RecyclerView listView;
    private TextView textViewNoData;
    private EditText editTextMessageWithCounter;
    private TextView textViewMessageLabelCounter;
    private ImageView imageViewBackKey;
    private ImageView imageViewSearching;

    /**
     * Contacts read from the database in updateUserData; the response handler adds a contact entry
     * for each one that has no message exchanged with the current user.
     */
    ArrayList<CheckUsersResponse> searchUsePojos;
    /**
     * Request built by the latest loadMoreMessages call; it is replaced on every load.
     */
    GetAllMessageRequest getMessageRequest;

    /**
     * Rebuilt from scratch on each successful "Ok" response, after being cleared in
     * settingChatMessages before the first load.
     */
    private ArrayList<UserMessagesData> userMessagesData = new ArrayList<>();
    ArrayList<UserMessagesData> outboxMessages = new ArrayList<>();
    UserMessagesAdapter userMessagesAdapter;
    /**
     * True while the search field is open or holds text; onClick uses it to decide whether the
     * close icon leaves search mode or finishes the activity.
     */
    boolean userInput;
    /**
     * Action the receiver is registered for in registerBroadCast.
     */
    public static String RESPONSE_ACTION = "data_fetch";
    /**
     * Opened in onCreate before initView, because updateUserData reads contacts through it.
     */
    YotaDataBase yotaDataBase;


    /**
     * Order matters: the database must exist before initView reads contacts, and initView must run
     * before settingChatMessages, which uses the views and the weekly array that initView fills.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utility.changeLang("ru", this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED); //show above lock
        setContentView(R.layout.chat_messages);
        yotaDataBase = YotaDataBase.getYotaDatabase(this);
        initView();
        settingChatMessages();

        //filter the list as the user types
        editTextMessageWithCounter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Non-empty text switches to name search over the full list; clearing the field
                // restores the default list from filterUsers.
                if (s.toString().length() > 0) {
                    userInput = true;
                    List<UserMessagesData> filteredModelList = filter(userMessagesData, s);
                    if (filteredModelList != null) {
                        if (filteredModelList.size() > 0) {
                            // Cached item views are dropped before each new list is applied, so
                            // none built for the previous list are reused.
                            listView.getRecycledViewPool().clear();
                            // On this branch the text is non-empty, so the second argument is
                            // always true.
                            userMessagesAdapter.setFilter(filteredModelList, s.toString().length()>0?true:false);
                            textViewNoData.setVisibility(View.GONE);

                        } else {
                            // An empty match still goes to the adapter so the visible list
                            // empties; the no-data label keeps its current visibility.
                            listView.getRecycledViewPool().clear();
                            userMessagesAdapter.setFilter(filteredModelList, s.toString().length()>0?true:false);
                        }
                    }
                } else {
                    // Leaving userInput false here lets the close icon finish the activity on its
                    // next press.
                    userInput = false;
                    List<UserMessagesData> filteredModelList = filterUsers(userMessagesData);
                    listView.getRecycledViewPool().clear();
                    if (filteredModelList != null) {
                        userMessagesAdapter.setFilter(filteredModelList, false);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }




    /**
     * Created in initProgress; shown only for loads that ask for it and dismissed in the request
     * callback or when no request is sent.
     */
    private ProgressDialog mProgressDialog;

    /**
     * gettingWeekDates runs here so weekly is filled before settingChatMessages hands it to the
     * adapter; updateUserData runs after searchUsePojos is allocated, so the list exists even when
     * the database returns nothing.
     */
    private void initView() {
        listView = (RecyclerView) findViewById(R.id.msgRecycler);
        searchUsePojos = new ArrayList<>();
        initProgress();
        gettingWeekDates();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        listView.setLayoutManager(linearLayoutManager);
        DefaultItemAnimator defaultItemAnimator = new DefaultItemAnimator();
        listView.setItemAnimator(defaultItemAnimator);
        textViewNoData = (TextView) findViewById(R.id.no_msg);
        editTextMessageWithCounter = (EditText) findViewById(R.id.messagesWithCounter);
        textViewMessageLabelCounter = (TextView) findViewById(R.id.messagesWithCounterLabel);
        imageViewBackKey = (ImageView) findViewById(R.id.icon_close);
        imageViewSearching = (ImageView) findViewById(R.id.searchAndCancel);

        imageViewBackKey.setOnClickListener(this);
        imageViewSearching.setOnClickListener(this);
        findViewById(R.id.outbox).setOnClickListener(this);
        updateUserData();
    }


    // formatted dates of the current week
    String[] weekly = new String[7];

    /**
     * The empty list from initView is kept when the DAO returns null or no rows; the cast requires
     * the DAO to return an ArrayList.
     */
    private void updateUserData() {
        ArrayList<CheckUsersResponse> checkUsersResponses = (ArrayList<CheckUsersResponse>) yotaDataBase.checkUserResponseDao().getUsers();
        if (checkUsersResponses != null && checkUsersResponses.size() > 0){
            searchUsePojos.clear();
            searchUsePojos = checkUsersResponses;
        }
    }

    private void initProgress() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.please_wait));
    }

    /**
     * Setting DAY_OF_WEEK keeps the current week, so on a Thursday the calendar moves back to that
     * week's first day and the loop yields it and the six following days. The time of day stays
     * the current time, and the formatter uses the default zone, so Z prints that zone's offset.
     */
    private void gettingWeekDates() {
        Calendar calendar = Calendar.getInstance(new Locale("ru"));
        //start week from Monday
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        String pattern = "yyyy-MM-dd HH:mm:ss.SSS Z";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        for (int i = 0; i < 7; i++) {
            String sd = sdf.format(calendar.getTime());
            weekly[i] = sd;
            calendar.add(Calendar.DAY_OF_WEEK, 1);
        }
    }

    /**
     * Matches the lowercased query against the other party's name: messages with toId 0 use the
     * sender name, messages the user sent use the recipient name (sender name if none), messages
     * addressed to the user use the sender name, and any other row gets no text and is dropped.
     * Example: query "An" on a message from "7" to the current user "12" with fromName "Anna"
     * gives text "anna", which contains "an", so the row is kept.
     */
    private List<UserMessagesData> filter(List<UserMessagesData> models, CharSequence query) {
        query = query.toString().toLowerCase();
        List<UserMessagesData> filteredModelList = new ArrayList<>();
        Gson gson = new GsonBuilder().create();
        // The current user's id comes from the JSON stored in Preference, parsed again on every
        // call.
        CheckSMSResponse checkSMSResponse = gson.fromJson(Preference.getUserData(), CheckSMSResponse.class);
        for (UserMessagesData userMessagesData : models) {

            // A row with no id that the current user sent never appears in search results.
            if (userMessagesData.getId() == null && userMessagesData.getFromId().equalsIgnoreCase(checkSMSResponse.getId())) {
                continue;
            }

            String text = null;
            if (userMessagesData.getToId() == 0) {
                text = userMessagesData.getFromName().toLowerCase();
            } else if (userMessagesData.getFromId().equalsIgnoreCase(checkSMSResponse.getId())) {
                if (userMessagesData.getToName() == null)
                    text = userMessagesData.getFromName().toLowerCase();
                else
                    text = userMessagesData.getToName().toLowerCase();
            } else if (String.valueOf(userMessagesData.getToId()).equalsIgnoreCase(checkSMSResponse.getId()))
                text = userMessagesData.getFromName().toLowerCase();

            if (text != null && text.contains(query)) {
                // Only rows that are both sent by and addressed to the current user fail this
                // test.
                if (!userMessagesData.getFromId().equalsIgnoreCase(checkSMSResponse.getId()) || !String.valueOf(userMessagesData.getToId()).equalsIgnoreCase(checkSMSResponse.getId())) {
                    filteredModelList.add(userMessagesData);
                }
            }
        }
        return filteredModelList;
    }


    /**
     * Default list: rows flagged as searched users are dropped, as are messages the user sent to
     * themselves. The response handler clears that flag on every real message it keeps, so they
     * pass this filter.
     */
    private List<UserMessagesData> filterUsers(List<UserMessagesData> models) {
        Gson gson = new GsonBuilder().create();
        CheckSMSResponse checkSMSResponse = gson.fromJson(Preference.getUserData(), CheckSMSResponse.class);
        List<UserMessagesData> filteredModelList = new ArrayList<>();
        for (UserMessagesData userMessagesData : models) {
            if (!userMessagesData.isSearchedUser()) {
                if (!userMessagesData.getFromId().equalsIgnoreCase(checkSMSResponse.getId()) || !String.valueOf(userMessagesData.getToId()).equalsIgnoreCase(checkSMSResponse.getId()))
                    filteredModelList.add(userMessagesData);
            }
        }
        return filteredModelList;
    }

    /**
     * The adapter is attached over the just-cleared list, so the screen starts empty until the
     * request callback fills it.
     */
    private void settingChatMessages() {
        // reset the list and attach the adapter
        userMessagesData.clear();
        updateMessageHeader();
        textViewNoData.setVisibility(View.GONE);
        userMessagesAdapter = new UserMessagesAdapter(userMessagesData, this, weekly, false);
        listView.setAdapter(userMessagesAdapter);

        // load all user messages from server
        loadingUserMessages(true);
    }

    /**
     * The counter comes from cached JSON in Preference, not from the loaded list: three cached
     * messages give the label text of R.string.messages followed by " (3)". When nothing is parsed
     * the label keeps its text.
     */
    private void updateMessageHeader() {
        Gson gson = new GsonBuilder().create();
        UserMessagesResponse userMessagesResponse = gson.fromJson(Preference.getUserMessages(), UserMessagesResponse.class);
        if (userMessagesResponse != null) {
            ArrayList<UserMessagesData> userMessages = userMessagesResponse.getUserMessages();
            if (userMessages.size() > 0) {
                textViewMessageLabelCounter.setText(getString(R.string.messages) + " (" + userMessages.size() + ")");
            } else {
                textViewMessageLabelCounter.setText(getString(R.string.messages));
            }
        }
    }


    /**
     * Category "1" accepts any connection; every other category needs Wi-Fi before a request is
     * sent. Stored user data must exist, since its category is read without a null check.
     */
    private void loadingUserMessages(boolean isProgressBarShowing) {
        Gson gson = new GsonBuilder().create();
        CheckSMSResponse checkSMSResponse = gson.fromJson(Preference.getUserData(), CheckSMSResponse.class);
        if (checkSMSResponse.getCategory().equalsIgnoreCase("1")) {
            if (Utility.isInternetConnected(this))
                makeMessageLoadingRequest(checkSMSResponse, isProgressBarShowing);
            else
                noInternetConnection();
        } else {
            if (Utility.isInternetConnectedWifi(this))
                makeMessageLoadingRequest(checkSMSResponse, isProgressBarShowing);
            else
                noInternetConnection();
        }
    }

    /**
     * Without user data or an id nothing is sent and no dialog is shown. The id is passed on as
     * chatId and used as the request's toId.
     */
    private void makeMessageLoadingRequest(CheckSMSResponse checkSMSResponse, boolean isProgressBarShowing) {
        if (checkSMSResponse != null && checkSMSResponse.getId() != null) {
            if (isProgressBarShowing)
                showProgressDialog();
            try {
                loadMoreMessages(checkSMSResponse.getId(), isProgressBarShowing);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A list already loaded stays visible offline; the no-data label appears only when there is
     * nothing to show.
     */
    private void noInternetConnection() {
        if (userMessagesData.size() > 0) {
            textViewNoData.setVisibility(View.GONE);
        } else {
            textViewNoData.setVisibility(View.VISIBLE);
        }
        Utility.showToast(this, getString(R.string.no_internet));
    }

    /**
     * Made non-cancelable so the user cannot dismiss it while the request is running.
     */
    public void showProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.show();
            mProgressDialog.setCancelable(false);
        }
    }

    /**
     * The callback can arrive after the activity is destroyed; dismissing then is skipped.
     */
    public void hideProgressDialog() {
        if (isDestroyed()) {
            return;
        }
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Builds a window ending now and starting N days earlier, both formatted in the Moscow zone.
     * An empty day-count preference gives 35 days; "7" gives the last 7 days; a non-numeric value
     * makes parseInt throw.
     */
    private void loadMoreMessages(String chatId, boolean isProgressBarShowing) throws ParseException {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z");
        sdf.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
        String currentDate = sdf.format(c.getTime());
        Calendar calendarGmt = Calendar.getInstance(new Locale("ru"));
        // Formatting and parsing back with the same formatter yields the current instant, so
        // calendarGmt starts at now.
        Date myDate = sdf.parse(currentDate);
        calendarGmt.setTime(myDate);

        //request messages from the last N days (35 by default)
        if (Preference.getNoOfDays().equalsIgnoreCase("")) {
            calendarGmt.add(Calendar.DAY_OF_YEAR, -35);
        } else {
            calendarGmt.add(Calendar.DAY_OF_YEAR, -Integer.parseInt(Preference.getNoOfDays()));
        }

        String endDate = currentDate;
        String startDate = sdf.format(calendarGmt.getTime());
        getMessageRequest = new GetAllMessageRequest();
        getMessageRequest.setToId(chatId);
        getMessageRequest.setDateTimeFrom(startDate);
        getMessageRequest.setDateTimeTo(endDate);
        getMessageRequest.setTokenUUID(Preference.getTokenUUID());
        // With no base URL no request is made and the dialog is hidden straight away.
        if (!Preference.getAPPURL().equalsIgnoreCase("")) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Preference.getAPPURL())
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(CommunicationApi.getDefaultOkHttpClient()).build();
            SmartOfficeService smartOfficeService = retrofit.create(SmartOfficeService.class);
            // With stored user data the header is Basic credentials built from the uid used as
            // both name and password; otherwise the fixed value below is sent.
            String authToken = "";
            if (!Preference.getUserData().equalsIgnoreCase("")) {
                Gson gson = new GsonBuilder().create();
                CheckSMSResponse data = gson.fromJson(Preference.getUserData(), CheckSMSResponse.class);
                Credentials authtoken = new UsernamePasswordCredentials(data.getUid(), data.getUid());
                authToken = BasicScheme.authenticate(authtoken, "UTF-8", false).getValue();
            } else {
                authToken = "Basic <BASIC_AUTH_CREDENTIALS>";
            }
            // Recorded as a success for any non-null body and as a failure for an error body or a
            // network failure.
            final RestApiHitResult restApiHitResult = Utility.getRestApiHitResultObject("rest/getLastUserMessages");
            Call<UserMessagesResponseAll> call = smartOfficeService.getLastUserMessages(authToken, getMessageRequest);
            call.enqueue(new retrofit2.Callback<UserMessagesResponseAll>() {
                @Override
                public void onResponse(Call<UserMessagesResponseAll> call, Response<UserMessagesResponseAll> response) {
                    if (response.body() != null) {
                        RestApiStatistics.getInstance().addApi(restApiHitResult, true);
                        // Only an "Ok" result, in any case, touches the database or the list; any
                        // other result just ends with the dialog hidden.
                        if ("Ok".equalsIgnoreCase(response.body().getRESULT_SUCCESS())) {
                            // All stored messages are deleted before the insert, so the table
                            // holds only the latest fetch.
                            YotaDataBase.getYotaDatabase(getApplicationContext()).userMessagesDataDao().deleteAllUserMessage();
                            Gson gson = new Gson();
                            CheckSMSResponse checkSMSResponse = gson.fromJson(Preference.getUserData(), CheckSMSResponse.class);
                            // A non-empty mobile list decides the branch: its messages are stored
                            // and shown merged with web messages. Otherwise the web list is stored
                            // and shown alone. Example: 2 mobile and 5 web messages store 2 rows
                            // and show both sets after filtering.
                            if (response.body().getUserMessagesMobile().size() > 0) {
                                // save to db
                                //messages from mobile app
                                YotaDataBase.getYotaDatabase(getApplicationContext()).userMessagesDataDao().insertUserMessages(response.body().getUserMessagesMobile());
                                // Both DAO updates run after the insert, so they run against the
                                // rows just stored.
                                YotaDataBase.getYotaDatabase(getApplicationContext()).userMessagesDataDao().updateMessageServer(Constants.MOBILE_MESSAGE_SERVER);
                                YotaDataBase.getYotaDatabase(getApplicationContext()).userMessagesDataDao().updateIncomingOutgoingStatus(checkSMSResponse.getId());
                                //message from web app and mobile app
                                userMessagesData.clear();
                                ArrayList<UserMessagesData> allFilterChats = new ArrayList<>();
                                ArrayList<UserMessagesData> messagesFromApp = response.body().getUserMessagesMobile();
                                ArrayList<UserMessagesData> messagesFromWeb = response.body().getUserMessagesWeb();
                                // chatId is the current user's id: mobile messages are kept when
                                // the user sent or received them, and flagged new only when
                                // addressed to the user with a status other than "1002".
                                for (UserMessagesData userMessagesData : messagesFromApp) {
                                    if ((chatId.equalsIgnoreCase(String.valueOf(userMessagesData.getToId())) || (chatId.equalsIgnoreCase(String.valueOf(userMessagesData.getFromId()))))) {
                                        allFilterChats.add(userMessagesData);
                                        if (!userMessagesData.getStatus().equalsIgnoreCase("1002") && chatId.equalsIgnoreCase(String.valueOf(userMessagesData.getToId()))) {
                                            userMessagesData.setOldNewStatus(true);
                                        } else {
                                            userMessagesData.setOldNewStatus(false);
                                        }
                                        userMessagesData.setSearchedUser(false);
                                    }
                                }
                                // getting messages from server
                                for (UserMessagesData userMessagesData : messagesFromWeb) {
                                    if (chatId.equalsIgnoreCase(String.valueOf(userMessagesData.getToId()))) {
                                        allFilterChats.add(userMessagesData);
                                        if (!userMessagesData.getStatus().equalsIgnoreCase("1002") && chatId.equalsIgnoreCase(String.valueOf(userMessagesData.getToId()))) {
                                            userMessagesData.setOldNewStatus(true);
                                        } else {
                                            userMessagesData.setOldNewStatus(false);
                                        }
                                        userMessagesData.setSearchedUser(false);
                                    }
                                }

                                //adding user search pojo
                                for (CheckUsersResponse checkUsersResponseData : searchUsePojos) {
                                    if (!contains(allFilterChats, checkUsersResponseData.getId(), chatId)) {
                                        UserMessagesData userMessagesData = new UserMessagesData(checkUsersResponseData.getPost(), checkUsersResponseData.getName(), checkUsersResponseData.getId(), false, true, "2010-05-23 13:27:59.820 +0300");
                                        allFilterChats.add(userMessagesData);
                                    }
                                }

                                // The merged list replaces the cleared contents; sorting and
                                // reversing below then order it newest first.
                                userMessagesData.addAll(allFilterChats);
                                if (userMessagesData.size() > 0) {
                                    // Sorts ascending by parsed creation time, then the reverse
                                    // below gives newest first.
                                    Collections.sort(userMessagesData, Utility.MESSAGES_BY_CREATION_TIME);
                                }

                                Collections.reverse(userMessagesData);
                                // filtered message
                                List<UserMessagesData> filteredModelList = filterUsers(userMessagesData);
                                if (filteredModelList != null) {
                                    userMessagesAdapter.setFilter(filteredModelList, false);
                                }

                                // The no-data label follows the size of the filtered list, not of
                                // the full list.
                                if (filteredModelList != null) {
                                    if (filteredModelList.size() > 0) {
                                        textViewNoData.setVisibility(View.GONE);
                                    } else {
                                        textViewNoData.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    textViewNoData.setVisibility(View.GONE);
                                }
                            } else {
                                //messages from web app
                                YotaDataBase.getYotaDatabase(getApplicationContext()).userMessagesDataDao().insertUserMessages(response.body().getUserMessagesWeb());
                                // This branch uses the web server constant, so stored rows differ
                                // from the mobile branch only in the list inserted and this value.
                                YotaDataBase.getYotaDatabase(getApplicationContext()).userMessagesDataDao().updateMessageServer(Constants.WEB_MESSAGE_SERVER);
                                YotaDataBase.getYotaDatabase(getApplicationContext()).userMessagesDataDao().updateIncomingOutgoingStatus(checkSMSResponse.getId());
                                //message from web app and mobile app
                                userMessagesData.clear();
                                ArrayList<UserMessagesData> allFilterChats = new ArrayList<>();

                                ArrayList<UserMessagesData> messagesFromApp = new ArrayList<>();
                                ArrayList<UserMessagesData> messagesFromWeb = response.body().getUserMessagesWeb();

                                // Only this web list is null-checked; the mobile branch reads both
                                // lists directly.
                                if (messagesFromWeb != null) {
                                    for (UserMessagesData userMessagesData : messagesFromWeb) {
                                        // Here web messages are kept in both directions and
                                        // flagged new when their status is "1001", whatever their
                                        // direction.
                                        if ((chatId.equalsIgnoreCase(String.valueOf(userMessagesData.getToId()))) || (chatId.equalsIgnoreCase(String.valueOf(userMessagesData.getFromId())))) {
                                            allFilterChats.add(userMessagesData);
                                            if (userMessagesData.getStatus().equalsIgnoreCase("1001")) {
                                                userMessagesData.setOldNewStatus(true);
                                            } else {
                                                userMessagesData.setOldNewStatus(false);
                                            }
                                            userMessagesData.setSearchedUser(false);
                                        }
                                    }
                                }


                                //adding user search pojo
                                for (CheckUsersResponse checkUsersResponseData : searchUsePojos) {
                                    // Same contact merge as the mobile branch, against the web
                                    // messages kept above.
                                    if (!contains(allFilterChats, checkUsersResponseData.getId(), chatId)) {
                                        UserMessagesData userMessagesData = new UserMessagesData(checkUsersResponseData.getPost(), checkUsersResponseData.getName(), checkUsersResponseData.getId(), false, true, "2010-05-23 13:27:59.820 +0300");
                                        allFilterChats.add(userMessagesData);
                                    }
                                }

                                userMessagesData.addAll(allFilterChats);
                                if (userMessagesData.size() > 0) {
                                    Collections.sort(userMessagesData, Utility.MESSAGES_BY_CREATION_TIME);
                                }

                                Collections.reverse(userMessagesData);

                                // filtered message
                                List<UserMessagesData> filteredModelList = filterUsers(userMessagesData);
                                if (filteredModelList != null) {
                                    userMessagesAdapter.setFilter(filteredModelList, false);
                                }

                                if (filteredModelList != null) {
                                    if (filteredModelList.size() > 0) {
                                        textViewNoData.setVisibility(View.GONE);
                                    } else {
                                        textViewNoData.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    textViewNoData.setVisibility(View.GONE);
                                }
                            }
                            ArrayList<UserMessagesData> allMessagesData = (ArrayList<UserMessagesData>) YotaDataBase.getYotaDatabase(getApplicationContext()).userMessagesDataDao().getUserMessages();
                        }
                    } else {
                        RestApiStatistics.getInstance().addApi(restApiHitResult, false);
                        try {
                            // Any failure reading the error body, such as a missing body, invalid
                            // JSON or no RESULT_FAILURE key, shows the exception message instead.
                            JSONObject obj = new JSONObject(response.errorBody().string());
                            Utility.showToast(ChatMessages.this, obj.getString("RESULT_FAILURE"));
                        } catch (Exception e) {
                            Utility.showToast(ChatMessages.this, e.getMessage());
                        }

                    }
                    // Only a load that showed the dialog hides it; broadcast reloads pass false.
                    if (isProgressBarShowing)
                        hideProgressDialog();
                }


                // The dialog is hidden whatever the load asked for, and the error screen opens
                // with the no-internet type.
                @Override
                public void onFailure(Call<UserMessagesResponseAll> call, Throwable t) {
                    hideProgressDialog();
                    RestApiStatistics.getInstance().addApi(restApiHitResult, false);
                    Intent intent = new Intent(ChatMessages.this, CommonErrorActivity.class);
                    intent.putExtra("type", Constants.ERROR_NO_INTERNET);
                    startActivity(intent);
                }
            });
        } else {
            hideProgressDialog();
        }
    }

    /**
     * True when the list holds a message from userId to chatId or from chatId to userId. Callers
     * pass the contact id as chatId and the current user's id as userId: with user "12" and
     * contact "7", a message from "12" to 7 matches the first loop and one from "7" to 12 the
     * second.
     */
    boolean contains(ArrayList<UserMessagesData> allFilterChats, String chatId, String userId) {
        for (UserMessagesData userMessagesData : allFilterChats) {
            if (userMessagesData.getFromId().equalsIgnoreCase(userId) && String.valueOf(userMessagesData.getToId()).equalsIgnoreCase(chatId)) {
                return true;
            }
        }
        for (UserMessagesData userMessagesData : allFilterChats) {
            if (String.valueOf(userMessagesData.getToId()).equalsIgnoreCase(userId) && userMessagesData.getFromId().equalsIgnoreCase(chatId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The close icon first leaves search mode and finishes only on a later press; the search icon
     * toggles search mode.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.icon_close:
                if (userInput) {
                    userInput = false;
                    updateForInputHide();

                } else {
                    finish();
                }
                break;
            case R.id.searchAndCancel:
                if (userInput) {
                    userInput = false;
                    updateForInputHide();
                } else {
                    userInput = true;
                    showUserInput();
                }
                break;
            case R.id.outbox:
                startActivity(new Intent(this, OutboxMessages.class));
                break;
        }
    }

    /**
     * Setting empty text also fires the text watcher's empty branch, so filterUsers is applied
     * there and again here.
     */
    public void updateForInputHide() {
        editTextMessageWithCounter.setText("");
        editTextMessageWithCounter.setVisibility(View.GONE);
        imageViewBackKey.setImageResource(R.drawable.ic_cross_grey);
        imageViewSearching.setImageResource(R.drawable.ic_search_app);
        textViewMessageLabelCounter.setVisibility(View.VISIBLE);
        List<UserMessagesData> filterList = filterUsers(userMessagesData);
        if (filterList != null)
            userMessagesAdapter.setFilter(filterList, false);
        hideKeyboard();
    }


    /**
     * The caller sets userInput; this only changes views, focusing the field before the keyboard
     * is asked for.
     */
    public void showUserInput() {
        editTextMessageWithCounter.setVisibility(View.VISIBLE);
        editTextMessageWithCounter.requestFocus();
        showKeyboard();
        textViewMessageLabelCounter.setVisibility(View.GONE);
        imageViewBackKey.setImageResource(R.drawable.ic_back_key);
        imageViewSearching.setImageResource(R.drawable.ic_cross_grey);
    }

    /**
     * SHOW_IMPLICIT works on the field that showUserInput has just focused.
     */
    public void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.showSoftInput(editTextMessageWithCounter, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideKeyboard() {
        // hide only when a view has focus
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    /**
     * Handles request code 121 only. For each returned new message, the adapter updates its
     * preferences and calls its read-status method with the map key as a string, which needs the
     * "userData" extra as well. An OK result with "user_detail" passes it back and finishes; a
     * cancel with finish "close" propagates the cancel; any other cancel leaves search mode and
     * reloads with the dialog.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 121) {
            if (data != null && data.hasExtra("newMessage")) {
                // The key type of the map is unknown here, so keys are passed on with
                // String.valueOf.
                HashMap<?, UserMessagesData> mList = (HashMap<?, UserMessagesData>) data.getSerializableExtra("newMessage");
                if (mList != null && mList.size() > 0 && userMessagesAdapter != null) {
                    if (data.hasExtra("userData")) {
                        CheckUsersResponse fromUser = null;
                        fromUser = (CheckUsersResponse) data.getSerializableExtra("userData");
                        for (Map.Entry<?, UserMessagesData> userData : mList.entrySet()) {
                            Log.d("chatDebug", "All :: msg _id " + userData.getValue().getId() + " FromId " + userData.getValue().getFromId() + " ToId" + userData.getValue().getToId());
                            userMessagesAdapter.updatePreferences(userData.getValue().getFromId());
                            userMessagesAdapter.makeReadStatusAPI(String.valueOf(userData.getKey()), userData.getValue().getFromId(), fromUser, userData.getValue(), true);
                        }
                    }
                }
            }

            if (resultCode == RESULT_OK && data != null && data.hasExtra("user_detail")) {
                Intent intent = new Intent();
                intent.putExtra("user_detail", data.getSerializableExtra("user_detail"));
                setResult(RESULT_OK, intent);
                finish();
            }
            if (resultCode == RESULT_CANCELED) {
                if (data != null && "close".equalsIgnoreCase(data.getStringExtra("finish"))) {
                    Intent intent = new Intent();
                    setResult(RESULT_CANCELED, intent);
                    finish();
                } else {
                    updateForInputHide();
                    textViewMessageLabelCounter.setVisibility(View.VISIBLE);
                    updateMessageHeader();
                    loadingUserMessages(true);
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Reloads only when the "data" extra is "msg_count" and cached messages hold at least one
     * entry; the reload shows no dialog and leaves search mode first.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {// refreshes the list when the message count changes
        @Override
        public void onReceive(Context context, Intent intent) {
            String data = intent.getStringExtra("data");
            if (data.equalsIgnoreCase("msg_count")) {
                if (!Preference.getUserMessages().equalsIgnoreCase("")) {
                    Gson gson = new GsonBuilder().create();
                    UserMessagesResponse userMsg = gson.fromJson(Preference.getUserMessages(), UserMessagesResponse.class);
                    if (userMsg.getUserMessages().size() > 0) {
                        updateForInputHide();
                        textViewMessageLabelCounter.setVisibility(View.VISIBLE);
                        updateMessageHeader();
                        loadingUserMessages(false);
                    }
                }
            }
        }
    };

    /**
     * Called from onStart and undone in onStop, so updates arrive only while the activity is
     * visible.
     */
    public void registerBroadCast() {
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter(RESPONSE_ACTION));

    }

    public void unRegisterBRoadcast() {
        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerBroadCast();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unRegisterBRoadcast();
    }
}
