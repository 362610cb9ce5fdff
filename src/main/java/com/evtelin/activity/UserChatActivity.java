/*
 * Shows and updates one chat thread between the signed-in user, read from the stored user data,
 * and a partner given by the "user_data" extra, the "user_message" extra, or both. onCreate builds
 * the week dates and views, then loads messages from the server for a window of days ending now;
 * each load replaces the contents of userMessagesData, which backs the adapter, and collects
 * unread incoming messages into newIncomingMessages. Sending posts the typed text and, on success,
 * appends a local copy to the same list. While the activity is started, a local broadcast receiver
 * appends cached messages for this chat and triggers a silent reload. Every way out (back, close,
 * profile) returns newIncomingMessages and userData to the caller in the result intent.
 */
package com.evtelin.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaderFactory;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.FutureTarget;
import com.google.gson.GsonBuilder;
import com.evtelin.R;
import com.evtelin.adapter.UserChatAdapter;
import com.evtelin.apiTraking.RestApiHitResult;
import com.evtelin.apiTraking.RestApiStatistics;
import com.evtelin.custom.CircularImageView;
import com.evtelin.custom.LinearLayoutThatDetectsSoftKeyboard;
import com.evtelin.custom_fonts.RobotoRegularEditText;
import com.evtelin.custom_fonts.RobotoRegularTextView;
import com.evtelin.data.AppController;
import com.evtelin.retrofit.CommunicationApi;
import com.evtelin.retrofit.service.SmartOfficeService;
import com.evtelin.roomdatabase.YotaDataBase;
import com.evtelin.server_request.CheckSMSResponse;
import com.evtelin.server_request.CheckUsersResponse;
import com.evtelin.server_request.FloorRequest;
import com.evtelin.server_request.GetAllMessageRequest;
import com.evtelin.server_request.MessageResponse;
import com.evtelin.server_request.ReadMessageResponse;
import com.evtelin.server_request.SendMessageRequest;
import com.evtelin.server_request.UserMessagesData;
import com.evtelin.server_request.UserMessagesResponse;
import com.evtelin.utils.Preference;
import com.evtelin.utils.Utility;
import com.evtelin.utils.Constants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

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
 * onClick dispatches on the clicked view's id, and the soft-keyboard callback from the custom
 * parent layout is implemented but does nothing.
 */
public class UserChatActivity extends AppCompatActivity implements View.OnClickListener, LinearLayoutThatDetectsSoftKeyboard.Listener {

    private CardView mainLayout;
    private ImageView imageViewBackButton,imageViewCloseResult;
    private RobotoRegularTextView textViewUserName;
    private CircularImageView userProfile;
    private RecyclerView userChatRecycler;
    private RobotoRegularEditText userChatInput;
    Intent intent;
    LinearLayout chatLayout;
    CheckUsersResponse userData;
    private View userView;
    /**
     * Seven formatted date strings starting at the locale's first day of the current week;
     * gettingWeekDates fills it before initView hands it to the adapter.
     */
    String[] weekly=new String[7];
    TextView notAllowedToChat;
    UserChatAdapter userChatAdapter;
    /**
     * Local broadcast action the receiver is registered for; senders must also put "data" =
     * "msg_count" for the receiver to act.
     */
    public static String RESPONSE_ACTION="data_fetch";
    ProgressDialog progressDialog;
    LinearLayoutManager mLayoutManager;
    YotaDataBase yotaDataBase;
    /**
     * List shown by the chat adapter. After onCreate it is only changed in place (clear, addAll,
     * add, sort) and never reassigned, and each change is followed by notifyDataSetChanged.
     */
    ArrayList<UserMessagesData> userMessagesData;
    /**
     * Recreated at the start of every loadMoreMessages call, then filled by prepareMessageRequest,
     * which needs it to be non-null.
     */
    GetAllMessageRequest getMessageRequest;
    SendMessageRequest sendMessageRequest;
    private ImageView imageViewMessageSending;
    View view;
    /**
     * Type values compared against UserMessagesData.getType() to tell a user-to-user message from
     * a web message.
     */
    public static final String MESSAGE_TYPE_USER="100";
    public static final String MESSAGE_TYPE_WEB="101";
    /**
     * Incoming messages keyed by their numeric id, so a message seen again replaces its earlier
     * entry; the whole map goes back to the caller as the "newMessage" extra.
     */
    HashMap<Integer, UserMessagesData> newIncomingMessages = new HashMap<>();
    /**
     * Set only when the launching intent has "user_message"; null otherwise, and several title,
     * request and recipient choices branch on it.
     */
    UserMessagesData userMessagesDataReceived;

    /** Initializes the views, assigns listeners and loads the chat messages
     * */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // userData may be null when the chat is opened from a received message; later code then
        // takes the partner from userMessagesDataReceived instead.
        setContentView(R.layout.user_chat_activity);
        intent = getIntent();
        userData=(CheckUsersResponse)intent.getSerializableExtra("user_data");

        if (intent.hasExtra("user_message"))
        {
           userMessagesDataReceived=(UserMessagesData)intent.getSerializableExtra("user_message");
        }
        yotaDataBase=YotaDataBase.getYotaDatabase(UserChatActivity.this);
        // The list and the week dates must exist before initView, which clears the list and passes
        // both to the adapter, and the progress dialog must exist before the first load shows it.
        userMessagesData=new ArrayList<UserMessagesData>();
        progressDialog=new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        gettingWeekDates();
        initView();
        // The parent layout reports keyboard changes to this activity; onSoftKeyboardShown is
        // empty, so registering has no visible effect.
        LinearLayoutThatDetectsSoftKeyboard layout = findViewById(R.id.parentLayout);
        layout.setListener(this);

        /** Loading user messages when activity is created*/
        loadingUserMessages(false);
    }

    /** Loading user chat messages
     * */
    private void loadingUserMessages(boolean isSilent) {
        // Category "1" accepts any network connection; every other category needs Wi-Fi before
        // messages are fetched.
        CheckSMSResponse checkSMSResponse = new GsonBuilder().create().fromJson(Preference.getUserData(), CheckSMSResponse.class);
        if (checkSMSResponse.getCategory().equalsIgnoreCase("1")) {
            if (Utility.isInternetConnected(UserChatActivity.this)) {
                makeMessageLoadingRequest(checkSMSResponse, isSilent);
            }
            else
                {
                noInternetConnection();
            }
        } else {
            if (Utility.isInternetConnectedWifi(UserChatActivity.this)) {
                makeMessageLoadingRequest(checkSMSResponse, isSilent);
            }
            else
                {
                noInternetConnection();
            }
        }
    }
    /**
     * Needs a stored user id; without one nothing is fetched and no dialog is shown. isSilent is
     * true for reloads from the broadcast receiver, so they do not block the screen.
     */
    private void makeMessageLoadingRequest(CheckSMSResponse checkSMSResponse, boolean isSilent)
    {
        if (checkSMSResponse != null && checkSMSResponse.getId() != null)
        {
            if(!isSilent) {
                showProgressDialog();
            }
            try {
                loadMoreMessages(checkSMSResponse.getId());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    public void showProgressDialog()
    {
        if (progressDialog != null) {
            progressDialog.show();
            // The dialog cannot be dismissed by the user; only hideProgressDialog closes it.
            progressDialog.setCancelable(false);
        }
    }

    /**
     * Marks the newest message received from someone else as read, and only when its status is
     * "1001" or "1000". It is called only after a load, and only when the chat was opened without
     * a received message.
     */
    public void hitReadMessage()
    {
        if (userMessagesData.size() > 0) {
            CheckSMSResponse checkSMSResponse = new GsonBuilder().create().fromJson(Preference.getUserData(), CheckSMSResponse.class);
            ArrayList<UserMessagesData> listFiltered = getLastMessageSorted(userMessagesData, checkSMSResponse);

            if (listFiltered.size() > 0) {

                // The last element in the order given by Utility.MESSAGES_BY_CREATION_TIME, the
                // same order the chat list is shown in.
                UserMessagesData userMessagesData = listFiltered.get(listFiltered.size() - 1);

                if (userMessagesData.getStatus().equalsIgnoreCase("1001") || userMessagesData.getStatus().equalsIgnoreCase("1000")) {

                    String userNumber = "";

                    if (userMessagesData.getFromId().equalsIgnoreCase(checkSMSResponse.getId())) {

                        userNumber = String.valueOf(userMessagesData.getToId() == 0 ? userMessagesData.getFromId() : userMessagesData.getToId());

                    } else {
                        userNumber = userMessagesData.getFromId();
                    }

                    yotaDataBase.checkUserResponseDao().getUser(userNumber);

                    makeReadStatusAPI(userMessagesData.getId(), userMessagesData.getFromId());
                }
            }
        }
    }

    /**
     * Returns a new list with the messages not sent by the signed-in user, comparing ids ignoring
     * case; the input list is left as it is. Example: own id "12" and messages from "12", "34",
     * "34" give the two messages from "34", sorted.
     */
    private ArrayList<UserMessagesData> getLastMessageSorted(ArrayList<UserMessagesData> messagesData, CheckSMSResponse checkSMSResponse) {
        ArrayList<UserMessagesData> filteredUserMessages = new ArrayList<>();
        filteredUserMessages.clear();
        for (UserMessagesData data : messagesData) {
            if (!data.getFromId().equalsIgnoreCase(checkSMSResponse.getId())) {
                filteredUserMessages.add(data);
            }
        }
        if (filteredUserMessages.size() > 0) {
            Collections.sort(filteredUserMessages, Utility.MESSAGES_BY_CREATION_TIME);
        }
        return filteredUserMessages;
    }

    /**
     * Reports one message as read. On an "OK" answer the cached messages from fromNumber are
     * removed from preferences by updatePreferences. Nothing is sent when no user data is stored.
     */
    private void makeReadStatusAPI(String id, final String fromNumber) {
        FloorRequest floorRequest = new FloorRequest();
        floorRequest.setId(id);

        // A new Retrofit client is built on each call from the base URL stored in preferences, so
        // a changed URL takes effect on the next request.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Preference.getAPPURL())
                .addConverterFactory(GsonConverterFactory.create())
                .client(CommunicationApi.getDefaultOkHttpClient())
                .build();
        SmartOfficeService apiService = retrofit.create(SmartOfficeService.class);

        if (!Preference.getUserData().equalsIgnoreCase("")) {
            CheckSMSResponse checkSMSResponse = new GsonBuilder().create().fromJson(Preference.getUserData(), CheckSMSResponse.class);
            // Basic authentication with the user's uid as both user name and password; getValue
            // yields the "Basic ..." header value passed to the service.
            UsernamePasswordCredentials creds = new UsernamePasswordCredentials(checkSMSResponse.getUid(), checkSMSResponse.getUid());
            Header basicScheme = BasicScheme.authenticate(creds, "UTF-8", false);
            String auth = basicScheme.getValue();
            floorRequest.setTokenUUID(Preference.getTokenUUID());
            // Statistics record named after the endpoint; addApi then logs it as a success or
            // failure depending on the outcome.
            final RestApiHitResult requestRest = Utility.getRestApiHitResultObject("rest/setUserMessageReadStatus");

            Call<ReadMessageResponse> call = apiService.setReadMessage(auth, floorRequest);
            call.enqueue(new Callback<ReadMessageResponse>() {

                @Override
                public void onResponse(Call<ReadMessageResponse> call, Response<ReadMessageResponse> response) {
                    hideProgressDialog();
                    if (response.body() != null) {
                        RestApiStatistics.getInstance().addApi(requestRest, true);
                        // A non-null result other than "OK" (ignoring case) is silently ignored;
                        // only a null result shows the failure text.
                        if (response.body().getRESULT_SUCCESS() != null) {
                            if (response.body().getRESULT_SUCCESS().equalsIgnoreCase("OK")) {
                                Log.d("chatDebug", "New Message Read OK ID " + response.body().getId());
                                updatePreferences(fromNumber);
                            }
                        } else {
                            Utility.showToast(UserChatActivity.this, response.body().getRESULT_FAILURE());
                        }
                    } else {
                        try {
                            RestApiStatistics.getInstance().addApi(requestRest, false);
                            // Error bodies are expected to be JSON with a RESULT_FAILURE field; a
                            // missing body or other JSON makes the catch show the exception
                            // message instead.
                            JSONObject jObjError = new JSONObject(response.errorBody().string());
                            Utility.showToast(UserChatActivity.this, jObjError.getString("RESULT_FAILURE"));
                        } catch (Exception e) {
                            Utility.showToast(UserChatActivity.this, e.getMessage());
                        }
                    }
                }

                @Override
                public void onFailure(Call<ReadMessageResponse> call, Throwable t) {
                    RestApiStatistics.getInstance().addApi(requestRest, false);
                    Intent restError = new Intent(UserChatActivity.this, CommonErrorActivity.class);
                    restError.putExtra("type", Constants.ERROR_NO_INTERNET);
                    UserChatActivity.this.startActivity(restError);
                }
            });
        }
    }

    /**
     * Removes from the cached message list in preferences every message whose sender id equals
     * fromNumber, ignoring case, and writes the rest back as JSON. A missing cache or message list
     * leaves preferences untouched.
     */
    private void updatePreferences(String fromNumber) {
        UserMessagesResponse userMessagesResponse = new GsonBuilder().create().fromJson(Preference.getUserMessages(), UserMessagesResponse.class);
        if (userMessagesResponse != null && userMessagesResponse.getUserMessages() != null) {

            ArrayList<UserMessagesData> messagesData = userMessagesResponse.getUserMessages();
            // Removing through the iterator avoids the ConcurrentModificationException a for-each
            // loop would throw.
            ListIterator<UserMessagesData> iterator = messagesData.listIterator();
            while (iterator.hasNext()) {
                if (iterator.next().getFromId().equalsIgnoreCase(fromNumber)) {
                    iterator.remove();
                }
            }
            userMessagesResponse.setUserMessages(messagesData);
            Preference.setUserMessages(new GsonBuilder().create().toJson(userMessagesResponse));
        }
    }

    public void hideProgressDialog()
    {
        // Network callbacks can arrive after the activity is destroyed; returning early keeps them
        // from touching the dialog of a finished activity.
        if(isDestroyed())
        {
            return;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * For "web" only labelId is set to number. For any other type, labelId1 is the signed-in user
     * and labelId2 the partner. Example: own id "12" and a received message from "12" to 34 give
     * labelId2 "34"; a message from "34" also gives "34". Either userData or
     * userMessagesDataReceived must be set for the non-web path.
     */
    public void prepareMessageRequest(String number,String fromDate,String toDate,String messageType)
    {
        if (messageType.equalsIgnoreCase("web"))
        {
            getMessageRequest.setLabelId(number);
        }
        else
            {
            getMessageRequest.setLabelId1(number);
            if (userData != null)
            {
                getMessageRequest.setLabelId2(userData.getId());
            }
            else
                {
                if (number.equalsIgnoreCase(userMessagesDataReceived.getFromId()))
                {
                    getMessageRequest.setLabelId2(String.valueOf(userMessagesDataReceived.getToId()));
                }
                else
                    {
                    getMessageRequest.setLabelId2(String.valueOf(userMessagesDataReceived.getFromId()));
                }
            }
        }
        getMessageRequest.setDateTimeFrom(fromDate);
        getMessageRequest.setDateTimeTo(toDate);
        getMessageRequest.setTokenUUID(Preference.getTokenUUID());
    }

    /**
     * Fetches the thread for the window from now back by the stored number of days (35 when none
     * is stored). Example: NoOfDays "7" asks for messages from seven days before now up to now. It
     * then picks the web or mobile endpoint and fills the list on success.
     */
    private void loadMoreMessages(String labelId) throws ParseException {
        Calendar calendar = Calendar.getInstance();
        // Both ends of the window use this pattern and the Europe/Moscow zone, so the server
        // always receives times with the same offset.
        SimpleDateFormat simpleDateFormatTo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z");
        simpleDateFormatTo.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
        String toDateTime = simpleDateFormatTo.format(calendar.getTime());
        Calendar calendarFrom = Calendar.getInstance(new Locale("ru"));
        // Formatting and parsing back gives calendarFrom the same instant as toDateTime, down to
        // the millisecond.
        calendarFrom.setTime(simpleDateFormatTo.parse(toDateTime));

        if (Preference.getNoOfDays().equalsIgnoreCase("")) {
            calendarFrom.add(Calendar.DAY_OF_YEAR, -35);
        } else {
            // A non-numeric stored value throws NumberFormatException here, which is not the
            // ParseException the caller catches.
            calendarFrom.add(Calendar.DAY_OF_YEAR, -Integer.parseInt(Preference.getNoOfDays()));
        }

        String fromDateTime = simpleDateFormatTo.format(calendarFrom.getTime());
        getMessageRequest = new GetAllMessageRequest();
        // With no stored app URL no request is made, and only the dialog is closed.
        if (!Preference.getAPPURL().equalsIgnoreCase("")) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Preference.getAPPURL())
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(CommunicationApi.getDefaultOkHttpClient())
                    .build();
            SmartOfficeService apiService = retrofit.create(SmartOfficeService.class);
            // Default header value; it is replaced by a Basic header built from the uid whenever
            // user data is stored.
            String auth = "Basic BASIC_AUTH_TOKEN_PLACEHOLDER";
            if (!Preference.getUserData().equalsIgnoreCase("")) {
                CheckSMSResponse checkSMSResponse = new GsonBuilder().create().fromJson(Preference.getUserData(), CheckSMSResponse.class);
                UsernamePasswordCredentials creds = new UsernamePasswordCredentials(checkSMSResponse.getUid(), checkSMSResponse.getUid());
                Header basicScheme = BasicScheme.authenticate(creds, "UTF-8", false);
                auth = basicScheme.getValue();
            }

            Call<UserMessagesResponse> loadMoreUserMessages=null;
            final RestApiHitResult requestRest;

            // Only a received message whose type is MESSAGE_TYPE_WEB uses the web endpoint; no
            // received message, a null type or any other type use the user-to-user endpoint.
            if (userMessagesDataReceived!=null)
            {
                if (userMessagesDataReceived.getType() != null)
                {
                    if (userMessagesDataReceived.getType().equalsIgnoreCase(MESSAGE_TYPE_WEB))
                    {
                        prepareMessageRequest(labelId,fromDateTime,toDateTime,"web");
                        requestRest = Utility.getRestApiHitResultObject("rest/getWebUserMessages");
                        loadMoreUserMessages = apiService.getWebChatMessages(auth, getMessageRequest);
                    }
                    else
                    {
                        prepareMessageRequest(labelId,fromDateTime,toDateTime,"mobile");
                        requestRest = Utility.getRestApiHitResultObject("rest/getChatUserMessages");
                        loadMoreUserMessages = apiService.getAllUserMessages(auth, getMessageRequest);
                    }
                }
                else
                {
                    prepareMessageRequest(labelId,fromDateTime,toDateTime,"mobile");
                    requestRest = Utility.getRestApiHitResultObject("rest/getChatUserMessages");
                    loadMoreUserMessages = apiService.getAllUserMessages(auth, getMessageRequest);
                }
            }
            else
            {
                prepareMessageRequest(labelId,fromDateTime,toDateTime,"mobile");
                requestRest = Utility.getRestApiHitResultObject("rest/getChatUserMessages");
                loadMoreUserMessages = apiService.getAllUserMessages(auth, getMessageRequest);
            }

            loadMoreUserMessages.enqueue(new Callback<UserMessagesResponse>() {
                @Override
                public void onResponse(Call<UserMessagesResponse> call, Response<UserMessagesResponse> response) {
                    if (response.body() != null) {
                        RestApiStatistics.getInstance().addApi(requestRest,true);
                        // Only a RESULT_SUCCESS of "Ok" (ignoring case) updates the screen; an
                        // empty message list leaves the current list and views unchanged.
                        if ("Ok".equalsIgnoreCase(response.body().getRESULT_SUCCESS()))
                        {
                            if (response.body().getUserMessages().size() > 0)
                            {

                                // When the server forbids chatting, the input and send button are
                                // hidden; nothing in this class shows them again.
                                if (!response.body().isChatAllowed()){
                                    userChatInput.setEnabled(false);
                                    userChatInput.setVisibility(View.GONE);
                                    imageViewMessageSending.setVisibility(View.GONE);
                                }

                                ArrayList<UserMessagesData> notEnteredMessages=new ArrayList<>();
                                ArrayList<UserMessagesData> messagesEnterd=new ArrayList<>();
                                String ownId = new GsonBuilder().create().fromJson(Preference.getUserData(), CheckSMSResponse.class).getId();
                                for (UserMessagesData userMessage : response.body().getUserMessages()) {
                                    // Incoming messages whose status is not "1002" are collected by
                                    // numeric id and returned to the caller in the result intent. A
                                    // repeated id overwrites its earlier entry, and a non-numeric
                                    // id throws.
                                    if (!userMessage.getStatus().equals("1002") && !userMessage.getFromId().equals(ownId)) {
                                        newIncomingMessages.put(Integer.valueOf(userMessage.getId()), userMessage);
                                    }
                                    messagesEnterd.add(userMessage);
                                }

                                // The list is emptied and refilled in place rather than replaced,
                                // so the adapter keeps showing this object; messages appended
                                // locally since the last load are dropped here.
                                if(userMessagesData!=null && userMessagesData.size()>0)
                                {
                                    userMessagesData.clear();
                                }

                                    userMessagesData.addAll(messagesEnterd);
                                if (userMessagesData.size() > 0) {
                                    Collections.sort(userMessagesData, Utility.MESSAGES_BY_CREATION_TIME);
                                }
                                // Read status is reported only for chats opened with a user; chats
                                // opened from a message skip it.
                                if(userMessagesDataReceived==null)
                                {
                                    hitReadMessage();
                                }
                                userChatAdapter.notifyDataSetChanged();
                                // Scrolls to the last position, the newest message in the sorted
                                // order.
                                mLayoutManager.scrollToPosition(userMessagesData.size() - 1);
                            }
                        }
                    }
                    else
                    {
                        try {
                            RestApiStatistics.getInstance().addApi(requestRest,false);
                            JSONObject jObjError = new JSONObject(response.errorBody().string());
                            Utility.showToast(UserChatActivity.this, jObjError.getString("RESULT_FAILURE"));
                        } catch (Exception e) {
                            Utility.showToast(UserChatActivity.this, e.getMessage());
                        }
                    }
                    // Reached for both a body and an error body, including an empty message list,
                    // so every response closes the dialog.
                    hideProgressDialog();
                }

                @Override
                public void onFailure(@NonNull Call<UserMessagesResponse> call, @NonNull Throwable t) {
                    RestApiStatistics.getInstance().addApi(requestRest,false);
                    hideProgressDialog();
                    // Any transport failure opens the shared error screen with the no-internet
                    // type.
                    Intent restError = new Intent(UserChatActivity.this, CommonErrorActivity.class);
                    restError.putExtra("type", Constants.ERROR_NO_INTERNET);
                    UserChatActivity.this.startActivity(restError);
                }
            });
        } else {
            hideProgressDialog();
        }
    }

    private void noInternetConnection() {
        Utility.showToast(UserChatActivity.this, getString(R.string.no_internet));
    }

    /**
     * Fills weekly with seven consecutive days starting at the first day of the current week for
     * the "ru" locale. Unlike the load window, these strings use the device's default time zone;
     * adding one to DAY_OF_WEEK moves forward one day, crossing month ends as needed.
     */
    private void gettingWeekDates() {
        // Start date
        Calendar startDate = Calendar.getInstance(new Locale("ru"));
        // Move to the first day of this week
        startDate.set(Calendar.DAY_OF_WEEK, startDate.getFirstDayOfWeek());
        SimpleDateFormat simpleDateFormatTo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z");

        for (int i = 0; i < 7; i++) {
            String formatted = simpleDateFormatTo.format(startDate.getTime());
            weekly[i]=formatted;
            startDate.add(Calendar.DAY_OF_WEEK, 1);
        }
    }

    /** initView method is used to initialize the view for activity or to assign listeners etc*/
    private void initView() {
        mainLayout = findViewById(R.id.mainLayout);
        imageViewBackButton=findViewById(R.id.backd);
        textViewUserName=findViewById(R.id.userName);
        userProfile=findViewById(R.id.userProfile);
        imageViewCloseResult=findViewById(R.id.closeResult);
        userChatRecycler=findViewById(R.id.userChatRecycler);
        userView=findViewById(R.id.userView);
        userChatInput=findViewById(R.id.userChatInput);
        chatLayout=findViewById(R.id.chatInputLayout);
        notAllowedToChat=findViewById(R.id.notAllowedToChat);
        imageViewMessageSending=findViewById(R.id.messageSending);
        imageViewMessageSending.setOnClickListener(this);
        view = findViewById(R.id.parentLayout);

        // Configure recyclerview
        mLayoutManager = new LinearLayoutManager(getApplicationContext());
        // Stacking from the end keeps the newest messages at the bottom next to the input.
        mLayoutManager.setStackFromEnd(true);
        userChatRecycler.setLayoutManager(mLayoutManager);
        userChatRecycler.setItemAnimator(new DefaultItemAnimator());
        userMessagesData.clear();
        userChatAdapter=new UserChatAdapter(userMessagesData,this,weekly,false);
        userChatRecycler.setAdapter(userChatAdapter);
        mLayoutManager.scrollToPosition(userMessagesData.size() - 1);
        imageViewBackButton.setOnClickListener(this);
        userProfile.setOnClickListener(this);
        imageViewCloseResult.setOnClickListener(this);
        if (userData != null && userData.getAvatarImageUrl() != null && !userData.getAvatarImageUrl().equalsIgnoreCase("")) {
            // The avatar is fetched on the thread pool only when userData has a non-empty URL;
            // otherwise the layout's own image stays.
            new LoadUserImage(userProfile, userData).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userData.getAvatarImageUrl());
        }
        userChatInput.setRawInputType(InputType.TYPE_CLASS_TEXT);
        userChatInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The 100 ms delay lets the focus change finish before scrolling to the newest
                    // message.
                    userChatRecycler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mLayoutManager.scrollToPosition(userMessagesData.size()-1);
                        }
                    }, 100);
                }

            }
        });

        // Sets the title and input state. A web-type received message (literal "101", the same as
        // MESSAGE_TYPE_WEB) disables and hides the input and shows the sender. Other received
        // messages show userData's name, or else the other side of the message. Without a received
        // message userData's name is used, and any exception leaves the title blank.
        if (userMessagesDataReceived!=null)
        {
            if (userMessagesDataReceived.getType() != null)
            {
                if (userMessagesDataReceived.getType().equalsIgnoreCase("101"))
                {
                    userChatInput.setEnabled(false);
                    textViewUserName.setText(userMessagesDataReceived.getFromName());
                    chatLayout.setVisibility(View.GONE);
                }
                else
                    {
                    try {

                        if (userData != null)
                        {
                            textViewUserName.setText(userData.getName());
                        }
                        else
                            {
                            CheckSMSResponse checkSMSResponse = new GsonBuilder().create().fromJson(Preference.getUserData(), CheckSMSResponse.class);
                            // If the signed-in user sent the received message, the partner is its
                            // recipient; otherwise it is the sender.
                            if (checkSMSResponse.getId().equalsIgnoreCase(userMessagesDataReceived.getFromId()))
                            {
                                textViewUserName.setText(userMessagesDataReceived.getToName());
                            }
                            else
                                {
                                textViewUserName.setText(userMessagesDataReceived.getFromName());
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        textViewUserName.setText("");
                    }
                }
            }
            else
            {
                try {
                    if (userData != null)
                    {
                        textViewUserName.setText(userData.getName());
                    }
                    else
                        {
                        textViewUserName.setText(userMessagesDataReceived.getToName());
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    textViewUserName.setText("");
                }
            }
        }
        else
            {
            try {
                textViewUserName.setText(userData.getName());
            }
            catch (Exception e)
            {
                e.printStackTrace();
                textViewUserName.setText("");
            }
        }
        userChatInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Sends on the Enter key or the IME Done action; returning false lets the editor
                // also run its default handling.
                if ((event!=null&&(event.getKeyCode()==KeyEvent.KEYCODE_ENTER))||(actionId==EditorInfo.IME_ACTION_DONE))
                {
                    submitRequestForMessage();
                }
                return false;
            }
        });
    }

    /**
     * Hides the keyboard, then builds sendMessageRequest from the trimmed input and the resolved
     * sender and recipient, checks connectivity with the same category rule as loading, and starts
     * the send. Blank or whitespace-only input only shows a prompt.
     */
    public void submitRequestForMessage()
    {
        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null)
        {
                inputManager.hideSoftInputFromWindow(userChatInput.getWindowToken(), 0);
        }

        CheckSMSResponse checkSMSResponse = new GsonBuilder().create().fromJson(Preference.getUserData(), CheckSMSResponse.class);
        sendMessageRequest = new SendMessageRequest();

        if (userChatInput.getText().toString().trim().length() > 0) {
            try {
                // Both ids must be integer strings. Without userData the recipient is the other
                // side of the received message. A parse failure lands in the catch below, and the
                // message is not sent.
                sendMessageRequest.setFromId(Integer.parseInt(checkSMSResponse.getId()));
                if (userData != null) {
                    sendMessageRequest.setToId(Integer.parseInt(userData.getId()));
                } else if (checkSMSResponse.getId().equalsIgnoreCase(userMessagesDataReceived.getFromId())) {
                    sendMessageRequest.setToId(userMessagesDataReceived.getToId());
                } else {
                    sendMessageRequest.setToId(Integer.parseInt(userMessagesDataReceived.getFromId()));
                }
                sendMessageRequest.setPriority(0);
                sendMessageRequest.setSubject("Smart Office");
                sendMessageRequest.setText(userChatInput.getText().toString().trim());
                sendMessageRequest.setTokenUUID(Preference.getTokenUUID());
                sendMessageRequest.setWifiSSID(Utility.getCurrentWifiSSID(UserChatActivity.this));

                CheckSMSResponse useData = new GsonBuilder().create().fromJson(Preference.getUserData(), CheckSMSResponse.class);

                if (useData.getCategory().equalsIgnoreCase("1"))
                {
                    // The dialog is shown before the connectivity check, so each no-connection
                    // branch must hide it again.
                    showProgressDialog();
                    if (Utility.isInternetConnected(UserChatActivity.this))
                    {
                        makeMessageWriteRequest();
                    }
                    else
                        {
                        Utility.showToast(UserChatActivity.this,getString(R.string.no_internet));
                        hideProgressDialog();
                    }
                } else {

                    showProgressDialog();
                    if (Utility.isInternetConnectedWifi(UserChatActivity.this))
                    {
                        makeMessageWriteRequest();
                    }
                    else
                        {
                        Utility.showToast(UserChatActivity.this,getString(R.string.no_internet));
                        hideProgressDialog();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                hideProgressDialog();
                // String.valueOf keeps a null exception message from breaking the Snackbar.
                Snackbar.make(view, String.valueOf(e.getMessage()), Snackbar.LENGTH_LONG).show();
            }
        } else {
            Snackbar.make(view, getString(R.string.input_message), Snackbar.LENGTH_LONG).show();
        }
    }

    /** makeMessageWriteRequest is used to send a request to server for sending the message
     * */
    private void makeMessageWriteRequest() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Preference.getAPPURL())
                .addConverterFactory(GsonConverterFactory.create())
                .client(CommunicationApi.getDefaultOkHttpClient())
                .build();
        SmartOfficeService apiService = retrofit.create(SmartOfficeService.class);
        String auth = "";
        if (!Preference.getUserData().equalsIgnoreCase("")) {
            CheckSMSResponse checkSMSResponse = new GsonBuilder().create().fromJson(Preference.getUserData(), CheckSMSResponse.class);
            UsernamePasswordCredentials creds = new UsernamePasswordCredentials(checkSMSResponse.getUid(), checkSMSResponse.getUid());
            Header basicScheme = BasicScheme.authenticate(creds, "UTF-8", false);
            auth = basicScheme.getValue();
        }
        final RestApiHitResult requestRest = Utility.getRestApiHitResultObject("rest/addNewUserMessage");
        Call<MessageResponse> sendMessage = apiService.sendMessage(auth, sendMessageRequest);
        sendMessage.enqueue(new Callback<MessageResponse>() {
            @Override
            public void onResponse(@NonNull Call<MessageResponse> call, @NonNull Response<MessageResponse> response) {
                hideProgressDialog();
                if (response.body() != null) {
                    RestApiStatistics.getInstance().addApi(requestRest,true);
                    if (response.body().getRESULT_SUCCESS() != null) {
                        if (response.body().getRESULT_SUCCESS().equalsIgnoreCase("OK")) {
                            // Clears the input and hides the keyboard, then appends a local copy
                            // stamped with the current time in the same zone and pattern as the
                            // load window. It is added at the end without sorting and is replaced
                            // by server data on the next load.
                            userChatInput.setText("");
                            /** Hiding the keyboard after the message was sent*/
                            hideKeyboard();
                            // Below method is used to get the current date and time in preferred format
                            Calendar calendar = Calendar.getInstance(new Locale("ru"));
                            SimpleDateFormat simpleDateFormatTo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z");
                            simpleDateFormatTo.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
                            String toDateTime = simpleDateFormatTo.format(calendar.getTime());
                            UserMessagesData userMessagesData1=new UserMessagesData(sendMessageRequest.getText(),"",
                                    String.valueOf(sendMessageRequest.getFromId()),true,false,toDateTime);
                            userMessagesData.add(userMessagesData1);
                            userChatAdapter.notifyDataSetChanged();
                            mLayoutManager.scrollToPosition(userMessagesData.size() - 1);

                        }
                    }
                    else {
                        // A body with no RESULT_SUCCESS shows the server's failure text; a
                        // non-"OK" result does nothing.
                        Snackbar.make(view, response.body().getRESULT_FAILURE(), Snackbar.LENGTH_LONG).show();
                    }
                }
                else {
                    try {
                        RestApiStatistics.getInstance().addApi(requestRest,false);
                        JSONObject jObjError = new JSONObject(Objects.requireNonNull(response.errorBody()).string());
                        // Error codes "5003" and "5006" only show the server text; every other
                        // code is passed to Utility.actionOnError together with the text.
                        if ((jObjError.getString("ERROR_CODE").equalsIgnoreCase("5003")) || (jObjError.getString("ERROR_CODE").equalsIgnoreCase("5006"))) {
                            Snackbar.make(view, jObjError.getString("RESULT_FAILURE"), Snackbar.LENGTH_LONG).show();
                        }
                        else {
                            Utility.actionOnError(UserChatActivity.this,jObjError.getString("ERROR_CODE"),jObjError.getString("RESULT_FAILURE"));
                        }
                    } catch (Exception e) {
                        Snackbar.make(view, e.getMessage(), Snackbar.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<MessageResponse> call, @NonNull Throwable t) {
                RestApiStatistics.getInstance().addApi(requestRest,false);
                hideProgressDialog();
                Intent restError = new Intent(UserChatActivity.this, CommonErrorActivity.class);
                restError.putExtra("type", Constants.ERROR_NO_INTERNET);
                UserChatActivity.this.startActivity(restError);
            }
        });
    }

    /** hideKeyboard method is used to hide the keyboard
     * */
    private void hideKeyboard()
    {
        // Uses whichever view has focus, which after a send is normally the input; with no focused
        // view nothing happens.
        View view = this.getCurrentFocus();
        if (view != null)
        {
            InputMethodManager inputManager = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null)
            {
                IBinder binder = view.getWindowToken();
                inputManager.hideSoftInputFromWindow(binder, 0);
            }
        }
    }

    /** OnClick method is used to handle all the clicks of the activity*/
    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.messageSending:

                submitRequestForMessage();

                break;

            case R.id.closeResult:

                // This local stays in scope for the later cases of the switch, so they assign to
                // it rather than to the activity's intent field.
                Intent intent=new Intent();
                intent.putExtra("finish","close");
                intent.putExtra("newMessage",newIncomingMessages);
                intent.putExtra("userData", userData);
                setResult(0,intent);
                finish();

                break;

            case R.id.backd:

                intent=new Intent();
                intent.putExtra("finish","back");
                intent.putExtra("newMessage",newIncomingMessages);
                intent.putExtra("userData", userData);
                setResult(0,intent);
                finish();

                break;

            case R.id.userProfile:

                if (userMessagesDataReceived!=null)
                {
                    intent=new Intent();
                    // When opened from a message, userData may be null, so "user_detail" can carry
                    // null.
                    intent.putExtra("user_detail",userData);
                    intent.putExtra("newMessage",newIncomingMessages);
                    intent.putExtra("userData", userData);
                    setResult(RESULT_OK,intent);
                    finish();
                }
                else if (userData!=null)
                {
                    intent=new Intent();
                    intent.putExtra("user_detail",userData);
                    intent.putExtra("newMessage",newIncomingMessages);
                    intent.putExtra("userData", userData);
                    setResult(RESULT_OK,intent);
                    finish();
                }

                break;
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent=new Intent();
        intent.putExtra("finish","back");
        intent.putExtra("newMessage",newIncomingMessages);
        intent.putExtra("userData", userData);
        setResult(0,intent);
        finish();
    }

    @Override
    public void onSoftKeyboardShown(boolean isShowing) {

    }

    /**
     * True when the message is addressed to the signed-in user and either this is a web chat and
     * the message is web-type, or the message is user-type from userData's partner. Example: own
     * id "12", partner "34": a "100" message from "34" to 12 matches; one from "56" does not.
     * Comparisons are case-sensitive, and the message type must be non-null.
     */
    private boolean isForThisChat(UserMessagesData message, String ownId) {
        String fromID = message.getFromId();
        String toID = String.valueOf(message.getToId());
        boolean webChat = userMessagesDataReceived != null && MESSAGE_TYPE_WEB.equalsIgnoreCase(userMessagesDataReceived.getType());
        return ((webChat && message.getType().equals(MESSAGE_TYPE_WEB)) ||
                (message.getType().equals(MESSAGE_TYPE_USER) &&
                (userData != null && fromID.equals(userData.getId())))) && toID.equals(ownId);
    }

    /** broadcastReceiver is used to refresh the data on the views when there is any new message
     * received
     * */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getStringExtra("data").equalsIgnoreCase("msg_count"))
            {
                if (!Preference.getUserMessages().equalsIgnoreCase(""))
                {
                    UserMessagesResponse userMessagesResponse = new GsonBuilder().create().fromJson(Preference.getUserMessages(), UserMessagesResponse.class);
                    ArrayList<UserMessagesData> userMessages = userMessagesResponse.getUserMessages();

                    if (userMessages.size()>0)
                    {
                        String fromID="",toID="";
                        CheckSMSResponse checkSMSResponse = new GsonBuilder().create().fromJson(Preference.getUserData(), CheckSMSResponse.class);

                        // Cached messages that belong to this chat are appended to the visible
                        // list. The reload triggered below then rebuilds the list from the
                        // server.
                        for (UserMessagesData userReceivedMessages : userMessages) {
                            if (isForThisChat(userReceivedMessages, checkSMSResponse.getId())) {
                                userMessagesData.add(userReceivedMessages);
                            }
                        }
                        userChatAdapter.notifyDataSetChanged();
                        // Second pass uses a looser test than isForThisChat: any web-type message
                        // to the signed-in user qualifies even when this chat is not a web chat.
                        // Only the first match is handled, and it triggers one silent reload.
                        for (UserMessagesData userReceivedMessages : userMessages) {
                            fromID = userReceivedMessages.getFromId();
                            toID= String.valueOf(userReceivedMessages.getToId());

                            if ((userReceivedMessages.getType().equals(MESSAGE_TYPE_WEB) ||
                                    (userReceivedMessages.getType().equals(MESSAGE_TYPE_USER) &&
                                    (userData!=null && fromID.equals(userData.getId())))) && toID.equals(checkSMSResponse.getId()))
                            {
                                Log.d("chatDebug","msg _id "+userReceivedMessages.getId()+" FromId "+userReceivedMessages.getFromId()+" ToId"+userReceivedMessages.getToId());
                                // With userData, only messages from that partner are recorded;
                                // without it, a chat opened from a message records any qualifying
                                // one.
                                if (userData!=null)
                                {
                                    if (userData.getId().equals(fromID) && toID.equals(checkSMSResponse.getId()))
                                    {
                                        newIncomingMessages.put(Integer.valueOf(userReceivedMessages.getId()),userReceivedMessages);
                                    }
                                }
                                else if(userMessagesDataReceived!=null)
                                {
                                    newIncomingMessages.put(Integer.valueOf(userReceivedMessages.getId()),userReceivedMessages);
                                }
                                loadingUserMessages(true);
                                break;
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Downloads the partner's avatar in the background and sets it on the circular image view when
     * done, falling back to a default icon. The task is registered with AppController under its
     * toString key and removed in onPostExecute.
     */
    class LoadUserImage extends AsyncTask<String, Void, String> {

        Bitmap theBitmap;
        CircularImageView user_img;
        CheckUsersResponse checkUsersResponse;
        public LoadUserImage(CircularImageView circularImageView,CheckUsersResponse checkUsersResponse)
        {
            this.checkUsersResponse = checkUsersResponse;
            user_img=circularImageView;
            AppController.getInstance().addTask(this.toString(),this);
        }

        @Override
        protected String doInBackground(String... url) {

            CheckSMSResponse checkSMSResponse = new GsonBuilder().create().fromJson(Preference.getUserData(), CheckSMSResponse.class);

            try {

                LazyHeaders.Builder builder = new LazyHeaders.Builder()
                        .addHeader("Authorization", new BasicAuthorization(checkSMSResponse.getUid(), checkSMSResponse.getUid()));
                LazyHeaders myHeaders = builder.build();
                // The first character of the stored path is dropped before it is joined to the app
                // URL. Example: "/img/a.png" becomes the app URL followed by "img/a.png".
                String URL = Preference.getAPPURL() + url[0].substring(1, url[0].length());

                // Glide loads the image with a Basic Authorization header, and futureTarget.get()
                // blocks this background thread until the bitmap is ready or fails.
                FutureTarget<Bitmap> futureTarget = Glide.with(UserChatActivity.this)
                        .load(new GlideUrl(URL, myHeaders))
                        .asBitmap()
                        .format(DecodeFormat.PREFER_ARGB_8888)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(-1, -1);

                theBitmap = futureTarget.get();

            } catch (Exception e)
            {
                //Nothing here
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            AppController.getInstance().removeTask(this.toString());
            super.onPostExecute(file_url);
            if (theBitmap != null) {
                user_img.setImageBitmap(theBitmap);
            } else {
                user_img.setImageResource(R.drawable.ic_user_blue);
            }
        }
    }

    /**
     * Glide header factory that builds the same Basic header value as the REST calls, from the
     * user name and password given when it is created.
     */
    public class BasicAuthorization implements LazyHeaderFactory {

        private final String username;
        private final String password;

        public BasicAuthorization(String username, String password) {
            this.username=username;
            this.password=password;
        }

        @Override
        public String buildHeader() {
            UsernamePasswordCredentials creds = new UsernamePasswordCredentials(username, password);
            Header basicScheme = BasicScheme.authenticate(creds, "UTF-8", false);
            return basicScheme.getValue();
        }
    }

    /**
     * Paired with onStart and onStop, so chat updates from broadcasts arrive only while the
     * activity is started.
     */
    public void registerBroadCast()
    {
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter(RESPONSE_ACTION));
    }

    public void unRegisterBRoadcast()
    {
        if (broadcastReceiver!=null)
        {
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
