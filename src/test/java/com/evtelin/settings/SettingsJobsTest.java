/*
 * Exercises the settings and about screens of the signed-in app under Robolectric. The tests
 * switch reader sensitivity, turn the API log on and off, zip and mail the logs, delete them,
 * clear the cached office data and check that it is fetched again, and show the app version. Each
 * test signs in and opens a screen from the home menu with next. It then clicks views and checks
 * preferences, toasts, started intents or files on disk, polling with waitFor wherever a service
 * does the work.
 */
package com.evtelin.settings;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.Switch;
import android.widget.TextView;

import com.assaabloy.mobilekeys.api.ble.RssiSensitivity;
import com.evtelin.AppTestBase;
import com.evtelin.R;
import com.evtelin.activity.AboutApplicationActivity;
import com.evtelin.activity.HomeActivity;
import com.evtelin.activity.SettingsActivity;
import com.evtelin.service.FetchingFloorData;
import com.evtelin.service.FetchingSettings;
import com.evtelin.utils.Preference;
import com.evtelin.utils.Utility;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen: reader sensitivity, log files, cache; and the about screen. */
public class SettingsJobsTest extends AppTestBase {

    @Test
    public void readerSensitivityAndLogFiles() throws Exception {
        HomeActivity home = signIn("9160000001");
        waitForSettings();
        click(home, R.id.menu_settings);
        SettingsActivity settings = next(home, SettingsActivity.class);
        assertEquals("Mobile number: +79160000001", ((TextView) settings.findViewById(R.id.userMobileNumber)).getText().toString());
        assertEquals("E-mail: ivan.ivanov@office.example", ((TextView) settings.findViewById(R.id.userEmailId)).getText().toString());

        // One click must both save the sensitivity preference and show a toast. Only the latest
        // toast is read, so no other toast may come between the click and the check.
        settings.findViewById(R.id.settings_radio_button_hid_rssi_sensitivity_low).performClick();
        assertEquals(RssiSensitivity.LOW, Preference.getHidRssiSensitivity());
        assertEquals(settings.getString(R.string.toast_text_settings_hid_rssi_sensitivity_change), ShadowToast.getTextOfLatestToast());

        // logs on: the calls the app makes are written down
        Switch logs = settings.findViewById(R.id.enableLogFile);
        // setChecked fires the Switch's change listener just as a tap would, so the preference
        // turns on without a click.
        logs.setChecked(true);
        assertTrue(Preference.isLogEnabled());
        final File apiLog = new File(Utility.getFileLogsApi());
        // A floor data fetch is run only to make the app call the API, so that something is
        // written to the log.
        runService(FetchingFloorData.class, new Intent(app, FetchingFloorData.class));
        waitFor("the API log", apiLog::isFile);

        // zipped and mailed to the settings' log address
        click(settings, R.id.send_logs_button);
        // A one-element array lets the polling lambda keep the intent it pulls.
        // getNextStartedActivity removes the intent from the queue, so it must not be read twice.
        final Intent[] chooser = new Intent[1];
        waitFor("the mail chooser", () -> (chooser[0] = shadowOf(settings).getNextStartedActivity()) != null);
        // The chooser wraps the actual mail intent in its EXTRA_INTENT.
        Intent mail = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"logs@office.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Ivan Ivanov"));
        List<String> zipped = new ArrayList<>();
        // The attachment URI's path is opened as a zip to list entry names. try-with-resources
        // closes the file.
        try (ZipFile zip = new ZipFile(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath())) {
            for (ZipEntry entry : Collections.list(zip.entries())) zipped.add(entry.getName());
        }
        assertTrue(zipped.toString(), zipped.contains(apiLog.getName()));

        // logs off: nothing more is written; the files can be deleted
        logs.setChecked(false);
        // The length is taken after logging is turned off and before the next fetch. An unchanged
        // length after the floors arrive shows nothing was appended.
        long size = apiLog.length();
        runService(FetchingFloorData.class, new Intent(app, FetchingFloorData.class));
        // Waits on the floor data rather than the log, since the log is expected not to change.
        waitFor("the floors", () -> !Preference.getFloorData().isEmpty());
        assertEquals(size, apiLog.length());
        click(settings, R.id.button_settings_delete_logs);
        assertFalse(apiLog.exists());
        assertEquals(settings.getString(R.string.toast_text_settings_activity_log_files_successfully_deleted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearingTheCacheReloadsTheData() throws Exception {
        HomeActivity home = signIn("9160000001");
        // Each poll runs the started services again, so services started late still run. All five
        // cached items must be non-empty before the condition holds.
        Callable<Boolean> loaded = () -> {
            runStartedServices();
            return !Preference.getSettings().isEmpty() && !Preference.getChairsData().isEmpty() && !Preference.getRoomData().isEmpty()
                    && !Preference.getObjectsData().isEmpty() && !Preference.getFloorBasedBitmap("1").isEmpty();
        };
        waitFor("the office data", loaded);
        // The file is kept so its deletion can be checked after the cache is cleared.
        final File floorImage = new File(Preference.getFloorBasedBitmap("1"));
        click(home, R.id.menu_settings);
        SettingsActivity settings = next(home, SettingsActivity.class);
        click(settings, R.id.refreshAppData);
        assertEquals(settings.getString(R.string.please_wait), shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
        // peekNextStartedActivity leaves the intent queued, so polling does not consume it.
        waitFor("the home screen again", () -> {
            Intent intent = shadowOf(settings).peekNextStartedActivity();
            return intent != null && HomeActivity.class.getName().equals(intent.getComponent().getClassName());
        });
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Cleared preferences read back as empty strings, not null.
        assertEquals("", Preference.getSettings());
        assertEquals("", Preference.getChairsData());
        assertEquals("", Preference.getFloorBasedBitmap("1"));
        assertFalse(floorImage.exists());
        // A service must already have been started to reload the data.
        assertTrue(shadowOf(app).peekNextStartedService() != null);
        waitFor("the office data reloaded", loaded);
        // The static timer in FetchingSettings is set again once settings fetching restarts.
        assertTrue(FetchingSettings.mTimer != null);
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        HomeActivity home = signIn("9160000001");
        click(home, R.id.menu_about_application);
        AboutApplicationActivity about = next(home, AboutApplicationActivity.class);
        assertEquals("1.0.6", ((TextView) about.findViewById(R.id.version)).getText().toString());
        click(about, R.id.back);
        // The back button finishes the about screen rather than starting another activity.
        assertTrue(about.isFinishing());
    }
}
