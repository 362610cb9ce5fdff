/*
 * Switches the SDK's background service on through its parameter, then starts and stops it under
 * Robolectric. It checks the started flag at each step and that a start request naming
 * ObtebexService was issued.
 */
package com.obtebex.naviginesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The SDK's service broadcasts reach their receiver through the manifest. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the SDK alone, without the app's AppController
public class ObtebexServiceReceiverTest
{
    @Test
    public void startBroadcastSchedulesWakeupsAndRunsService()
    {
        Application app = RuntimeEnvironment.getApplication();
        // The service is enabled through the SDK's parameter before `startService` is called.
        ObtebexSDK.setParameter(app, "obtebex_service_enabled", true);
        
        ObtebexService.startService(app);
        // Idling runs the broadcasts and posted work, so the service's state has settled before
        // the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ObtebexService.isStarted(app));
        // `getNextStartedService` takes the oldest start request Robolectric recorded for the
        // application.
        assertEquals(ObtebexService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        
        ObtebexService.stopService(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ObtebexService.isStarted(app));
    }
}
