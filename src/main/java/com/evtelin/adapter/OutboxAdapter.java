/*
 * Binds a list of outgoing messages to RecyclerView rows, each showing the recipient's name,
 * subject, body, date, online marker and avatar. The constructor reads two JSON values from
 * preferences. One is the online user list, which decides the online marker; the other is the
 * current user's record, whose uid gives the Basic auth credentials for network calls. Tapping a
 * row runs OnNewTask, which flips the item's expand flag and refreshes all rows. Binding an
 * expanded message whose isOldNewStatus flag is set calls makeReadStatusAPI, and an "OK" reply
 * removes that message from the cached list in preferences. LoadUserImage loads avatars and uses
 * the view's tag to drop stale results.
 */
package com.evtelin.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaderFactory;
import com.bumptech.glide.load.model.LazyHeaders;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evtelin.R;
import com.evtelin.activity.ComposeMessage;
import com.evtelin.apiTraking.RestApiHitResult;
import com.evtelin.apiTraking.RestApiStatistics;
import com.evtelin.custom.CircularImageView;
import com.evtelin.data.AppController;
import com.evtelin.retrofit.CommunicationApi;
import com.evtelin.retrofit.service.SmartOfficeService;
import com.evtelin.server_request.CheckSMSResponse;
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

public class OutboxAdapter extends RecyclerView.Adapter<OutboxAdapter.ViewHolder> {


    /**
     * Caller's list; positions index straight into it, and the adapter never swaps it for another
     * list.
     */
    ArrayList<UserMessagesData> userMessagesDatas;
    Context con;
    /**
     * One modal dialog per adapter, shown while a read-status request runs.
     */
    ProgressDialog progress_dialog;
    /**
     * Online users parsed once at construction; stays null when the stored JSON yields no
     * response, and then every recipient shows as offline.
     */
    ArrayList<ProcessedUserResponseData> processedUserResponseData;
    /**
     * Current user's record; its uid serves as both username and password for avatar requests.
     */
    CheckSMSResponse userData;


    /**
     * Preference JSON is parsed only here, so later changes to the stored online list are not seen
     * until a new adapter is built.
     */
    public OutboxAdapter(ArrayList<UserMessagesData> messagesData, Context con) {
        this.userMessagesDatas = messagesData;
        this.con = con;

        Gson gson = new GsonBuilder().create();
        ProcessedUserResponse userResponse = gson.fromJson
                (Preference.getOnlineUsers(), ProcessedUserResponse.class);
        if (userResponse != null) {
            processedUserResponseData = userResponse.getProcessedTrackingLabels();
        }
        progress_dialog = new ProgressDialog(con);
        progress_dialog.setMessage(con.getString(R.string.please_wait));

        Gson gson1 = new GsonBuilder().create();
        userData = gson1.fromJson(Preference.getUserData(), CheckSMSResponse.class);

    }

    /**
     * Linear scan comparing ids case-insensitively: an id of "42" matches a stored entry "42" and
     * returns true. A null or empty list returns false.
     */
    public boolean getOnlineOfflineStatus(String myId) {
        if (processedUserResponseData != null) {
            for (ProcessedUserResponseData containModel : processedUserResponseData) {
                if (containModel.getId().equalsIgnoreCase(myId)) {
                    return true;
                }
            }

        }
        return false;
    }


    /**
     * Each position is its own view type, so a recycled holder is only reused for the same
     * position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    // No image path is resolved; every recipient gets the default avatar.
    public String getuserImage(String userId) {
        return "";
    }

    /**
     * Ids are positions, so an item's id shifts when items before it are inserted or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return userMessagesDatas.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.outbox_msg, parent, false);

        return new ViewHolder(v);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView subject2;

        private CircularImageView userImg;
        private ImageView onlineStatus2;
        TextView msgDate;
        private ImageView upDownIcon2;
        TextView msgBlue;
        private ImageView replyIcon;
        TextView userName2;
        RelativeLayout expandLayout;


        public ViewHolder(View itemView) {
            super(itemView);
            subject2 = (TextView) itemView.findViewById(R.id.msg_subject_2);
            userImg = (CircularImageView) itemView.findViewById(R.id.user_img);
            onlineStatus2 = (ImageView) itemView.findViewById(R.id.online_status_2);
            msgDate = (TextView) itemView.findViewById(R.id.msg_Date);
            upDownIcon2 = (ImageView) itemView.findViewById(R.id.upDownIcon2);
            msgBlue = (TextView) itemView.findViewById(R.id.msg_blue_used);
            replyIcon = (ImageView) itemView.findViewById(R.id.replyIcon);
            userName2 = (TextView) itemView.findViewById(R.id.user_name_2);
            expandLayout = (RelativeLayout) itemView.findViewById(R.id.expandLayoutUsed);

        }
    }

    /**
     * Turns the date part of the created value from yyyy-MM-dd into dd.MM.yyyy. parse stops after
     * the pattern, so any trailing time text is ignored. If parsing fails, mydate stays null and
     * format throws a NullPointerException.
     */
    public String convertedDateMonths(String date) {
        SimpleDateFormat outputFormat = new SimpleDateFormat("dd.MM.yyyy");
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date mydate = null;
        try {
            mydate = inputFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        date = outputFormat.format(mydate);
        return date;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        final UserMessagesData userMessagesData = userMessagesDatas.get(position);

        String path = getuserImage(String.valueOf(userMessagesData.getToId()));

        // Priority "1" gets the red flag and bold text. The else branch resets both because
        // holders can be reused.
        if (userMessagesData.getPriority().equalsIgnoreCase("1")) {
            holder.subject2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_red_flag, 0, 0, 0);
            holder.subject2.setTypeface(null, Typeface.BOLD);
        } else {
            holder.subject2.setTypeface(null, Typeface.NORMAL);
            holder.subject2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        if (getOnlineOfflineStatus(String.valueOf(userMessagesData.getToId()))) {
            holder.onlineStatus2.setImageResource(R.drawable.ic_icon_user_online);
        } else {
            holder.onlineStatus2.setImageResource(R.drawable.ic_icon_user_offline);
        }

        // pt is the creation date as dd.MM.yyyy, compared below with today's date in the same
        // form, computed in the Moscow time zone.
        String pt = convertedDateMonths(userMessagesData.getDateTimeCreated());

        Calendar cal = Calendar.getInstance();
        System.out.println("Current time => " + cal.getTime());

        SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");
        df.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
        String formattedDate = df.format(cal.getTime());

        // Takes the token after the first space and drops the fractional seconds, so "14:07:33.0"
        // becomes "14:07:33". A value without a space throws here.
        String datebefore = userMessagesData.getDateTimeCreated().split(" ", 3)[1];
        String finalDate = datebefore.split("\\.", 2)[0];

        // Same-day messages show the today label plus hours and minutes, e.g. "14:07:33" shows as
        // "14:07". Older messages show only the date.
        if (pt.equalsIgnoreCase(formattedDate)) {
            holder.msgDate.setText(con.getString(R.string.today) + ", "
                    + finalDate.split(":", 3)[0] + ":" + finalDate.split(":", 3)[1]);
        } else {
            holder.msgDate.setText(pt + "");
        }

        // The tag records the path this view now wants; LoadUserImage compares against it before
        // setting a bitmap.
        holder.userImg.setTag(path);
        if (!path.equalsIgnoreCase("")) {
            LoadUserImage loadUserImage = new LoadUserImage(holder.userImg);
            loadUserImage.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, path);
        } else {
            holder.userImg.setImageResource(R.drawable.ic_empty_avatar);
        }


        holder.userName2.setText(userMessagesData.getToName() + "");

        // Sets the collapsed colours: primary when isOldNewStatus is true, grey otherwise. The
        // expanded branch below replaces both with black.
        if (userMessagesData.isOldNewStatus()) {
            holder.msgBlue.setTextColor(con.getResources().getColor(R.color.colorPrimary));
            holder.subject2.setTextColor(con.getResources().getColor(R.color.colorPrimary));
        } else {
            holder.msgBlue.setTextColor(con.getResources().getColor(R.color.grey));
            holder.subject2.setTextColor(con.getResources().getColor(R.color.grey));
        }
        holder.msgBlue.setText(userMessagesData.getText() + "");
        holder.subject2.setText(userMessagesData.getSubject() + "");


        // isUnexpand true means the row is open: the body is visible and the arrow points up.
        if (userMessagesData.isUnexpand()) {
            holder.msgBlue.setVisibility(View.VISIBLE);
            holder.upDownIcon2.setImageResource(R.drawable.ic_up_arrow);


            // The reply icon appears only for message type "100".
            if (userMessagesData.getType().equalsIgnoreCase("100")) {
                holder.replyIcon.setVisibility(View.VISIBLE);
            } else {
                holder.replyIcon.setVisibility(View.GONE);
            }
            holder.msgBlue.setTextColor(con.getResources().getColor(R.color.black));
            holder.subject2.setTextColor(con.getResources().getColor(R.color.black));
            holder.expandLayout.invalidate();

            // Runs on every bind of this expanded row while the flag is set; the adapter itself
            // never clears the flag.
            if (userMessagesData.isOldNewStatus()) {
                makeReadStatusAPI(userMessagesData.getId());
            }


        } else {

            // The collapsed branch hides the body and the reply icon and resets the colours, so a
            // reused holder keeps no expanded styling.
            holder.msgBlue.setVisibility(View.GONE);
            holder.msgBlue.requestLayout();
            holder.replyIcon.setVisibility(View.GONE);
            holder.upDownIcon2.setImageResource(R.drawable.ic_down_arrow);
            holder.expandLayout.invalidate();

            if (userMessagesData.isOldNewStatus()) {
                holder.msgBlue.setTextColor(con.getResources().getColor(R.color.colorPrimary));
                holder.subject2.setTextColor(con.getResources().getColor(R.color.colorPrimary));
            } else {
                holder.msgBlue.setTextColor(con.getResources().getColor(R.color.grey));
                holder.subject2.setTextColor(con.getResources().getColor(R.color.grey));
            }
        }

        // The toggle goes through an AsyncTask whose background step does nothing, so the flip
        // lands in onPostExecute on the main thread.
        holder.expandLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnNewTask onNewTask = new OnNewTask(userMessagesData);
                onNewTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        // Opens the compose screen addressed to this message's recipient; the same id fills both
        // user_uid and user_id.
        holder.replyIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(con, ComposeMessage.class);
                in.putExtra("user_name", userMessagesData.getToName());
                in.putExtra("user_uid", String.valueOf(userMessagesData.getToId()));
                in.putExtra("user_id", String.valueOf(userMessagesData.getToId()));
                con.startActivity(in);

            }
        });

    }

    /**
     * Registers itself with AppController under its toString key when created and unregisters in
     * onPostExecute. It then inverts isUnexpand on the shared data object and refreshes every row,
     * so the next bind draws the new state.
     */
    class OnNewTask extends AsyncTask<String, Void, String> {

        UserMessagesData userMessagesData;

        OnNewTask(UserMessagesData userMessagesData) {
            this.userMessagesData = userMessagesData;
            AppController.getInstance().addTask(this.toString(), this);
        }

        @Override
        protected String doInBackground(String... params) {
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            AppController.getInstance().removeTask(this.toString());


            if (!userMessagesData.isUnexpand()) {
                userMessagesData.setUnexpand(true);
                notifyDataSetChanged();
            } else {
                userMessagesData.setUnexpand(false);
                notifyDataSetChanged();
            }


        }
    }


    /**
     * Ids the server confirmed as read during this adapter's life; the code shown here only
     * appends to it.
     */
    ArrayList<String> messageIds = new ArrayList<>();


    /**
     * Posts the message id and token UUID to rest/setUserMessageReadStatus on a Retrofit client
     * built for each call. Nothing is sent when the stored user data is empty.
     */
    private void makeReadStatusAPI(final String id) {

        showProgressDialog();
        FloorRequest fl = new FloorRequest();
        fl.setId(id);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Preference.getAPPURL())
                .addConverterFactory(GsonConverterFactory.create())
                .client(CommunicationApi.getDefaultOkHttpClient())
                .build();
        SmartOfficeService apiInterface = retrofit.create(SmartOfficeService.class);
        if (!Preference.getUserData().equalsIgnoreCase("")) {
            fl.setTokenUUID(Preference.getTokenUUID());
            Gson gson = new GsonBuilder().create();
            CheckSMSResponse userData = gson.fromJson(Preference.getUserData(), CheckSMSResponse.class);

            // Produces a "Basic" header from base64 of uid:uid; false selects the ordinary
            // Authorization header rather than the proxy one.
            String mAuthorization = BasicScheme.authenticate(
                    new UsernamePasswordCredentials(userData.getUid(), userData.getUid()),
                    "UTF-8", false).getValue();

            // Recorded in RestApiStatistics as a success when a body arrives, and as a failure for
            // an error reply or a network failure.
            final RestApiHitResult restApiHitResult =
                    Utility.getRestApiHitResultObject("rest/setUserMessageReadStatus");

            Call<ReadMessageResponse> call = apiInterface.setReadMessage(mAuthorization, fl);
            call.enqueue(new Callback<ReadMessageResponse>() {
                @Override
                public void onResponse(Call<ReadMessageResponse> call,
                                       Response<ReadMessageResponse> response) {
                    hideProgressDialog();

                    if (response.body() != null) {
                        RestApiStatistics.getInstance().addApi(restApiHitResult, true);

                        // Only "OK" removes the message from the cache and records the id. A null
                        // success field shows the failure text as a toast instead.
                        if (response.body().getRESULT_SUCCESS() != null) {
                            if (response.body().getRESULT_SUCCESS().equalsIgnoreCase("OK")) {
                                updatePreferences(id);
                                messageIds.add(id);
                            }
                        } else {
                            Utility.showToast(con, response.body().getRESULT_FAILURE());
                        }
                    } else {
                        // An unsuccessful reply has no body, so RESULT_FAILURE is read from the
                        // error JSON. Any I/O or parse error shows its own message instead.
                        try {
                            RestApiStatistics.getInstance().addApi(restApiHitResult, false);

                            JSONObject errorObject = new JSONObject(response.errorBody().string());
                            Utility.showToast(con, errorObject.getString("RESULT_FAILURE"));
                        } catch (Exception e) {
                            Utility.showToast(con, e.getMessage());
                        }
                    }

                }

                @Override
                public void onFailure(Call<ReadMessageResponse> call, Throwable t) {
                    RestApiStatistics.getInstance().addApi(restApiHitResult, false);
                    hideProgressDialog();
                }
            });
        }
    }

    /**
     * Rewrites the cached message list in preferences without entries whose id equals data,
     * compared case-insensitively. ListIterator.remove deletes during the walk without a
     * ConcurrentModificationException. A stored message list must exist, or getUserMessages is
     * called on null.
     */
    private void updatePreferences(String data) {

        Gson gson = new GsonBuilder().create();
        UserMessagesResponse messagesData = gson.fromJson(Preference.getUserMessages(),
                UserMessagesResponse.class);

        ArrayList<UserMessagesData> userMessagesData = messagesData.getUserMessages();
        ListIterator<UserMessagesData> listIterator = userMessagesData.listIterator();
        while (listIterator.hasNext()) {
            UserMessagesData userMessagesData1 = listIterator.next();
            if (userMessagesData1.getId().equalsIgnoreCase(data)) {
                listIterator.remove();
            }
        }
        messagesData.setUserMessages(userMessagesData);
        Gson gson1 = new GsonBuilder().create();
        String s = gson1.toJson(messagesData);
        Preference.setUserMessages(s);


    }


    /**
     * Loads an avatar with Basic auth on a pool thread and sets it on the main thread, unless the
     * view has been bound to another path meanwhile; on any error the view shows the empty avatar.
     */
    class LoadUserImage extends AsyncTask<String, Void, String> {
        /**
         * Written on the pool thread and read in onPostExecute; stays null when the load throws.
         */
        Bitmap theBitmap = null;
        CircularImageView user_img;
        String url;

        public LoadUserImage(CircularImageView user_image) {
            this.user_img = user_image;
            AppController.getInstance().addTask(this.toString(), this);
        }

        @Override
        protected String doInBackground(String... params) {
            // Saved for the tag comparison in onPostExecute.
            url = params[0];
            try {

                // The header value is built lazily by BasicAuthorization when Glide makes the
                // request.
                BasicAuthorization basicAuthorization = new BasicAuthorization(userData.getUid(), userData.getUid());
                final LazyHeaders build = new LazyHeaders.Builder()
                        .addHeader("Authorization", basicAuthorization).build();


                // Drops the path's first character before appending it to the base URL, so
                // "/img/a.png" becomes base + "img/a.png".
                String finalUrl = Preference.getAPPURL() + (params[0]).substring(1, params[0].length());

                // get() blocks this pool thread until the load finishes or throws. Any exception
                // is swallowed, leaving theBitmap null.
                theBitmap = Glide.
                        with(con).
                        load(new GlideUrl(finalUrl, build)).
                        asBitmap().
                        into(-1, -1).
                        get();
            } catch (Exception e) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            AppController.getInstance().removeTask(this.toString());
            // If the view has since been bound to another path, this result is discarded.
            if (!url.equals(user_img.getTag())) {
                return;
            }
            if (theBitmap == null) {
                user_img.setImageResource(R.drawable.ic_empty_avatar);
            } else {
                user_img.setImageBitmap(theBitmap);
            }
        }
    }


    /**
     * As a LazyHeaderFactory, Glide calls buildHeader when the request is made. It yields the same
     * Basic value format that makeReadStatusAPI sends.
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

            return BasicScheme.authenticate(
                    new UsernamePasswordCredentials(username, password),
                    "UTF-8", false).getValue();
        }
    }


    /**
     * Made non-cancelable after show, so the user cannot dismiss it while a request is running.
     */
    public void showProgressDialog() {
        if (progress_dialog != null) {
            progress_dialog.show();
            progress_dialog.setCancelable(false);
        }
    }

    /**
     * Called from both the response and failure callbacks, so every request that gets enqueued
     * closes the dialog.
     */
    public void hideProgressDialog() {
        if (progress_dialog != null) {
            progress_dialog.dismiss();
        }
    }


}
