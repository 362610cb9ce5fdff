package com.evtelin.background;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import com.evtelin.AppTestBase;
import com.evtelin.R;
import com.evtelin.activity.DPADocActivity;
import com.evtelin.activity.OTPActivity;
import com.evtelin.apiTraking.RestApiHitResult;
import com.evtelin.apiTraking.RestApiStatistics;
import com.evtelin.retrofit.CommunicationApi;
import com.evtelin.retrofit.service.SmartOfficeService;
import com.evtelin.roomdatabase.YotaDataBase;
import com.evtelin.server_request.HIDInvitationRequest;
import com.evtelin.service.AssignDPAService;
import com.evtelin.utils.Preference;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The personal data agreement: fetched, checked, and assigned once accepted. */
public class DpaJobsTest extends AppTestBase {

    @Before
    public void freshStore() {
        YotaDataBase.destroyInstance();
    }

    @Test
    public void lastAgreementIsKeptAndCheckedAfterSignIn() throws Exception {
        signIn("9160000001");
        int checks = checks();
        waitFor("the agreement and its check", () -> {
            runStartedServices();
            return YotaDataBase.getYotaDatabase(app).dpaDocResponseDao().getDPADocs().size() == 1 && checks() > checks;
        });
        assertEquals("1", YotaDataBase.getYotaDatabase(app).dpaDocResponseDao().getDPADocs().get(0).getId());
        assertTrue(Preference.getDPA().contains("Personal data processing agreement"));
    }

    @Test
    public void agreementAcceptedOnTheStartScreenIsAssignedAfterSignIn() throws Exception {
        Preference.setAPPURL(backend.getBaseUrl());
        OTPActivity otp = launch(OTPActivity.class, new Intent(app, OTPActivity.class));
        click(otp, R.id.dpa_doc);
        Intent toDoc = shadowOf(otp).peekNextStartedActivity();
        DPADocActivity doc = next(otp, DPADocActivity.class);
        waitFor("the agreement's text", () -> !Preference.getDPA().isEmpty());
        click(doc, R.id.acceptDpa);
        assertTrue(doc.isFinishing());
        shadowOf(otp).receiveResult(toDoc, Activity.RESULT_OK, shadowOf(doc).getResultIntent());
        assertTrue(((CheckBox) otp.findViewById(R.id.agreement_accept)).isChecked());
        boolean assignStarted = false;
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

    /** Asks the server, as CheckLastDPAService does, whether the user has accepted the current agreement. */
    private boolean accepted(String labelId) throws Exception {
        SmartOfficeService service = new Retrofit.Builder().baseUrl(backend.getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create()).client(CommunicationApi.getDefaultOkHttpClient())
                .build().create(SmartOfficeService.class);
        HIDInvitationRequest request = new HIDInvitationRequest();
        request.setLabelId(Integer.parseInt(labelId));
        return service.checkLastDPA("Basic dGVzdDp0ZXN0", request).execute().isSuccessful();
    }

    private static int checks() {
        int n = 0;
        for (RestApiHitResult hit : new ArrayList<>(RestApiStatistics.getInstance().getRestApiHitResults())) {
            if ("rest/checkLastDPA".equals(hit.getRestServiceName()) && hit.isHitResultSuccessfull()) n++;
        }
        return n;
    }
}
