/*
 * Starts from the Constants defaults and replaces each one with its value from the stored settings
 * JSON only when that value is not blank, so partial settings keep the other default. The mail
 * setting may list several addresses separated by commas. They are split into the array that is
 * shown joined with ", " and handed to the mail intent as recipients.
 */
package com.evtelin.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.evtelin.R;
import com.evtelin.server_request.SettingResponse;
import com.evtelin.utils.Constants;
import com.evtelin.utils.Preference;
import com.evtelin.utils.Utility;

/**
 * Support contacts from the side menu: the support phone and mail addresses of the stored settings
 * (the defaults of Constants without settings). A tap on the phone opens the dialler, a tap on the
 * mail a new message to support.
 */
public class SupportQuestionActivity extends AppCompatActivity implements View.OnClickListener {

    private String supportPhone = Constants.SMART_OFFICE_SUPPORT_PHONE_BY_DEFAULT;
    /**
     * An array because Intent.EXTRA_EMAIL takes a String array of recipients.
     */
    private String[] supportMails = {Constants.SMART_OFFICE_SUPPORT_EMAIL_BY_DEFAULT};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utility.changeLang("ru", this);
        setContentView(R.layout.activity_support_question);
        // A null parse result, as when no settings are stored, keeps both defaults.
        SettingResponse settings = new GsonBuilder().create().fromJson(Preference.getSettings(), SettingResponse.class);
        if (settings != null) {
            if (settings.getSupportPhone() != null && !settings.getSupportPhone().trim().isEmpty()) {
                supportPhone = settings.getSupportPhone().trim();
            }
            if (settings.getSupportMails() != null && !settings.getSupportMails().trim().isEmpty()) {
                // Splits on commas and then trims each entry in the loop; for example "a , b"
                // becomes the two entries "a" and "b".
                supportMails = settings.getSupportMails().split(",");
                for (int i = 0; i < supportMails.length; i++) {
                    supportMails[i] = supportMails[i].trim();
                }
            }
        }
        TextView phone = (TextView) findViewById(R.id.support_phone);
        TextView mail = (TextView) findViewById(R.id.support_mail);
        phone.setText(supportPhone);
        mail.setText(TextUtils.join(", ", supportMails));
        phone.setOnClickListener(this);
        mail.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.support_phone) {
            // ACTION_DIAL only fills the number into the dialler; no call is placed until the user
            // places it.
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + supportPhone)));
        } else if (v.getId() == R.id.support_mail) {
            Intent mail = new Intent(Intent.ACTION_SEND);
            mail.setType("text/plain");
            mail.putExtra(Intent.EXTRA_EMAIL, supportMails);
            // The subject is formatted with the user's mobile number, so support can tell who is
            // writing.
            mail.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.ui_support_question_subject, Preference.getUserMobileNumber()));
            // The chooser lets the user pick which app handles the plain-text send.
            startActivity(Intent.createChooser(mail, getString(R.string.ui_support_question)));
        } else if (v.getId() == R.id.back) {
            onBackPressed();
        }
    }
}
