/*
 * Settings screen showing the user's phone and e-mail from Preference. The user can pick the HID
 * RSSI sensitivity, toggle file logging, share the API log, delete logs, clear cached data through
 * CacheManager and e-mail zipped logs. Sensitivity and logging choices are written straight to
 * Preference. Log sending runs on a plain thread: it collects the log files that exist, prepares
 * the zip folder, removes the old archive, calls zip(), then picks recipients and builds a message
 * body before opening a share chooser. progressDialog is created at the end of onCreate. It is
 * shown while packing and dismissed when the thread ends or in onPause.
 */
package com.evtelin.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.assaabloy.mobilekeys.api.ble.RssiSensitivity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evtelin.R;
import com.evtelin.custom_fonts.RobotoRegularButton;
import com.evtelin.server_request.CheckSMSResponse;
import com.evtelin.utils.CacheManager;
import com.evtelin.utils.Preference;
import com.evtelin.utils.Utility;
import com.evtelin.utils.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@SuppressWarnings("ALL")
public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG                            = "SettingsActivity";
    ImageView back;
    /**
     * Filled by the packing thread just before the send intent is built.
     */
    private String   messageLogBody;
    TextView mobileNumber, emailId;

    private ProgressDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utility.changeLang("ru", this);
        setContentView(R.layout.activity_settings);
        settingToolbar();
        initViews();

        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.settings_radio_group_hid_rssi_sensitivity);

        // The stored value is applied before the listener is attached, so restoring it neither
        // writes Preference back nor shows the toast. A value outside the three cases leaves no
        // button checked.
        switch (Preference.getHidRssiSensitivity()) {
            case LOW:
                radioGroup.check(R.id.settings_radio_button_hid_rssi_sensitivity_low);
                break;
            case NORMAL:
                radioGroup.check(R.id.settings_radio_button_hid_rssi_sensitivity_normal);
                break;
            case HIGH:
                radioGroup.check(R.id.settings_radio_button_hid_rssi_sensitivity_high);
                break;
        }

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.settings_radio_button_hid_rssi_sensitivity_low:
                        Preference.setHidRssiSensitivity(RssiSensitivity.LOW);
                        break;
                    case R.id.settings_radio_button_hid_rssi_sensitivity_normal:
                        Preference.setHidRssiSensitivity(RssiSensitivity.NORMAL);
                        break;
                    case R.id.settings_radio_button_hid_rssi_sensitivity_high:
                        Preference.setHidRssiSensitivity(RssiSensitivity.HIGH);
                        break;
                }

                // Shown after every user change of the sensitivity choice.
                Toast.makeText(SettingsActivity.this, R.string.toast_text_settings_hid_rssi_sensitivity_change, Toast.LENGTH_LONG).show();
            }
        });

        // Created here, after initViews, and relied on by onPause and compressAndSendLogs being
        // non-null.
        progressDialog = new ProgressDialog(SettingsActivity.this);
        progressDialog.setMessage(getString(R.string.progress_dialog_message_packing_in_progress));
    }

    private void settingToolbar() {
        back=(ImageView)findViewById(R.id.back);
        back.setOnClickListener(this);


    }

    private void initViews() {
        Switch enableLogFile = (Switch) findViewById(R.id.enableLogFile);
        // The checked state is set before the listener exists, so restoring it does not write the
        // preference back.
        enableLogFile.setChecked(Preference.isLogEnabled());
        enableLogFile.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Preference.setLogEnabled(b);
            }
        });

        findViewById(R.id.apiLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                File file = new File(Utility.getFileLogsApi());
                Intent myIntent = new Intent(Intent.ACTION_SEND);
                myIntent.setType("text/*");
                myIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + file.getAbsolutePath()));
                startActivity(Intent.createChooser(myIntent, "share file with"));
            }
        });

        RobotoRegularButton refreshAppData = (RobotoRegularButton) findViewById(R.id.refreshAppData);
        RobotoRegularButton requestLogButton = (RobotoRegularButton) findViewById(R.id.send_logs_button);
        RobotoRegularButton deleteLogsButton = (RobotoRegularButton) findViewById(R.id.button_settings_delete_logs);


        mobileNumber = (TextView) findViewById(R.id.userMobileNumber);
        emailId = (TextView) findViewById(R.id.userEmailId);
        mobileNumber.setText(String.format("%s: %s", getString(R.string.mobile_number), Preference.getUserMobileNumber()));
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson retrofit = gsonBuilder.create();
        // Parses the stored user JSON into CheckSMSResponse only to read the mail address for
        // display.
        CheckSMSResponse checkSMSResponse = retrofit.fromJson(Preference.getUserData(), CheckSMSResponse.class);
        emailId.setText(String.format("%s: %s", getString(R.string.email_id), checkSMSResponse.getMail()));

        refreshAppData.setOnClickListener(this);
        requestLogButton.setOnClickListener(this);
        // Each of the three logs is deleted only if it exists. A failed delete is only written to
        // Logcat, and the success toast is shown whatever the results were.
        deleteLogsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File hidLogsFile = new File(Utility.getFileLogsHid());
                File apiLogsFile = new File(Utility.getFileLogsApi());
                File commonLogFile = new File(Utility.getFileLogsCommon());

                if (hidLogsFile.exists()) {
                    if (!hidLogsFile.delete()) {
                        Log.e(TAG, String.format("Unable to delete HID log file: %s", hidLogsFile.getAbsolutePath()));
                    }
                }

                if (apiLogsFile.exists()) {
                    if (!apiLogsFile.delete()) {
                        Log.e(TAG, String.format("Unable to delete API log file: %s", apiLogsFile.getAbsolutePath()));
                    }
                }

                if (commonLogFile.exists()) {
                    if (!commonLogFile.delete()) {
                        Log.e(TAG, String.format("Unable to delete Common log file: %s", commonLogFile.getAbsolutePath()));
                    }
                }

                Toast.makeText(SettingsActivity.this, R.string.toast_text_settings_activity_log_files_successfully_deleted, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.refreshAppData: {
                removeData();
                break;
            }
            case R.id.send_logs_button: {
                compressAndSendLogs();
                break;
            }
        }
    }

    /**
     * Runs CacheManager on the shared thread pool. What it clears is defined in CacheManager.
     */
    private void removeData() {
        new CacheManager(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Closes the packing dialog when the screen leaves the foreground.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    // Toasts have to be created on the main thread; the packing thread posts them here.
    private void showLongToastOnUiThread(final int messageResId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SettingsActivity.this, messageResId, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void compressAndSendLogs() {
        // The dialog becomes non-cancelable before the thread starts, so the user cannot dismiss
        // it while packing runs.
        progressDialog.show();
        progressDialog.setCancelable(false);

        Thread packingThread = new Thread() {
            @Override
            public void run() {
                try {
                    List<String> logFiles = new ArrayList<>();

                    File logFileHid = new File(Utility.getFileLogsHid());
                    File logFileApi = new File(Utility.getFileLogsApi());
                    File logFileCommon = new File(Utility.getFileLogsCommon());

                    if (logFileHid.exists()) {
                        logFiles.add(logFileHid.getAbsolutePath());
                    }

                    if (logFileApi.exists()) {
                        logFiles.add(logFileApi.getAbsolutePath());
                    }

                    if (logFileCommon.exists()) {
                        logFiles.add(logFileCommon.getAbsolutePath());
                    }

                    // With no log files the send stops here. The finally block still dismisses the
                    // dialog.
                    if (logFiles.isEmpty()) {
                        showLongToastOnUiThread(R.string.toast_text_settings_activity_no_log_files_on_the_device);

                        return;
                    }

                    File zipFolder = new File(Utility.getFolderZip());

                    // mkdirs creates any missing parent folders. If it fails, the send stops with
                    // a toast.
                    if (!zipFolder.exists()) {
                        if (!zipFolder.mkdirs()) {
                            showLongToastOnUiThread(R.string.toast_text_settings_activity_unable_to_create_zip_folder);

                            return;
                        }
                    }

                    File zipFileLog = new File(Utility.getFileZipLogs());

                    // Any earlier archive is removed first. If it cannot be removed, the send
                    // stops with a toast.
                    if (zipFileLog.exists()) {
                        if (!zipFileLog.delete()) {
                            showLongToastOnUiThread(R.string.toast_text_settings_activity_unable_to_delete_old_zip_file);
                            return;
                        }
                    }

                    // zip returns false on any failure, which is only logged and opens no chooser.
                    if (zip(logFiles, zipFileLog.getAbsolutePath())) {
                        Log.d(TAG, "ZIP file created successfully");

                        JsonObject userData = null;
                        JsonObject settings = null;

                        // Any exception from parsing the stored user or settings JSON, including
                        // absent data, is caught here. It leaves the object null, which selects
                        // the fallback recipients or the device-only body below.
                        try {
                            JsonParser userDataParser = new JsonParser();
                            userData = userDataParser.parse(Preference.getUserData()).getAsJsonObject();
                            JsonParser settingsParser = new JsonParser();
                            settings = settingsParser.parse(Preference.getSettings()).getAsJsonObject();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        String[] recipients;

                        // logSenderMails is a comma-separated string. Two addresses written with a
                        // space after the comma yield two entries once the loop below trims them.
                        if (settings != null && settings.get("logSenderMails") != null && !settings.get("logSenderMails").getAsString().isEmpty()) {
                            recipients = settings.get("logSenderMails").getAsString().split(",");
                        } else {
                            // Built-in fallback recipients, used when settings are missing or hold
                            // no logSenderMails value.
                            recipients = new String[] { "helpdesk@company.example", "support@vendor.example" };
                        }

                        for (int i = 0; i < recipients.length; i++) {
                            recipients[i] = recipients[i].trim();
                        }

                        // JsonObject.get returns a JsonElement, so string values print with their
                        // JSON quotes, and an absent key prints as "null".
                        if (userData == null) {
                            messageLogBody = String.format("Device info: \n release: %s\n manufacturer: %s\n model: %s\n id: %s", Build.VERSION.RELEASE, Build.MANUFACTURER, Build.MODEL, Build.ID);
                        } else {
                            messageLogBody = String.format("User name: %s\nUUID: %s\nPhone: %s\nDevice info: \n release: %s\n manufacturer: %s\n model: %s\n id: %s", userData.get("name"), userData.get("tokenUUID"), userData.get("mainPhone"), Build.VERSION.RELEASE, Build.MANUFACTURER, Build.MODEL, Build.ID);
                        }

                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        intent.setType("plain/text");
                        intent.putExtra(Intent.EXTRA_EMAIL, recipients);
                        intent.putExtra(Intent.EXTRA_SUBJECT, "Smart Office Android logs: " + Preference.getUserMobileNumber());
                        intent.putExtra(Intent.EXTRA_TEXT, messageLogBody);
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + zipFileLog));
                        startActivity(Intent.createChooser(intent, "Send Logs via:"));

                    } else {
                        Log.d(TAG, "ZIP file create exception");
                    }
                } catch (Exception ie) {
                    Log.e(TAG, ie.toString());
                } finally {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }
        };

        packingThread.start();
    }

    /**
     * Each file becomes an entry named by the part after its last "/". For example,
     * ".../logs/api.log" becomes "api.log". Content is copied in chunks of
     * Constants.ZIP_BUFFER_SIZE bytes. Two paths with the same short name make putNextEntry throw
     * ZipException, so the method returns false. It returns true only after every file is written
     * and the archive is closed.
     */
    public Boolean zip(List<String> filePaths, String outputZipFilePath) {
        byte[] buffer = new byte[Constants.ZIP_BUFFER_SIZE];
        FileOutputStream fos = null;
        ZipOutputStream zos = null;

        try {
            fos = new FileOutputStream(outputZipFilePath);
            zos = new ZipOutputStream(fos);

            for (String filePath : filePaths) {
                String shortFileName = filePath.substring(filePath.lastIndexOf("/") + 1);
                ZipEntry ze = new ZipEntry(shortFileName);
                zos.putNextEntry(ze);

                FileInputStream in = new FileInputStream(filePath);

                try {
                    int len;

                    // read returns -1 at end of file, so the loop stops there. Each chunk writes
                    // only the len bytes actually read.
                    while ((len = in.read(buffer)) > 0) {
                        zos.write(buffer, 0, len);
                    }
                } finally {
                    in.close();
                }
            }

            // Closing finishes the archive's central directory before true is returned. The
            // finally block also closes the streams when an exception skipped this line.
            zos.close();

            return true;
        } catch (Exception ex) {
            ex.printStackTrace();

            return false;
        } finally {
            if (zos != null) {
                try {
                    zos.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

}
