/*
 * Checks that an EventReporter, once constructed, requests its event names from the base URL
 * followed by the device's manufacturer, model, Android release and client id, each as its own
 * path segment.
 */
package app.keystore;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Build;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the key store alone, without the app's AppController
public class EventReporterTest {

    @Test
    public void asksForTheEventNamesOfThisDeviceAndClient() throws Exception {
        // The queue lets the test wait up to 10 seconds for the URL, whichever thread sends the
        // request.
        final BlockingQueue<String> asked = new LinkedBlockingQueue<>();
        new EventReporter(RuntimeEnvironment.getApplication(), "client-7", new HttpClient() {
            @Override
            public HttpResponse send(String url, String body, Method method) {
                asked.add(url);
                // A 404 ends the exchange; only the requested URL matters here.
                return new HttpResponse(404, "");
            }
        }, "https://keys.example/api/");
        assertEquals("https://keys.example/api/event-names/" + Build.MANUFACTURER + "/" + Build.MODEL + "/"
                + Build.VERSION.RELEASE + "/client-7/", asked.poll(10, TimeUnit.SECONDS));
    }
}
