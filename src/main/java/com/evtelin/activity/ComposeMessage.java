/*
 * Checks that the text is not blank and that there is a connection of the kind the stored user's
 * category requires. It then fills a SendMessageRequest from the stored user, the extras and the
 * typed fields, and runs MessageLoader with a completion listener that fires once. The loader and
 * the progress dialog are kept in fields so that onDestroy can stop a send still in flight and
 * close the dialog.
 */
package com.evtelin.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.evtelin.R;
import com.evtelin.retrofit.loader.MessageLoader;
import com.evtelin.server_request.CheckSMSResponse;
import com.evtelin.server_request.MessageResponse;
import com.evtelin.server_request.SendMessageRequest;
import com.evtelin.utils.Preference;
import com.evtelin.utils.Utility;

/**
 * Reply to one user ("user_name", "user_id" extras): a subject and a text, sent with MessageLoader
 * through rest/addNewUserMessage. The screen closes once the server answers OK.
 */
public class ComposeMessage extends AppCompatActivity implements View.OnClickListener {

    private EditText subject;
    private EditText text;
    private View parentLayout;
    private ProgressDialog progressDialog;
    private MessageLoader messageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so the layout is inflated after the language has been
        // switched.
        Utility.changeLang("ru", this);
        setContentView(R.layout.activity_compose_message);
        parentLayout = findViewById(R.id.parentLayout);
        subject = (EditText) findViewById(R.id.message_subject);
        text = (EditText) findViewById(R.id.message_text);
        ((TextView) findViewById(R.id.message_to)).setText(getString(R.string.ui_message_to, getIntent().getStringExtra("user_name")));
        findViewById(R.id.send_message).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            onBackPressed();
        } else if (v.getId() == R.id.send_message) {
            // Only the text is required; a blank subject is sent as an empty string after
            // trimming.
            if (text.getText().toString().trim().length() == 0) {
                Snackbar.make(parentLayout, getString(R.string.input_message), Snackbar.LENGTH_LONG).show();
                return;
            }
            // The sender id and category come from the user JSON that the sign-in step stores with
            // Preference.setUserData.
            CheckSMSResponse userData = new GsonBuilder().create().fromJson(Preference.getUserData(), CheckSMSResponse.class);
            // Category "1" may use any connection; the others need Wi-Fi.
            boolean connected = userData.getCategory().equalsIgnoreCase("1")
                    ? Utility.isInternetConnected(this) : Utility.isInternetConnectedWifi(this);
            if (!connected) {
                Utility.showToast(this, getString(R.string.no_internet));
                return;
            }
            SendMessageRequest request = new SendMessageRequest();
            // Both ids are parsed as ints, so a non-numeric stored id or "user_id" extra throws
            // NumberFormatException before anything is sent.
            request.setFromId(Integer.parseInt(userData.getId()));
            request.setToId(Integer.parseInt(getIntent().getStringExtra("user_id")));
            request.setPriority(0);
            request.setSubject(subject.getText().toString().trim());
            request.setText(text.getText().toString().trim());
            request.setTokenUUID(Preference.getTokenUUID());
            request.setWifiSSID(Utility.getCurrentWifiSSID(this));
            send(request);
        }
    }

    private void send(SendMessageRequest request) {
        progressDialog.show();
        // Not cancelable, so the user cannot dismiss the wait while the send is pending; only the
        // listener or onDestroy closes it.
        progressDialog.setCancelable(false);
        // A new loader is made on every send, and the field keeps only the latest one for
        // onDestroy.
        messageLoader = new MessageLoader(this, request);
        messageLoader.registerListener(0, new Loader.OnLoadCompleteListener<MessageResponse>() {
            @Override
            public void onLoadComplete(Loader<MessageResponse> loader, MessageResponse response) {
                progressDialog.dismiss();
                // Unregistering and resetting inside the callback means each loader reports to
                // this listener once.
                loader.unregisterListener(this);
                loader.reset();
                // A null response, where no answer was delivered, shows the not-sent snackbar and
                // keeps the screen open for a retry.
                if (response == null) {
                    Snackbar.make(parentLayout, getString(R.string.ui_message_not_sent), Snackbar.LENGTH_LONG).show();
                } else if (response.getRESULT_SUCCESS() != null) {
                    if (response.getRESULT_SUCCESS().equalsIgnoreCase("OK")) {
                        Utility.showToast(ComposeMessage.this, getString(R.string.ui_message_sent));
                        finish();
                    }
                } else {
                    // String.valueOf turns a null failure text into "null" rather than passing
                    // null to the snackbar.
                    Snackbar.make(parentLayout, String.valueOf(response.getRESULT_FAILURE()), Snackbar.LENGTH_LONG).show();
                }
            }
        });
        messageLoader.startLoading();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (messageLoader != null) {
            // abandon stops results reaching the listener of this closing screen; cancelLoad then
            // asks the loader to drop the running request.
            messageLoader.abandon();
            messageLoader.cancelLoad();
        }
        // Closing a dialog that is still showing keeps its window from outliving the destroyed
        // activity.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
