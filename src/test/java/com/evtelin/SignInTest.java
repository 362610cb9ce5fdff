/*
 * Drives sign-in on the launcher screen through Robolectric. One test signs in with a phone number
 * and checks what ends up in Preference. The other walks the launcher's validation answers in turn
 * on one screen instance. Each step types into the fields, clicks continue and reads back a field
 * error, a shown message, a started activity or the backend's last SMS code. Each correction
 * brings the form one step nearer to a valid submission, so the order of the steps matters.
 */
package com.evtelin;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.evtelin.activity.CommonErrorActivity;
import com.evtelin.activity.DPADocActivity;
import com.evtelin.activity.HomeActivity;
import com.evtelin.activity.OTPActivity;
import com.evtelin.server_request.CheckSMSResponse;
import com.evtelin.utils.Preference;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignInTest extends AppTestBase {
    @Test
    public void signsInBySmsCodeAndReachesTheHomeScreen() throws Exception {
        // The digits are typed without the country prefix, and the stored number gains "+7":
        // "9160000001" is kept as "+79160000001".
        HomeActivity home = signIn("9160000001");
        assertNotNull(home);
        CheckSMSResponse user = new Gson().fromJson(Preference.getUserData(), CheckSMSResponse.class);
        assertEquals("ivanov", user.getUid());
        // The token stored on its own must match the one inside the stored user JSON, since both
        // come from the same sign-in answer.
        assertEquals(user.getTokenUUID(), Preference.getTokenUUID());
        assertEquals("+79160000001", Preference.getUserMobileNumber());
        assertEquals(backend.getBaseUrl(), Preference.getAPPURL());
        runStartedServices(); // AppController's and the screens' services: each declared, each runs

        // A second start with the stored user goes straight to the home screen.
        OTPActivity again = launch(OTPActivity.class, new Intent(app, OTPActivity.class));
        assertTrue(again.isFinishing());
        next(again, HomeActivity.class);
    }

    @Test
    public void launcherAnswersTheHarmlessMistakes() throws Exception {
        OTPActivity otp = launch(OTPActivity.class, new Intent(app, OTPActivity.class));
        EditText url = otp.findViewById(R.id.app_url);
        CheckBox agreement = otp.findViewById(R.id.agreement_accept);

        // Only the URL is wrong here because the number is valid. getError returns a CharSequence,
        // so String.valueOf makes it comparable, and a missing error becomes "null", which fails
        // the assertion.
        type(otp, R.id.app_url, "");
        type(otp, R.id.input_user_number, "9160000001");
        click(otp, R.id.continue_button);
        assertEquals(otp.getString(R.string.plenterurl), String.valueOf(url.getError()));
        type(otp, R.id.app_url, "not a url");
        click(otp, R.id.continue_button);
        assertEquals(otp.getString(R.string.plentervalidurl), String.valueOf(url.getError()));

        type(otp, R.id.app_url, backend.getBaseUrl());
        // "916000" has six digits against the ten used elsewhere. The number check answers with a
        // shown message instead of a field error, so shows searches the view tree for it.
        type(otp, R.id.input_user_number, "916000");
        click(otp, R.id.continue_button);
        assertTrue(shows(otp, otp.getString(R.string.input_number)));

        // The number is valid now but the agreement box was never ticked, so the agreement message
        // is expected next.
        type(otp, R.id.input_user_number, "9160000001");
        click(otp, R.id.continue_button);
        assertTrue(shows(otp, otp.getString(R.string.show_error_msg_for_agreement)));

        // The DPA link: accept ticks the agreement, decline unticks it.
        click(otp, R.id.dpa_doc);
        ShadowActivity.IntentForResult dpa = shadowOf(otp).getNextStartedActivityForResult();
        assertEquals(DPADocActivity.class.getName(), dpa.intent.getComponent().getClassName());
        // The same DPA request is answered twice: status 1 must tick the box and status 2 must
        // untick it.
        shadowOf(otp).receiveResult(dpa.intent, android.app.Activity.RESULT_OK, new Intent().putExtra("status", 1));
        assertTrue(agreement.isChecked());
        shadowOf(otp).receiveResult(dpa.intent, android.app.Activity.RESULT_OK, new Intent().putExtra("status", 2));
        assertFalse(agreement.isChecked());
        // Ticked by hand so the remaining steps get past the agreement check.
        agreement.setChecked(true);

        // With location denied, continue requests the permission instead of an SMS code, which the
        // null last code confirms.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        click(otp, R.id.continue_button);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(otp).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(backend.getLastSmsCode("+79160000001"));
        // Granted again so the following clicks reach the URL and network checks.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A URL without the closing "/" can't be the base of the app's requests: asked again, not kept.
        type(otp, R.id.app_url, backend.getBaseUrl() + "rest");
        click(otp, R.id.continue_button);
        assertEquals(otp.getString(R.string.plentervalidurl), String.valueOf(url.getError()));
        // The rejected URL must not overwrite the stored one.
        assertNotEquals(backend.getBaseUrl() + "rest", Preference.getAPPURL());
        type(otp, R.id.app_url, backend.getBaseUrl());

        // A null active network means no connection. The click must open the error screen with
        // type "server_error" and still send no code.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        click(otp, R.id.continue_button);
        Intent error = shadowOf(otp).getNextStartedActivity();
        assertEquals(CommonErrorActivity.class.getName(), error.getComponent().getClassName());
        assertEquals("server_error", error.getStringExtra("type"));
        assertNull(backend.getLastSmsCode("+79160000001"));
    }

    /**
     * Idles the main looper first so that a message posted for display is in the view tree before
     * the search.
     */
    private static boolean shows(OTPActivity activity, String text) {
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        return shows(activity.getWindow().getDecorView(), text);
    }

    /**
     * Depth-first search that returns true as soon as any TextView under view has exactly this
     * text. EditTexts count too, since they are TextViews.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
