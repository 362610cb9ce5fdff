/*
 * Covers the data processing agreement along three paths. After sign-in, the app stores the latest
 * agreement and checks it. An agreement accepted on the launcher before sign-in is assigned by
 * AssignDPAService once a user signs in. A server reply of type "5008" sends the user through the
 * error screen to the agreement screen. Acceptance on the server is read back through the app's
 * own Retrofit interface.
 */
package com.evtelin.background;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.CheckBox;

import com.evtelin.AppTestBase;
import com.evtelin.R;
import com.evtelin.activity.CommonErrorActivity;
import com.evtelin.activity.DPADocActivity;
import com.evtelin.activity.HomeActivity;
import com.evtelin.activity.OTPActivity;
import com.evtelin.apiTraking.RestApiHitResult;
import com.evtelin.apiTraking.RestApiStatistics;
import com.evtelin.retrofit.CommunicationApi;
import com.evtelin.retrofit.service.SmartOfficeService;
import com.evtelin.roomdatabase.YotaDataBase;
import com.evtelin.server_request.HIDInvitationRequest;
import com.evtelin.service.AssignDPAService;
import com.evtelin.utils.Preference;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The personal data agreement: fetched, checked, and assigned once accepted. */
public class DpaJobsTest extends AppTestBase {

    @Test
    public void lastAgreementIsKeptAndCheckedAfterSignIn() throws Exception {
        signIn("9160000001");
        // Counted before the services run so that only a check made after this sign-in raises it.
        int checks = checks();
        waitFor("the agreement and its check", () -> {
            runStartedServices();
            // Started services are run on every poll, because the fetch and the check may be
            // started after the first poll.
            return YotaDataBase.getYotaDatabase(app).dpaDocResponseDao().getDPADocs().size() == 1 && checks() > checks;
        });
        assertEquals("1", YotaDataBase.getYotaDatabase(app).dpaDocResponseDao().getDPADocs().get(0).getId());
        assertTrue(Preference.getDPA().contains("Personal data processing agreement"));
    }

    @Test
    public void agreementAcceptedOnTheStartScreenIsAssignedAfterSignIn() throws Exception {
        OTPActivity otp = launch(OTPActivity.class, new Intent(app, OTPActivity.class));
        type(otp, R.id.app_url, backend.getBaseUrl()); // a fresh install: typed, not stored yet
        click(otp, R.id.dpa_doc);
        // Peeked, not taken, so next can still consume the intent. It is kept to pair with the
        // returned result.
        Intent toDoc = shadowOf(otp).peekNextStartedActivity();
        DPADocActivity doc = next(otp, DPADocActivity.class);
        waitFor("the agreement's text", () -> !Preference.getDPA().isEmpty());
        click(doc, R.id.acceptDpa);
        assertTrue(doc.isFinishing());
        // The agreement screen's result intent is handed back for the peeked request, which is
        // what ticks the launcher's agreement box.
        shadowOf(otp).receiveResult(toDoc, Activity.RESULT_OK, shadowOf(doc).getResultIntent());
        assertTrue(((CheckBox) otp.findViewById(R.id.agreement_accept)).isChecked());
        boolean assignStarted = false;
        // Scans every started service for AssignDPAService. The server must still show no
        // acceptance, because no user has signed in yet.
        for (Intent started : shadowOf(app).getAllStartedServices()) {
            assignStarted |= AssignDPAService.class.getName().equals(started.getComponent().getClassName());
        }
        assertTrue(assignStarted);
        assertFalse("not yet accepted on the server", accepted("44"));

        signIn("9160000003");
        waitFor("the agreement assigned on the server", () -> {
            runStartedServices();
            return accepted("44");
        });
    }

    @Test
    public void agreementDemandedByTheServerIsAcceptedFromItsScreen() throws Exception {
        connect(ConnectivityManager.TYPE_WIFI, null);
        signIn("9160000003");
        final Intent[] error = new Intent[1];
        waitFor("the server's demand", () -> {
            runStartedServices();
            Intent intent;
            while (error[0] == null && (intent = shadowOf(app).getNextStartedActivity()) != null) {
                if (CommonErrorActivity.class.getName().equals(intent.getComponent().getClassName())) error[0] = intent;
            }
            return error[0] != null;
        });
        // "5008" is the type under which the server's demand for the agreement reaches the error
        // screen.
        assertEquals("5008", error[0].getStringExtra("type"));
        CommonErrorActivity screen = launch(CommonErrorActivity.class, error[0]);
        // For this type the error screen finishes at once and hands over to the agreement screen.
        assertTrue(screen.isFinishing());
        DPADocActivity doc = next(screen, DPADocActivity.class);
        // The latest dialog closing is taken as the sign that the agreement text has loaded.
        waitFor("the agreement's text", () -> !ShadowDialog.getLatestDialog().isShowing());
        click(doc, R.id.acceptDpa);
        waitFor("the way home", doc::isFinishing);
        next(doc, HomeActivity.class);
        assertTrue(accepted("44"));
    }

    /** Asks the server, as CheckLastDPAService does, whether the user has accepted the current agreement. */
    private boolean accepted(String labelId) throws Exception {
        // A separate client on the app's default OkHttp client and Gson converter, so the question
        // reaches the server without the app's services.
        SmartOfficeService service = new Retrofit.Builder().baseUrl(backend.getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create()).client(CommunicationApi.getDefaultOkHttpClient())
                .build().create(SmartOfficeService.class);
        HIDInvitationRequest request = new HIDInvitationRequest();
        request.setLabelId(Integer.parseInt(labelId));
        // A successful response reads as accepted, and any error response as not accepted.
        return service.checkLastDPA("Basic dGVzdDp0ZXN0", request).execute().isSuccessful();
    }

    private static int checks() {
        int n = 0;
        // Loops over a copy, so records added to the shared list meanwhile do not disturb the
        // iteration.
        for (RestApiHitResult hit : new ArrayList<>(RestApiStatistics.getInstance().getRestApiHitResults())) {
            if ("rest/checkLastDPA".equals(hit.getRestServiceName()) && hit.isHitResultSuccessfull()) n++;
        }
        return n;
    }
}
