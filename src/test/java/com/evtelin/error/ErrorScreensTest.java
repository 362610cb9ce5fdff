/*
 * Drives each kind of error to CommonErrorActivity and checks its text and its way out. Sign-in
 * errors come from numbers the backend answers with a given type. Code errors come from a wrong
 * SMS code or from launching the screen directly with a type extra. Signed-in errors are raised
 * through Utility.actionOnError. Every error screen is launched so that its views can be read.
 */
package com.evtelin.error;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evtelin.AppTestBase;
import com.evtelin.R;
import com.evtelin.activity.CommonErrorActivity;
import com.evtelin.activity.OTPActivity;
import com.evtelin.activity.OTPVerification;
import com.evtelin.utils.Utility;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each kind of error screen shows its text and offers its way out. */
public class ErrorScreensTest extends AppTestBase {

    @Test
    public void signInErrorsShowTheirTextAndClose() throws Exception {
        // The backend answers each of these numbers with its own type; this one gives "5011", a
        // blocked account.
        CommonErrorActivity screen = askCode("9160000004");
        assertEquals("5011", screen.getIntent().getStringExtra("type"));
        assertEquals(screen.getString(R.string.account_blocked_header), text(screen, R.id.errorMsg));
        assertEquals(screen.getString(R.string.contact_it_support), text(screen, R.id.contactLabel));
        closesOnBack(screen);

        screen = askCode("9160000005");
        assertEquals("5004", screen.getIntent().getStringExtra("type"));
        // Here the number is shown as "+7 " followed by the ten digits. In the signed-in case
        // further down, it is shown whole as "+79160000002".
        assertEquals("The phone number \n+7 9160000005 is blocked", text(screen, R.id.errorMsg));
        closesOnBack(screen);

        screen = askCode("9169999999");
        assertEquals("5012", screen.getIntent().getStringExtra("type"));
        assertEquals(screen.getString(R.string.user_not_reg), text(screen, R.id.errorMsg));
        assertEquals("+70000000000", text(screen, R.id.contactNo));
        closesOnBack(screen);

        // With the backend stopped, a number that signs in elsewhere leads to the "server_error"
        // screen.
        backend.stop();
        screen = askCode("9160000001");
        assertEquals("server_error", screen.getIntent().getStringExtra("type"));
        assertEquals(screen.getString(R.string.no_connection), text(screen, R.id.errorMsg));
        closesOnBack(screen);
    }

    @Test
    public void codeErrorsLeadToANewCodeOrBackToTheStart() throws Exception {
        OTPActivity otp = startSignIn("9160000001");
        waitFor("the code screen", otp::isFinishing);
        OTPVerification verification = next(otp, OTPVerification.class);
        String code = backend.getLastSmsCode("+79160000001");
        // Picks whichever of "0000" and "1111" differs from the real code, so the typed code is
        // always wrong.
        type(verification, R.id.sms_code, code.equals("0000") ? "1111" : "0000");
        click(verification, R.id.verify_button);
        CommonErrorActivity screen = nextErrorScreen();
        assertEquals("message", screen.getIntent().getStringExtra("type"));
        assertEquals(screen.getString(R.string.incorrect_code), text(screen, R.id.errorMsg));
        // The incorrect-code screen offers a send-new-code button.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.send_new_code).getVisibility());
        click(screen, R.id.send_new_code);
        // Asking for a new code closes the screen with RESULT_OK.
        waitFor("a new code", screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // Launched directly with the type and phone extras, so the timeout case needs no waiting.
        screen = launch(CommonErrorActivity.class, new Intent(app, CommonErrorActivity.class).putExtra("type", "timer").putExtra("phone", "+79160000001"));
        assertEquals(screen.getString(R.string.time_out), text(screen, R.id.errorMsg));
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        // Back on the timeout screen leads to the launcher OTPActivity.
        next(screen, OTPActivity.class);

        screen = launch(CommonErrorActivity.class, new Intent(app, CommonErrorActivity.class).putExtra("type", "otp").putExtra("phone", "+79160000001"));
        assertEquals(screen.getString(R.string.user_not_reg), text(screen, R.id.errorMsg));
        screen.onBackPressed();
        // For type "otp", back returns RESULT_OK instead of going to the launcher.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void errorsWhileSignedInShowTheirTextAndWayOut() throws Exception {
        signIn("9160000002");
        waitForSettings();
        // Raised directly after sign-in and settings, so the screen shows the stored number and
        // contact.
        Utility.actionOnError(app, "5010", "wrong Wi-Fi");
        CommonErrorActivity screen = nextErrorScreen();
        assertEquals(screen.getString(R.string.wrong_access_point), text(screen, R.id.errorMsg));
        assertEquals(screen.getString(R.string.connect_to_corporate_wifi), text(screen, R.id.contactLabel));
        // The wrong-Wi-Fi screen is closed by its cross button.
        click(screen, R.id.cross);
        assertTrue(screen.isFinishing());

        Utility.actionOnError(app, "5004", "blocked");
        screen = nextErrorScreen();
        assertEquals("The phone number \n+79160000002 is blocked", text(screen, R.id.errorMsg));
        assertEquals("+74950000100", text(screen, R.id.contactNo));
        closesOnBack(screen);

        Utility.actionOnError(app, "786", "no connection");
        screen = nextErrorScreen();
        assertEquals(screen.getString(R.string.no_connection), text(screen, R.id.errorMsg));
        closesOnBack(screen);
    }

    private OTPActivity startSignIn(String digits) {
        OTPActivity otp = launch(OTPActivity.class, new Intent(app, OTPActivity.class));
        type(otp, R.id.app_url, backend.getBaseUrl());
        type(otp, R.id.input_user_number, digits);
        ((CheckBox) otp.findViewById(R.id.agreement_accept)).setChecked(true);
        click(otp, R.id.continue_button);
        return otp;
    }

    private CommonErrorActivity askCode(String digits) throws Exception {
        startSignIn(digits);
        return nextErrorScreen();
    }

    /**
     * Skips activities started before the error screen. Setting found[0] stops the drain at the
     * first match, so later intents stay queued.
     */
    private CommonErrorActivity nextErrorScreen() throws Exception {
        final Intent[] found = new Intent[1];
        waitFor("the error screen", () -> {
            Intent intent;
            while (found[0] == null && (intent = shadowOf(app).getNextStartedActivity()) != null) {
                if (CommonErrorActivity.class.getName().equals(intent.getComponent().getClassName())) found[0] = intent;
            }
            return found[0] != null;
        });
        return launch(CommonErrorActivity.class, found[0]);
    }

    private static void closesOnBack(CommonErrorActivity screen) {
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    /**
     * The view with this id must be a TextView, otherwise the cast throws.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
