/*
 * Checks ApiTrackerService, whose successRateCheck reads the call records in RestApiStatistics and
 * may start CommonErrorActivity with type "786". The first test runs this end to end by stopping
 * and restarting the backend. The others fill the statistics by hand and run one round at a time,
 * so the success rate, the window and the foreground state can each be set exactly. The statistics
 * are a shared singleton, so each case clears them before adding calls.
 */
package com.evtelin.apiTraking;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.evtelin.AppTestBase;
import com.evtelin.R;
import com.evtelin.activity.CommonErrorActivity;
import com.evtelin.service.FetchingFloorData;
import com.evtelin.service.FetchingReservedWorkPlace;
import com.evtelin.utils.Preference;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The API health monitor opens the "no connection" screen when too few calls succeed. */
public class ApiMonitorTest extends AppTestBase {

    @Test
    public void noConnectionScreenOpensWhenTheServerIsGoneAndClosesWhenItIsBack() throws Exception {
        signIn("9160000001");
        waitForSettings();
        // a monitor started before the settings came tries again one period later
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        runStartedServices();
        // a minute on, the start-up calls have left the window; then the server goes away
        for (RestApiHitResult hit : RestApiStatistics.getInstance().getRestApiHitResults()) {
            // Every record is moved 61 seconds back, out of the one-minute window, so that only
            // calls made after the stop count.
            hit.setEventDateTime(new Date(System.currentTimeMillis() - 61000));
        }
        // The port is kept so the backend restarted later answers at the same base URL the app
        // stored.
        int port = backend.getPort();
        backend.stop();
        runService(FetchingFloorData.class, new Intent(app, FetchingFloorData.class));
        final Intent[] error = new Intent[1];
        waitFor("the no connection screen", () -> (error[0] = nextErrorScreen()) != null);
        assertEquals("786", error[0].getStringExtra("type"));
        // An activity started from outside an activity context needs FLAG_ACTIVITY_NEW_TASK on
        // Android.
        assertTrue("opened from the background", (error[0].getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        CommonErrorActivity screen = launch(CommonErrorActivity.class, error[0]);
        assertEquals(app.getString(R.string.no_connection), ((TextView) screen.findViewById(R.id.errorMsg)).getText().toString());

        backend = BackendServer.start(port, new File("stubs/backend"));
        // A successful fetch after the restart raises the success rate, and the open screen must
        // then close itself.
        runService(FetchingReservedWorkPlace.class, new Intent(app, FetchingReservedWorkPlace.class));
        waitFor("the screen to close once data comes again", screen::isFinishing);
    }

    @Test
    public void opensOnlyBelowTheMinimumWhileTheAppIsInFront() throws Exception {
        // The window is 60 seconds with a 5% minimum. One success in twenty calls is exactly 5%,
        // which is not below the minimum, so no screen opens.
        Preference.setSettings("{\"restApiCallsStatisticPeriodSeconds\":60,\"restApiCallsMinSuccessPercentage\":5}");
        ApiTrackerService monitor = runService(ApiTrackerService.class, new Intent(app, ApiTrackerService.class));
        forgetCalls();
        calls(1, true, 0);
        calls(19, false, 0);
        assertFalse("5% of the calls is not below 5%", check(monitor));

        forgetCalls();
        calls(20, false, 0);
        // Zero successes in twenty calls is 0%, below 5%.
        assertTrue("no call succeeded", check(monitor));

        forgetCalls();
        // The twenty failures are 61 seconds old, outside the 60-second window, so only the fresh
        // success counts: 1 of 1 is 100%.
        calls(20, false, 61);
        calls(1, true, 0);
        assertFalse("failures older than the window don't count", check(monitor));

        forgetCalls();
        calls(20, false, 0);
        // A cached process importance makes the app look backgrounded, so even 0% success opens
        // nothing.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, new String[]{app.getPackageName()});
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        assertFalse("the app is in the background", check(monitor));
    }

    @Test
    public void aWindowWithoutCallsIsNoFailure() throws Exception {
        // The only call is 61 seconds old, so the window holds no calls. With nothing to divide
        // by, the monitor must not report a failure.
        Preference.setSettings("{\"restApiCallsStatisticPeriodSeconds\":60,\"restApiCallsMinSuccessPercentage\":50}");
        ApiTrackerService monitor = runService(ApiTrackerService.class, new Intent(app, ApiTrackerService.class));
        forgetCalls();
        calls(1, true, 61);
        assertFalse("no call in the window is no failure", check(monitor));
    }

    /**
     * Adds count records of one service name, each dated secondsAgo seconds back. The 1000L keeps
     * the multiplication in long.
     */
    private static void calls(int count, boolean ok, int secondsAgo) {
        for (int i = 0; i < count; i++) {
            RestApiStatistics.getInstance().addApi(new RestApiHitResult(new Date(System.currentTimeMillis() - secondsAgo * 1000L), "rest/getSettings", ok), ok);
        }
    }

    /** Runs one round of the monitor; true when it opened the error screen. */
    private boolean check(ApiTrackerService monitor) {
        // Runs one check on the test thread instead of waiting for the monitor's schedule.
        monitor.successRateCheck.run();
        return nextErrorScreen() != null;
    }

    /**
     * Drains the app's started-activity queue and skips other screens, so a screen found here is
     * not found again on the next check.
     */
    private Intent nextErrorScreen() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (CommonErrorActivity.class.getName().equals(intent.getComponent().getClassName())) return intent;
        }
        return null;
    }

    private static void forgetCalls() {
        RestApiStatistics.getInstance().getRestApiHitResults().clear();
    }
}
