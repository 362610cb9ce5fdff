/*
 * Binds a list of chat conversation summaries to RecyclerView rows, showing the other
 * participant's name, avatar, last message text, a new-message marker, a time label and, in search
 * mode, an online/offline icon. The constructor reads the signed-in user and the online-user list
 * from Preference once, and the binding code compares each message's fromId with that user's id to
 * pick the counterpart. Tapping a row opens UserChatActivity. For an unread incoming message,
 * makeReadStatusAPI first marks it read on the server and prunes that sender's cached messages,
 * and only then starts the activity. Avatars are fetched through Glide with a Basic Authorization
 * header built from the user's uid. setFilter swaps the list and refreshes the view, while
 * clearView swaps it without notifying.
 */
package com.evtelin.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaderFactory;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.gson.GsonBuilder;
import com.evtelin.R;
import com.evtelin.activity.UserChatActivity;
import com.evtelin.apiTraking.RestApiHitResult;
import com.evtelin.apiTraking.RestApiStatistics;
import com.evtelin.custom.CircularImageView;
import com.evtelin.data.AppController;
import com.evtelin.retrofit.CommunicationApi;
import com.evtelin.retrofit.service.SmartOfficeService;
import com.evtelin.roomdatabase.YotaDataBase;
import com.evtelin.server_request.CheckSMSResponse;
import com.evtelin.server_request.CheckUsersResponse;
import com.evtelin.server_request.FloorRequest;
import com.evtelin.server_request.ProcessedUserResponse;
import com.evtelin.server_request.ProcessedUserResponseData;
import com.evtelin.server_request.ReadMessageResponse;
import com.evtelin.server_request.UserMessagesData;
import com.evtelin.server_request.UserMessagesResponse;
import com.evtelin.utils.Preference;
import com.evtelin.utils.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;
import java.util.TimeZone;

import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.impl.auth.BasicScheme;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class UserMessagesAdapter extends RecyclerView.Adapter<UserMessagesAdapter.ViewHolder> {

    /**
     * Backing list. setFilter and clearView replace it as a whole, and binding, click handling and
     * getItemCount read it by position.
     */
    ArrayList<UserMessagesData> userMessagesDatas;
    Context context;
    YotaDataBase yotaDataBase;
    ProgressDialog progress_dialog;
    /**
     * Snapshot of online users taken at construction. It stays null when nothing was parsed, and
     * then getOnlineOfflineStatus reports every user as offline.
     */
    ArrayList<ProcessedUserResponseData> processedUserResponseData;
    /**
     * Rebuilt on each drawCircularImage call; LoadUserImage reads whatever value was set last.
     */
    LazyHeaders auth;
    /**
     * Signed-in user, parsed once. Its id decides which side of a message is the counterpart, and
     * its uid feeds the image request auth.
     */
    CheckSMSResponse userData;
    /**
     * Entries whose first space-separated token is a yyyy-MM-dd date; checkWeekData compares
     * message dates against them.
     */
    String[] weekly;
    /**
     * When false, rows flagged as searched users are hidden. When true, every row is shown and
     * searched rows get an online/offline icon.
     */
    public boolean userSearched;
    /**
     * Collects the ids of messages the server confirmed as read in makeReadStatusAPI.
     */
    ArrayList<String> messageIds = new ArrayList<>();

    public UserMessagesAdapter(ArrayList<UserMessagesData> userMessagesDatas, Context context, String[] weekly, boolean userSearched) {
        this.userMessagesDatas = userMessagesDatas;
        this.context = context;
        yotaDataBase = YotaDataBase.getYotaDatabase(context);
        // Online-user JSON from Preference. The null check covers the case where parsing yields no
        // object, leaving processedUserResponseData null.
        ProcessedUserResponse processedUserResponse = new GsonBuilder().create().fromJson(Preference.getOnlineUsers(), ProcessedUserResponse.class);
        if (processedUserResponse != null) {
            processedUserResponseData = processedUserResponse.getProcessedTrackingLabels();
        }
        // One dialog is created per adapter and reused by showProgressDialog and
        // hideProgressDialog around each read-status call.
        progress_dialog = new ProgressDialog(context);
        progress_dialog.setMessage(context.getString(R.string.please_wait));

        this.weekly = weekly;
        this.userSearched = userSearched;
        userData = new GsonBuilder().create().fromJson(Preference.getUserData(), CheckSMSResponse.class);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_messages_list,
                parent, false);
        return new ViewHolder(v);
    }

    /**
     * Looks the user up in the local Room table. An empty string means no stored user, and
     * settingUserData then shows the default avatar.
     */
    public String getuserImage(String from_id) {
        CheckUsersResponse usersResponse = yotaDataBase.checkUserResponseDao().getUser(from_id);
        if (usersResponse != null) {
            return usersResponse.getAvatarImageUrl();
        } else {
            return "";
        }
    }

    /**
     * Linear, case-insensitive scan of the online snapshot; a user counts as online merely by
     * being present in it.
     */
    public boolean getOnlineOfflineStatus(String from_id) {
        if (processedUserResponseData != null) {
            for (ProcessedUserResponseData labelObj : processedUserResponseData) {
                if (labelObj.getId().equalsIgnoreCase(from_id)) {
                    // user online
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reformats a yyyy-MM-dd prefix as dd.MM.yyyy. SimpleDateFormat.parse reads from the start of
     * the string, so a full "date time" timestamp is accepted and its time part is ignored.
     */
    public String convertedDateMonths(String str_date) {
        String temp = "";
        SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date convertedDate = null;
        try {
            convertedDate = sdf.parse(str_date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        temp = formatter.format(convertedDate);
        return temp;

    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final UserMessagesData data = userMessagesDatas.get(position);

        // Normal list mode: ordinary rows are bound and never show the online icon, while
        // searched-user rows collapse to GONE.
        if (!userSearched) {
            if (!data.isSearchedUser()) {
                settingUserData(holder, data, position);
                holder.parentLayout.setVisibility(View.VISIBLE);
                holder.onlineStatus.setVisibility(View.GONE);
            } else {
                holder.parentLayout.setVisibility(View.GONE);
            }
        } else {
            // The counterpart is toId when the current user sent the message, otherwise fromId.
            String user_id = "";
            if (data.getFromId().equalsIgnoreCase(userData.getId())) {
                user_id = String.valueOf(data.getToId());
            } else {
                user_id = data.getFromId();
            }

            boolean isOnline = getOnlineOfflineStatus(user_id);

            holder.parentLayout.setVisibility(View.VISIBLE);
            settingUserData(holder, data, position);
            // Only searched-user rows get the online/offline icon; conversation rows keep it
            // hidden even in search mode.
            if (data.isSearchedUser()) {
                // online/offline indicator for searched users
                holder.onlineStatus.setVisibility(View.VISIBLE);
                if (isOnline) {
                    holder.onlineStatus.setImageResource(R.drawable.ic_icon_user_online);
                } else {
                    holder.onlineStatus.setImageResource(R.drawable.ic_icon_user_offline);
                }
            } else {
                holder.onlineStatus.setVisibility(View.GONE);
            }
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reads the holder's current position at click time rather than the bind-time
                // position, so the row still maps correctly after list changes.
                UserMessagesData data = userMessagesDatas.get(holder.getPosition());
                String user_id = "";
                if (data.getFromId().equalsIgnoreCase(userData.getId())) {
                    // A toId of 0 on an outgoing message falls back to fromId, so the lookup uses
                    // the sender's own id.
                    user_id = String.valueOf(data.getToId() == 0 ? data.getFromId() : data.getToId());
                } else {
                    user_id = data.getFromId();
                }
                // The DAO may return null; the intent then carries a null user_data extra.
                CheckUsersResponse usersResponseList = yotaDataBase.checkUserResponseDao().getUser(user_id);
                Log.d("ChatDebug", "Message " + data.getText() + " " + data.getFromId() + " " + data.getToId() + " " + data.getId());
                if (usersResponseList != null) {
                    boolean isOnline = getOnlineOfflineStatus(user_id);
                    // Visibility and the "avtar_users" type are set on the looked-up object just
                    // before it is passed to the chat screen.
                    usersResponseList.setVisible(isOnline);
                    usersResponseList.setTypeOfUserSearched("avtar_users");
                }

                hideKeyboard();

                // Routing: an unread message (isOldNewStatus) sent by someone else goes through
                // the read-status call before the chat opens. Every other case opens the chat
                // directly.
                if (!data.isSearchedUser()) {
                    if (data.isOldNewStatus()) {
                        if (data.getFromId().equalsIgnoreCase(userData.getId())) {
                            Log.d("ChatDebug", "User 2" + (usersResponseList != null ? usersResponseList.getId() + " " + usersResponseList.getName() : ""));
                            Intent intent = new Intent(context, UserChatActivity.class);
                            intent.putExtra("user_data", usersResponseList);
                            intent.putExtra("user_message", data);
                            ((Activity) context).startActivityForResult(intent, 121);
                        } else {
                            // messageResponse is false, so the callback opens the chat only after
                            // the server answers OK.
                            makeReadStatusAPI(data.getId(), data.getFromId(), usersResponseList, data, false);
                        }

                    } else {
                        Intent intent = new Intent(context, UserChatActivity.class);
                        intent.putExtra("user_data", usersResponseList);
                        intent.putExtra("user_message", data);
                        ((Activity) context).startActivityForResult(intent, 121);
                    }
                } else {
                    // Searched-user rows open the chat directly, with no read-status call.
                    Log.d("ChatDebug", "User 1" + usersResponseList.getId() + " " + usersResponseList.getName());
                    Intent intent = new Intent(context, UserChatActivity.class);
                    intent.putExtra("user_data", usersResponseList);
                    intent.putExtra("user_message", data);
                    ((Activity) context).startActivityForResult(intent, 121);
                }
            }
        });

    }

    /**
     * Requires context to be an Activity, because the focused view and its window token come from
     * it.
     */
    public void hideKeyboard() {
        // Check if no view has focus:
        View view = ((Activity) context).getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void settingUserData(ViewHolder holder, UserMessagesData data, int position) {
        String name = "";
        if (data.getFromId().equalsIgnoreCase(userData.getId())) {
            // On outgoing messages the recipient's name is shown, with a fallback to fromName when
            // toName is null.
            name = String.valueOf(data.getToName() == null ? data.getFromName() : data.getToName());
        } else {
            name = data.getFromName();
        }
        holder.userName.setText("" + name);
        holder.userNameTwo.setText("" + name);
        holder.user_msg.setText("" + data.getText().trim());
        // An empty or whitespace-only message hides the text line and swaps userName for
        // userNameTwo, which shows the name-only layout.
        if (data.getText().trim().equalsIgnoreCase("")) {
            holder.userName.setVisibility(View.GONE);
            holder.userNameTwo.setVisibility(View.VISIBLE);
            holder.user_msg.setVisibility(View.GONE);
        } else {
            holder.userName.setVisibility(View.VISIBLE);
            holder.userNameTwo.setVisibility(View.GONE);
            holder.user_msg.setVisibility(View.VISIBLE);
        }

        // The avatar is chosen by the same counterpart rule as the name.
        String user_img = "";
        if (data.getFromId().equalsIgnoreCase(userData.getId())) {
            user_img = getuserImage(String.valueOf(data.getToId()));
        } else {
            user_img = getuserImage(data.getFromId());
        }

        // dateNew is the message day as dd.MM.yyyy, and formattedDate is today in the
        // Europe/Moscow zone. Comparing them decides whether the label shows only a time.
        String dateNew = convertedDateMonths(data.getDateTimeCreated());
        Calendar cal = Calendar.getInstance();
        System.out.println("Current time => " + cal.getTime());

        SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");
        df.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
        String formattedDate = df.format(cal.getTime());
        // Takes the second space-separated token and cuts it at the first dot. For example,
        // "<date> 14:05:33.120" yields "14:05:33".
        String timeNew = data.getDateTimeCreated().split(" ", 3)[1].split("\\.", 2)[0];

        if (data.isOldNewStatus()) {
            holder.newMsgStatus.setVisibility(View.VISIBLE);
        } else {
            holder.newMsgStatus.setVisibility(View.GONE);
        }
        // A stored avatar path loads a circular image unless the message type is "101", which
        // shows the default avatar like a missing path does.
        if (!user_img.equalsIgnoreCase("")) {
            if (data.getType() != null) {
                if (data.getType().equalsIgnoreCase("101")) {
                    holder.userImg.setImageResource(R.drawable.ic_empty_avatar);
                } else {
                    drawCircularImage(holder.userImg, user_img);
                }
            } else {
                drawCircularImage(holder.userImg, user_img);
            }
        } else {
            holder.userImg.setImageResource(R.drawable.ic_empty_avatar);
        }
        // Label rules: for today, "14:05:33" becomes "14:05". A day in weekly gets a two-letter
        // weekday plus the time, so "Mon" becomes "Mo 14:05". Any other day shows the dd.MM.yyyy
        // date plus the time.
        if (data.isSearchedUser()) {
            holder.msgDate.setVisibility(View.GONE);
        } else {
            holder.msgDate.setVisibility(View.VISIBLE);
            if (dateNew.equalsIgnoreCase(formattedDate)) {
                holder.msgDate.setText(timeNew.split(":", 3)[0] + ":" + timeNew.split(":", 3)[1]);
            } else if (checkWeekData(dateNew, formattedDate)) {
                String day = getDayFromDate(dateNew);
                String newDate = day.substring(0, 1).toUpperCase() + day.substring(1, 2).toLowerCase();
                holder.msgDate.setText(newDate + " " + timeNew.split(":", 3)[0] + ":" + timeNew.split(":", 3)[1]);
            } else {
                holder.msgDate.setText(dateNew + " " + timeNew.split(":", 3)[0] + ":" + timeNew.split(":", 3)[1]);
            }
        }
        // Only the last row drops its separator. Each branch sets visibility explicitly because
        // recycled holders keep their previous state.
        if (position == userMessagesDatas.size() - 1) {
            // hide line of the last item
            holder.separatorView.setVisibility(View.GONE);

        } else {
            holder.separatorView.setVisibility(View.VISIBLE);
        }
    }

    // true if the date is one of the weekly dates but not the current date
    private boolean checkWeekData(String dateNew, String formattedDate) {
        // Each weekly entry's date part is reformatted before comparing. The inner check excludes
        // today, which the caller has already handled as a time-only label.
        for (String a : weekly) {
            if (convertedDateMonths(a.split(" ", 3)[0]).equalsIgnoreCase(dateNew)) {
                if (!convertedDateMonths(a.split(" ", 3)[0]).equalsIgnoreCase(formattedDate)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Parses dd.MM.yyyy and returns the short weekday name from pattern "E" in the default locale.
     * The caller keeps only the first two letters.
     */
    public String getDayFromDate(String inputDateString) {
        String temp = "";
        SimpleDateFormat sf = new SimpleDateFormat("dd.MM.yyyy");
        Date date11 = null;
        try {
            date11 = sf.parse(inputDateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat formatter = new SimpleDateFormat("E");
        return formatter.format(date11);
    }

    /**
     * Marks one message read on the server. On "OK" it prunes cached messages from from_id,
     * records the id, and opens the chat unless messageResponse is true.
     */
    public void makeReadStatusAPI(final String id, final String from_id, final CheckUsersResponse usersResponse, final UserMessagesData data, final boolean messageResponse) {
        showProgressDialog();

        // The request body carries the message id and, set below, the stored token UUID.
        FloorRequest floorRequest = new FloorRequest();
        floorRequest.setId(id);

        // A new Retrofit client is built per call, using the base URL from Preference and the
        // shared OkHttp client.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Preference.getAPPURL())
                .addConverterFactory(GsonConverterFactory.create())
                .client(CommunicationApi.getDefaultOkHttpClient())
                .build();

        SmartOfficeService communicationApi = retrofit.create(SmartOfficeService.class);

        // When no user data is stored, no request is sent.
        if (!Preference.getUserData().equalsIgnoreCase("")) {
            CheckSMSResponse sms_response = new GsonBuilder().create().fromJson(Preference.getUserData(), CheckSMSResponse.class);

            // The Basic auth header uses the uid as both username and password, the same scheme
            // BasicAuthorization uses for images.
            UsernamePasswordCredentials creds = new UsernamePasswordCredentials(sms_response.getUid(), sms_response.getUid());
            String headerValue = BasicScheme.authenticate(creds, "UTF-8", false).getValue();

            floorRequest.setTokenUUID(Preference.getTokenUUID());

            // Statistics entry for this endpoint. The callbacks mark it as success or failure.
            final RestApiHitResult restApiHitResult = Utility.getRestApiHitResultObject("rest/setUserMessageReadStatus");

            Call<ReadMessageResponse> call = communicationApi.setReadMessage(headerValue, floorRequest);
            call.enqueue(new Callback<ReadMessageResponse>() {
                @Override
                public void onResponse(Call<ReadMessageResponse> call, Response<ReadMessageResponse> response) {
                    hideProgressDialog();
                    if (response.body() != null) {
                        // Any parsed body counts as a successful hit, even when the result reports
                        // a failure.
                        RestApiStatistics.getInstance().addApi(restApiHitResult, true);

                        if (response.body().getRESULT_SUCCESS() != null) {
                            // Only "OK" acts. Another non-null RESULT_SUCCESS value does nothing,
                            // while a null one shows RESULT_FAILURE as a toast.
                            if (response.body().getRESULT_SUCCESS().equalsIgnoreCase("OK")) {
                                updatePreferences(from_id);
                                messageIds.add(id);
                                Log.d("chatDebug", "New Message Read OK ID " + response.body().getId());
                                if (!messageResponse) {
                                    Intent intent = new Intent(context, UserChatActivity.class);
                                    intent.putExtra("user_data", usersResponse);
                                    intent.putExtra("user_message", data);
                                    ((Activity) context).startActivityForResult(intent, 121);
                                }
                            }
                        } else {
                            Utility.showToast(context, response.body().getRESULT_FAILURE());
                        }
                    } else {
                        // The error body is read as JSON with a RESULT_FAILURE key. If reading or
                        // parsing fails, the exception message is shown instead.
                        RestApiStatistics.getInstance().addApi(restApiHitResult, false);
                        try {
                            JSONObject jObjError = new JSONObject(response.errorBody().string());
                            Utility.showToast(context, jObjError.getString("RESULT_FAILURE"));
                        } catch (Exception e) {
                            Utility.showToast(context, e.getMessage());
                        }
                    }
                }

                @Override
                public void onFailure(Call<ReadMessageResponse> call, Throwable t) {
                    // A transport failure also dismisses the dialog and is recorded as a failed
                    // hit.
                    RestApiStatistics.getInstance().addApi(restApiHitResult, false);
                    hideProgressDialog();
                    Utility.showToast(context, t.getMessage());
                }
            });
        }

    }

    /**
     * Rewrites the cached message list in Preference without any entries from from_id. It removes
     * them through the iterator, so the list is changed safely while iterating.
     */
    public void updatePreferences(String from_id) {
        UserMessagesResponse response = new GsonBuilder().create().fromJson(Preference.getUserMessages(), UserMessagesResponse.class);
        if (response != null) {
            if (response.getUserMessages() != null) {
                ArrayList<UserMessagesData> list = response.getUserMessages();
                for (ListIterator<UserMessagesData> iter = list.listIterator(); iter.hasNext(); ) {
                    final UserMessagesData element = iter.next();
                    // if from_id is exist then remove
                    if (element.getFromId().equalsIgnoreCase(from_id)) {
                        iter.remove();
                    }
                }
                response.setUserMessages(list);
                // The pruned response is serialized back, so later reads of
                // Preference.getUserMessages no longer include that sender.
                Preference.setUserMessages(new GsonBuilder().create().toJson(response));
            }
        }

    }

    /**
     * Made non-cancelable so the user cannot dismiss it while the read-status request is in
     * flight.
     */
    public void showProgressDialog() {
        if (progress_dialog != null) {
            progress_dialog.show();
            progress_dialog.setCancelable(false);
        }
    }

    /**
     * The cast requires the caller to pass an ArrayList; any other List type throws
     * ClassCastException. The whole list is logged before the refresh.
     */
    public void setFilter(List<UserMessagesData> countryModels, boolean userSearch) {
        this.userSearched = userSearch;
        userMessagesDatas = (ArrayList<UserMessagesData>) countryModels;
        for (UserMessagesData data : userMessagesDatas) {
            Log.d("ChatDebug", "" + data.getText() + " " + data.getFromId() + " " + data.getToId() + " " + data.getId());
        }
        notifyDataSetChanged();
    }


    /**
     * Same swap as setFilter but without notifyDataSetChanged, so the caller must trigger a
     * refresh.
     */
    public void clearView(List<UserMessagesData> countryModels, boolean userSearch) {
        this.userSearched = userSearch;
        userMessagesDatas = (ArrayList<UserMessagesData>) countryModels;
    }


    public void hideProgressDialog() {
        if (progress_dialog != null) {
            progress_dialog.dismiss();
        }
    }

    @Override
    public int getItemCount() {
        return userMessagesDatas.size();
    }


    // inner class to hold a reference to each item of RecyclerView
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView userName;
        /**
         * Shown instead of userName only when the message text is empty.
         */
        TextView userNameTwo;
        private ImageView userImg;
        TextView msgDate, user_msg;
        private ImageView newMsgStatus;
        private ImageView onlineStatus;
        View separatorView;
        RelativeLayout parentLayout;

        /**
         * Child views are looked up once per holder and reused on every rebind.
         */
        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            user_msg = (TextView) itemLayoutView.findViewById(R.id.msg_subject);
            userImg = (ImageView) itemLayoutView.findViewById(R.id.user_img);
            newMsgStatus = (ImageView) itemLayoutView.findViewById(R.id.new_msg_status);
            onlineStatus = (ImageView) itemLayoutView.findViewById(R.id.online_offline_status);
            userName = (TextView) itemLayoutView.findViewById(R.id.user_name);
            userNameTwo = (TextView) itemLayoutView.findViewById(R.id.user_name_two);
            msgDate = (TextView) itemLayoutView.findViewById(R.id.msg_Date);
            parentLayout = (RelativeLayout) itemLayoutView.findViewById(R.id.parentLayout);
            separatorView = itemLayoutView.findViewById(R.id.separatorView);
        }

    }


    /**
     * Glide calls buildHeader when it issues the request, producing a Basic credentials value from
     * the stored username and password.
     */
    public class BasicAuthorization implements LazyHeaderFactory {
        private final String username;
        private final String password;

        public BasicAuthorization(String username, String password) {
            this.username = username;
            this.password = password;
        }

        @Override
        public String buildHeader() {
            UsernamePasswordCredentials creds = new UsernamePasswordCredentials(username, password);
            return BasicScheme.authenticate(creds, "UTF-8", false).getValue();
        }
    }


    public void drawCircularImage(final ImageView imageView, String path) {

        // The uid serves as both username and password, matching the header used for the
        // read-status API.
        auth = new LazyHeaders.Builder().addHeader("Authorization", new BasicAuthorization(userData.getUid(), userData.getUid())).build();
        // Drops the path's first character before appending it to the base URL. For example,
        // "/avatars/1.png" becomes the base URL followed by "avatars/1.png".
        String url = Preference.getAPPURL() + path.substring(1, path.length());

        Glide.with(context).load(new GlideUrl(url, auth))
                .asBitmap()
                .centerCrop()
                .placeholder(R.drawable.ic_empty_avatar)
                .into(new BitmapImageViewTarget(imageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        // Wraps the loaded bitmap in a circular drawable instead of letting the
                        // target set the raw bitmap.
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        imageView.setImageDrawable(circularBitmapDrawable);


                    }
                });


    }

    /**
     * Blocking avatar loader that registers itself with AppController under its toString key when
     * constructed and removes itself on completion.
     */
    class LoadUserImage extends AsyncTask<String, Void, String> {

        ImageView user_img;
        Bitmap theBitmap;

        public LoadUserImage(CircularImageView user_img) {
            this.user_img = user_img;
            AppController.getInstance().addTask(this.toString(), this);
        }

        @Override
        protected String doInBackground(String... args) {

            try {

                String newUrl = Preference.getAPPURL() + args[0].substring(1, args[0].length());

                // Blocks on Glide's future inside the background thread, using the auth field last
                // set by drawCircularImage.
                theBitmap = Glide.with(context).load(new GlideUrl(newUrl, auth)).asBitmap().into(-1, -1).get();

            } catch (Exception e) {
            }
            return null;
        }


        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            AppController.getInstance().removeTask(this.toString());

            // Any exception in doInBackground leaves theBitmap null, and the view is then left
            // unchanged.
            if (theBitmap != null) {
                user_img.setImageBitmap(theBitmap);
            }
        }
    }
}
