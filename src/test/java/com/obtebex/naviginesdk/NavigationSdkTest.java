/*
 * Runs the navigation SDK under Robolectric against a loopback HTTP server started before each
 * test. The server hands the bytes held in `archive` to requests for location 7, counts requests
 * to /actions and answers them with 404, and answers every other POST with an empty 200. setUp
 * starts the server before `initialize`, because the base URL carries the server's random port;
 * tearDown finishes the SDK before stopping the server. `loadLocation` drives the asynchronous
 * load, and `waitFor` pumps the main looper while polling. One test positions a phone among three
 * beacons; the other serves broken bytes and checks that nothing is kept.
 */
package com.obtebex.naviginesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The SDK against a loopback server: location download, loading, and positioning from beacons. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the SDK alone, without the app's AppController
public class NavigationSdkTest
{
    /**
     * The same value is written into every beacon of the archive and passed to each generator, so
     * both sides name the same beacons.
     */
    private static final String UUID = "F7826DA6-4FA2-4E98-8024-BC5B71E0893E";
    
    /**
     * Bound to port 0, so each test gets whatever free port the system picks.
     */
    private HttpServer server;
    /**
     * The test thread writes this field and the server's handler thread reads it, hence volatile.
     */
    private volatile byte[] archive;   // served for GET /locations?...&locationId=7
    /**
     * Incremented on the server's thread and read by the test, so it is atomic.
     */
    private final AtomicInteger actionAsks = new AtomicInteger(); // GET /actions, answered 404
    private Application app;
    
    @Before
    public void setUp() throws Exception
    {
        app = RuntimeEnvironment.getApplication();
        // The permission is granted through Robolectric's shadow before `initialize`, so the SDK
        // sees it as already held.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override public void handle(HttpExchange exchange) throws java.io.IOException {
                InputStream in = exchange.getRequestBody();
                // The request body is read to its end and dropped; only the path, query and method
                // decide the answer.
                while (in.read() >= 0) {}
                String query = exchange.getRequestURI().getQuery();
                if (exchange.getRequestURI().getPath().equals("/actions")) actionAsks.incrementAndGet();
                // Examples: GET /locations?locationId=7 gives 200 with the archive, POST
                // /v0/apps/config gives an empty 200, and GET /actions gives 404.
                boolean isArchive = exchange.getRequestURI().getPath().equals("/locations") &&
                    query != null && query.contains("locationId=7");
                byte[] body = isArchive ? archive : new byte[0];
                int code = (isArchive || exchange.getRequestMethod().equals("POST")) ? 200 : 404;
                // A length of -1 tells HttpExchange that no body follows, so a zero-length archive
                // is also sent without a body.
                exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
                if (body.length > 0) exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        assertTrue(ObtebexSDK.initialize(app, "user-hash", "http://127.0.0.1:" + server.getAddress().getPort() + "/"));
    }
    
    @After
    public void tearDown()
    {
        // The SDK is finished first, so no SDK call is left talking to a server that has already
        // stopped.
        ObtebexSDK.finish();
        server.stop(0);
    }
    
    // A floor 20 x 10 m with beacons at (2,2), (18,2) and (10,8)
    private static byte[] buildArchive() throws Exception
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        String[][] entries = {
            { "config.xml", "<Location id=\"7\" name=\"Office\"><Sublocation id=\"71\" name=\"Floor 1\">" +
                "<Files><File type=\"PNG\" name=\"map.png\"/></Files><Metrics width_meters=\"20\" height_meters=\"10\"/>" +
                "<GPS latitude_deg=\"55.75\" longitude_deg=\"37.61\" azimuth_deg=\"0\"/></Sublocation></Location>" },
            { "beacons.xml", "<Location><Sublocation id=\"71\">" +
                "<beacon id=\"1\" uuid=\"" + UUID + "\" major=\"1\" minor=\"1\" power=\"-60\" kx=\"0.1\" ky=\"0.2\" name=\"A\"/>" +
                "<beacon id=\"2\" uuid=\"" + UUID + "\" major=\"1\" minor=\"2\" power=\"-60\" kx=\"0.9\" ky=\"0.2\" name=\"B\"/>" +
                "<beacon id=\"3\" uuid=\"" + UUID + "\" major=\"1\" minor=\"3\" power=\"-60\" kx=\"0.5\" ky=\"0.8\" name=\"C\"/>" +
                "</Sublocation></Location>" },
            { "version.txt", "1" } };
        for (String[] entry : entries)
        {
            // `kx` and `ky` scale the floor size, e.g. beacon A at 0.1 × 20 and 0.2 × 10 lands at
            // (2,2), and C at 0.5 × 20 and 0.8 × 10 lands at (10,8).
            zip.putNextEntry(new ZipEntry(entry[0]));
            zip.write(entry[1].getBytes("UTF-8"));
            zip.closeEntry();
        }
        // Closing the zip writes its central directory, so `toByteArray` must come after `close`,
        // or the archive would be incomplete.
        zip.close();
        return bytes.toByteArray();
    }
    
    private static void waitFor(Callable<Boolean> condition) throws Exception
    {
        // The deadline is 15 s and the condition is polled every 20 ms; if the time runs out, the
        // assertion fails the test instead of letting it hang.
        for (long end = System.currentTimeMillis() + 15000; !condition.call(); Thread.sleep(20))
        {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling the main looper runs callbacks the SDK posted there, which is how the
            // listeners below get called.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
    
    private int loadLocation() throws Exception
    {
        // A one-element array lets the anonymous listener store its result; null means "not
        // finished", 0 means success, and any other value is the error code.
        final Integer[] result = { null };
        ObtebexSDK.loadLocationInBackground(7, 10, new Location.LoadListener() {
            @Override public void onFinished() { result[0] = 0; }
            @Override public void onFailed(int error) { result[0] = error; }
        });
        waitFor(new Callable<Boolean>() { public Boolean call() { return result[0] != null; } });
        return result[0];
    }
    
    @Test
    public void reportsPositionNearTheStrongestBeaconHeard() throws Exception
    {
        // Set before the load starts, so the handler already has the archive when the request
        // arrives.
        archive = buildArchive();
        assertEquals(0, loadLocation());
        NavigationThread navigation = ObtebexSDK.getNavigation();
        assertEquals(7, navigation.getLocationId());
        
        // NavigationThread hands (battery, interval, locationId) on as the generator's
        // (timeout ms, rssiMin, rssiMax): A is heard at 1 m, B at 10 m, C not at all.
        navigation.addBeaconGenerator(UUID, 1, 1, -60, 100, -60, -60);
        navigation.addBeaconGenerator(UUID, 1, 2, -60, 100, -80, -80);
        final DeviceInfo[] position = { null };
        // Invalid updates are ignored, so the wait below ends only on the first usable position.
        navigation.setDeviceListener(new DeviceInfo.Listener() {
            @Override public void onUpdate(DeviceInfo info) { if (info.isValid()) position[0] = info; }
        });
        navigation.setMode(NavigationThread.MODE_NORMAL);
        waitFor(new Callable<Boolean>() { public Boolean call() { return position[0] != null; } });
        
        LocationPoint point = position[0].getLocationPoint();
        assertEquals(7, point.location);
        assertEquals(71, point.subLocation);
        // A, heard at -60, is stronger than B, heard at -80, so the point must lie within 1 m of A
        // at (2,2); the message prints the coordinates when it does not.
        assertTrue("at " + point.x + "," + point.y, point.distanceTo(new LocationPoint(7, 71, 2, 2)) < 1);
        // The tolerance of 0.0001° is about 11 m of latitude, so this ties the global point to the
        // config's GPS entry rather than to an exact spot.
        assertEquals(55.75, position[0].getGlobalPoint().latitude, 0.0001);
        
        // The location's actions are asked for once; after the failed ask the next waits the retry time.
        waitFor(new Callable<Boolean>() { public Boolean call() { return actionAsks.get() > 0; } });
        // A second ask arriving within these two seconds would raise the count above one.
        Thread.sleep(2000);
        assertEquals(1, actionAsks.get());
    }
    
    @Test
    public void refusesDamagedArchive() throws Exception
    {
        // The bytes start with "PK", as zip files do, but are not a valid archive.
        archive = "PK this is not a location archive".getBytes("UTF-8");
        assertEquals(NetworkUtils.ERROR_INVALID_ARCHIVE, loadLocation());
        assertFalse(ObtebexSDK.getNavigation().hasLocation());
        // A refused archive must leave no location file behind on disk.
        assertFalse(new File(ObtebexSDK.getLocationFile("#7")).exists());
    }
}
