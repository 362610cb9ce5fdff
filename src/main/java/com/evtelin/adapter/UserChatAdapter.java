/*
 * Renders a chat conversation: a message whose sender id equals the signed-in user's id uses the
 * sent layout, and any other uses the received layout. The constructor reads two JSON values from
 * preferences: the signed-in user, and the list of online users that getOnlineOfflineStatus
 * searches. Both holders share one timestamp rule: today's messages show only hours and minutes,
 * dates found in the weekly array show a two-letter weekday plus time, and all others show the
 * full date. Message text is HTML-escaped and padded with non-breaking spaces to leave room for
 * the time label.
 */
package com.evtelin.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evtelin.R;
import com.evtelin.server_request.CheckSMSResponse;
import com.evtelin.server_request.ProcessedUserResponse;
import com.evtelin.server_request.ProcessedUserResponseData;
import com.evtelin.server_request.UserMessagesData;
import com.evtelin.utils.Preference;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

public class UserChatAdapter extends RecyclerView.Adapter {

    private static final int VIEW_TYPE_MESSAGE_SENT = 1;
    private static final int VIEW_TYPE_MESSAGE_RECEIVED = 2;
    /**
     * Four non-breaking-space entities, appended after the per-character padding so the bubble
     * keeps a fixed extra gap.
     */
    private static final String SPACES = "&#160;&#160;&#160;&#160;";

    ArrayList<UserMessagesData> userMessagesDatas;
    Context con;
    CheckSMSResponse userData;
    ProgressDialog progress_dialog;
    /**
     * Entries whose first space-separated token is yyyy-MM-dd. checkWeekData iterates this array,
     * so it must be non-null whenever a message date differs from today.
     */
    String[] weekly = null;
    public boolean userSearched;
    ArrayList<ProcessedUserResponseData> processedUserResponseData;

    public UserChatAdapter(ArrayList<UserMessagesData> userMessagesDatas, Context con, String[] weekly, boolean userSearched) {
        this.userMessagesDatas = userMessagesDatas;
        this.con = con;
        String onlineUsers = Preference.getOnlineUsers();
        Gson gson1 = new GsonBuilder().create();
        ProcessedUserResponse processedUserResponse = gson1.fromJson(onlineUsers, ProcessedUserResponse.class);
        // If no online list is stored, the list stays null and getOnlineOfflineStatus reports
        // every user offline.
        if (processedUserResponse != null) {
            processedUserResponseData = processedUserResponse.getProcessedTrackingLabels();
        }
        progress_dialog = new ProgressDialog(con);
        progress_dialog.setMessage(con.getString(R.string.please_wait));
        this.weekly = weekly;
        this.userSearched = userSearched;
        String userDetail = Preference.getUserData();
        Gson gson = new GsonBuilder().create();
        userData = gson.fromJson(userDetail, CheckSMSResponse.class);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == VIEW_TYPE_MESSAGE_SENT) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_sent_message, parent, false);
            return new SentMessageHolder(view);
        } else if (viewType == VIEW_TYPE_MESSAGE_RECEIVED) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_receive_messages, parent, false);
            return new ReceivedMessageHolder(view);
        }

        // getItemViewType only ever returns the two types above.
        return null;
    }

    @Override
    public int getItemViewType(int position) {

        // The sender id is compared with equals, so both ids must be of the same type for a sent
        // message to match.
        if (userMessagesDatas.get(position).getFromId().equals(userData.getId())) {
            return VIEW_TYPE_MESSAGE_SENT;
        } else {
            return VIEW_TYPE_MESSAGE_RECEIVED;
        }
    }

    /**
     * Linear scan that reports a user as online if any entry's id matches, ignoring case.
     */
    public boolean getOnlineOfflineStatus(String userId) {
        if (processedUserResponseData != null) {
            for (final ProcessedUserResponseData detailsData : processedUserResponseData) {
                if (detailsData.getId().equalsIgnoreCase(userId))
                    return true;
            }
        }
        return false;
    }

    // Converts a yyyy-MM-dd date into dd.MM.yyyy.
    public String convertedDateMonths(String data) {
        SimpleDateFormat formattedFormat = new SimpleDateFormat("dd.MM.yyyy");

        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            // parse reads only the leading yyyy-MM-dd part, so a full timestamp with a trailing
            // time is accepted and the time is ignored.
            date = inputFormat.parse(data);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formattedFormat.format(date);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        UserMessagesData message = userMessagesDatas.get(position);

        // The holder's own view type decides the cast, matching the class chosen in
        // onCreateViewHolder.
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_MESSAGE_SENT:
                ((SentMessageHolder) holder).bind(message);
                break;
            case VIEW_TYPE_MESSAGE_RECEIVED:
                ((ReceivedMessageHolder) holder).bind(message);
                break;
        }

    }

    /**
     * Needs an Activity context; it does nothing when no view has focus.
     */
    public void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager)
                con.getSystemService(Context.INPUT_METHOD_SERVICE);

        View v = ((Activity) con).getCurrentFocus();
        if (v == null)
            return;

        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    private class SentMessageHolder extends RecyclerView.ViewHolder {
        TextView messageText, timeText;

        SentMessageHolder(View itemView) {
            super(itemView);

            messageText = (TextView) itemView.findViewById(R.id.text_message_body);
            timeText = (TextView) itemView.findViewById(R.id.text_message_time);
        }

        void bind(UserMessagesData message) {

            // "Today" is formatted in a fixed time zone rather than the device zone, in the same
            // dd.MM.yyyy form, so the two strings can be compared directly.
            String date = convertedDateMonths(message.getDateTimeCreated());


            Calendar c = Calendar.getInstance();
            System.out.println("Current time => " + c.getTime());

            SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");
            df.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
            String formattedDate = df.format(c.getTime());

            // Takes the second space-separated token and cuts it at the dot. For example, a time
            // part "14:07:59.250" gives "14:07:59", which is displayed as "14:07".
            String time = message.getDateTimeCreated().split(" ", 3)[1].split("\\.", 2)[0];

            if (date.equalsIgnoreCase(formattedDate)) {
                timeText.setText(time.split(":", 3)[0] + ":" + time.split(":", 3)[1]);
            } else if (checkWeekData(date, formattedDate)) {

                String day = getDayFromDate(date);
                // The short weekday name is cut to two letters, for example "Mon" becomes "Mo";
                // the name must have at least two characters.
                day = day.substring(0, 1).toUpperCase() + day.substring(1, 2).toLowerCase();

                timeText.setText(day + " " + time.split(":", 3)[0] + ":" + time.split(":", 3)[1]);
            } else {
                timeText.setText(date + " " + time.split(":", 3)[0] + ":" + time.split(":", 3)[1]);
            }
            // Escaping keeps the user's own markup characters from being interpreted by
            // Html.fromHtml, and newlines become <br> so line breaks survive it.
            final String data = TextUtils.htmlEncode(message.getText()).replace("\n", "<br>");

            Log.d("chatData", "data :" + data);
            messageText.setText(data);
            String chatValue = "";
            // Appends one non-breaking space per character of the time label plus SPACES. For
            // example, "14:07" has 5 characters, so 5 + 4 = 9 trailing spaces reserve width at the
            // end of the text.
            chatValue = data.trim() + printNSpace(timeText.length()) + SPACES;
            messageText.setText(Html.fromHtml(chatValue));
        }
    }

    private class ReceivedMessageHolder extends RecyclerView.ViewHolder {
        TextView messageText, timeText, nameText;
        ImageView profileImage;

        /**
         * Only the body and time views are looked up; bind fills just those two.
         */
        ReceivedMessageHolder(View itemView) {
            super(itemView);
            messageText = (TextView) itemView.findViewById(R.id.text_message_body);
            timeText = (TextView) itemView.findViewById(R.id.text_message_time);
        }

        void bind(UserMessagesData message) {
            String date = convertedDateMonths(message.getDateTimeCreated());

            Calendar c = Calendar.getInstance();
            System.out.println("Current time => " + c.getTime());

            SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");
            df.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
            String formattedDate = df.format(c.getTime());

            String time = message.getDateTimeCreated().split(" ", 3)[1].split("\\.", 2)[0];

            if (date.equalsIgnoreCase(formattedDate)) {
                timeText.setText(time.split(":", 3)[0] + ":" + time.split(":", 3)[1]);
            } else if (checkWeekData(date, formattedDate)) {

                String day = getDayFromDate(date);
                day = day.substring(0, 1).toUpperCase() + day.substring(1, 2).toLowerCase();
                timeText.setText(day + " " + time.split(":", 3)[0] + ":" + time.split(":", 3)[1]);
            } else {
                timeText.setText(date + " " + time.split(":", 3)[0] + ":" + time.split(":", 3)[1]);
            }
            final String data = TextUtils.htmlEncode(message.getText()).replace("\n", "<br>");
            Log.d("chatData", "data :" + data);
            messageText.setText(data);
            String chatValue = "";
            chatValue = data.trim() + printNSpace(timeText.length()) + SPACES;
            messageText.setText(Html.fromHtml(chatValue));
        }
    }

    /**
     * True when any weekly entry falls on the message's date and that date is not today, so
     * today's messages keep the time-only format.
     */
    private boolean checkWeekData(String date, String formattedDate) {
        for (String weekData : weekly) {
            String dataDate = convertedDateMonths(weekData.split(" ", 3)[0]);
            if (dataDate.equalsIgnoreCase(date) && !dataDate.equalsIgnoreCase(formattedDate)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Parses dd.MM.yyyy and formats it with "E", which gives the short weekday name in the default
     * locale.
     */
    public String getDayFromDate(String dateInString) {


        SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");
        Date date = null;
        try {
            date = formatter.parse(dateInString);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        SimpleDateFormat dayNameFormat = new SimpleDateFormat("E");
        return dayNameFormat.format(date);

    }

    /**
     * Made non-cancelable, so the back button cannot dismiss the dialog; only hideProgressDialog
     * closes it.
     */
    public void showProgressDialog() {
        if (progress_dialog != null) {
            progress_dialog.show();
            progress_dialog.setCancelable(false);
        }
    }

    /**
     * Copies the items into a new list, stores the search flag and redraws every row.
     */
    public void setFilter(List<UserMessagesData> userMessagesDatas, boolean userSearched) {
        this.userMessagesDatas = new ArrayList<>();
        this.userMessagesDatas.addAll(userMessagesDatas);
        this.userSearched = userSearched;
        notifyDataSetChanged();
    }


    public void hideProgressDialog() {
        if (progress_dialog != null) {
            progress_dialog.dismiss();
        }
    }

    /**
     * Each Html.fromHtml("&#160") call yields a non-breaking space character, so the result is
     * space characters, not entity text. Its length equals the count passed in.
     */
    private String printNSpace(int space) {
        String val = "";
        for (int i = 0; i < space; i++) {
            val = val + Html.fromHtml("&#160");
        }
        return val;
    }

    @Override
    public int getItemCount() {
        return userMessagesDatas.size();
    }
}
