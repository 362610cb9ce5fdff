/*
 * Drives the virtual access card screen end to end under Robolectric. A signed-in user opens the
 * screen from the side menu and presses Issue, and the test then runs the invitation service by
 * hand and checks the mobile keys SDK objects held in the fields for endpoint setup and issued
 * keys. One test covers a successful issue, then reader simulation, then a second user signing in.
 * Another covers failures from the SDK and from an unreachable backend, and the last covers the
 * Wi-Fi rule for a user whose settings name office access points. Screen state is read from view
 * visibility and enabled flags, and messages from the latest Robolectric toast.
 */
package com.evtelin.hid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Vibrator;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.assaabloy.mobilekeys.api.ReaderConnectionController;
import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.Reader;
import com.evtelin.AppTestBase;
import com.evtelin.R;
import com.evtelin.activity.HidVirtualCardActivity;
import com.evtelin.activity.HomeActivity;
import com.evtelin.activity.SettingsActivity;
import com.evtelin.service.HIDInvitationService;
import com.evtelin.utils.Preference;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class HidVirtualCardTest extends AppTestBase {

    /**
     * Both fields come from MobileKeysApi.getInstance(). The tests query the key list, endpoint
     * setup and scanning on these objects, not on the screen.
     */
    private final MobileKeys sdk = MobileKeysApi.getInstance().getMobileKeys();
    private final ReaderConnectionController readers = MobileKeysApi.getInstance().getReaderConnectionController();

    @Test
    public void issuesTheCardFromTheSideMenuAndOpensReaders() throws Exception {
        HomeActivity home = signIn("9160000001");
        // The sensitivity is chosen on the settings screen before app.onCreate() reruns, so the
        // restarted app reads the stored choice.
        click(home, R.id.menu_settings);
        ((RadioButton) next(home, SettingsActivity.class).findViewById(R.id.settings_radio_button_hid_rssi_sensitivity_high)).performClick();
        app.onCreate(); // the sensitivity applies from the next start of the app

        click(home, R.id.menu_virtual_card);
        HidVirtualCardActivity screen = next(home, HidVirtualCardActivity.class);
        pressIssue(screen);
        // Four seconds of main-looper time are idled so the update that follows endpoint setup
        // runs before the card view is checked.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        waitFor("the issued card", () -> isShown(screen, R.id.rlCardIssued));
        // The first listed key is the one just issued. The label must be the mobile_id string, one
        // space, then that key's card number.
        String cardNumber = sdk.listMobileKeys().get(0).getCardNumber();
        assertEquals(screen.getString(R.string.mobile_id) + " " + cardNumber,
                ((TextView) screen.findViewById(R.id.cardId)).getText().toString());
        assertFalse(isShown(screen, R.id.issueVirtualCard));

        // A reader at -75 dBm is within reach at HIGH sensitivity (not at the default NORMAL).
        assertTrue(readers.isScanning());
        assertTrue(readers.simulateReaderOpened(new Reader("Main entrance"), OpeningType.PROXIMITY, -75));
        ShadowLooper.idleMainLooper();
        // A vibration length of 500 ms read from the shadow Vibrator shows that the simulated
        // opening reached the app.
        assertEquals(500, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        // Another user signs in on this phone (the stored user is gone): the key is deactivated.
        Preference.setUserData("");
        HomeActivity other = signIn("9160000002");
        // The key must be gone from the SDK list and from the stored preference alike, and the
        // screen must offer Issue again.
        assertTrue(sdk.listMobileKeys().isEmpty());
        assertEquals("", Preference.getMobileKey());
        click(other, R.id.menu_virtual_card);
        assertTrue(isShown(next(other, HidVirtualCardActivity.class), R.id.issueVirtualCard));
    }

    @Test
    public void aFailedIssueShowsAsOneAndCanBeTriedAgain() throws Exception {
        HomeActivity home = signIn("9160000001");
        click(home, R.id.menu_virtual_card);
        HidVirtualCardActivity screen = next(home, HidVirtualCardActivity.class);

        // SDK error: the endpoint is gone when the key is to be fetched.
        pressIssue(screen);
        // The endpoint is unregistered while the invitation is still pending, so there is nothing
        // to fetch the key into. The empty callback ignores the outcome of the unregister itself.
        sdk.unregisterEndpoint(new MobileKeysCallback() {
            @Override
            public void handleMobileKeysTransactionCompleted() {
            }

            @Override
            public void handleMobileKeysTransactionFailed(MobileKeysException e) {
            }
        });
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        // Issue becoming enabled again marks the end of the failed attempt. The hidden card view
        // and the empty stored key then show that nothing partial was kept.
        waitFor("the failure", () -> screen.findViewById(R.id.issueVirtualCard).isEnabled());
        assertFalse(isShown(screen, R.id.rlCardIssued));
        assertEquals("", Preference.getMobileKey());

        // Invitation error: the server can't be reached.
        backend.stop();
        click(screen, R.id.issueVirtualCard);
        // Issue stays disabled from the press until the attempt ends, and its re-enabling after
        // the service fails is what the next wait detects.
        assertFalse(screen.findViewById(R.id.issueVirtualCard).isEnabled());
        runInvitationService();
        waitFor("the invitation error", () -> screen.findViewById(R.id.issueVirtualCard).isEnabled());
        assertEquals(screen.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());
        assertFalse(isShown(screen, R.id.rlCardIssued));
    }

    @Test
    public void aWifiOnlyUserIssuesOnTheOfficeWifiAlone() throws Exception {
        // Signing in on the office Wi-Fi lets the started services fetch settings that name the
        // office access points. Only after that does the test switch to mobile data.
        connect(ConnectivityManager.TYPE_WIFI, "Office-WiFi");
        HomeActivity home = signIn("9160000003");
        runStartedServices();
        waitFor("the settings, which name the office access points", () -> !Preference.getSettings().isEmpty());
        connect(ConnectivityManager.TYPE_MOBILE, null);
        click(home, R.id.menu_virtual_card);
        HidVirtualCardActivity screen = next(home, HidVirtualCardActivity.class);

        // On mobile data the screen refuses.
        click(screen, R.id.issueVirtualCard);
        ShadowLooper.idleMainLooper();
        assertEquals(screen.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.findViewById(R.id.issueVirtualCard).isEnabled());

        // On a guest Wi-Fi the app refuses as well: it is not an office access point.
        connect(ConnectivityManager.TYPE_WIFI, "Guest-WiFi");
        // The toast is reset so that the no_internet text asserted below must come from this
        // second press, not the first.
        ShadowToast.reset();
        click(screen, R.id.issueVirtualCard);
        ShadowLooper.idleMainLooper();
        assertEquals(screen.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.findViewById(R.id.issueVirtualCard).isEnabled());

        // On the office Wi-Fi the invitation sets the endpoint up.
        connect(ConnectivityManager.TYPE_WIFI, "Office-WiFi");
        // pressIssue waits for endpoint setup, so the test passes only if issuing goes ahead on
        // the office Wi-Fi.
        pressIssue(screen);
    }

    /** Presses Issue and waits until the invitation code has set up the endpoint (the update follows 4 s later). */
    private void pressIssue(HidVirtualCardActivity screen) throws Exception {
        click(screen, R.id.issueVirtualCard);
        // The screen only starts the service. Robolectric does not run started services by itself,
        // so runInvitationService picks the intent out and runs it.
        runInvitationService();
        waitFor("the endpoint setup", sdk::isEndpointSetupComplete);
    }

    /** Runs the invitation service the screen started (and none of the others the app started). */
    private void runInvitationService() {
        Intent intent;
        // The started-service queue is drained in order and intents of other services are
        // discarded. Each call therefore consumes everything up to and including the first
        // invitation intent, and a queue without one fails the test.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (HIDInvitationService.class.getName().equals(intent.getComponent().getClassName())) {
                runService(HIDInvitationService.class, intent);
                return;
            }
        }
        fail("the invitation service was not started");
    }

    private static boolean isShown(Activity activity, int id) {
        // Only the view's own visibility flag is checked, not that of its parents.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
