/*
 * Drives the signed-in app end to end under Robolectric and checks indoor positioning. A position
 * computed by the navigation SDK from generated beacon signals must appear as the user's own
 * marker on the map and reach the test backend. Scanned beacons must be uploaded with filtered
 * signal strengths, and readings taken while offline must be sent once the network returns. Each
 * test begins with startSignedIn, feeds beacon data in through the SDK or the proximity manager,
 * then polls the backend or the app state until the expected result appears. Two helpers read the
 * marker through reflection and build fake beacon devices.
 */
package com.evtelin.positioning;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.PointF;
import android.net.ConnectivityManager;
import android.view.View;

import com.evtelin.AppTestBase;
import com.evtelin.R;
import com.evtelin.activity.HomeActivity;
import com.evtelin.apiTraking.RestApiHitResult;
import com.evtelin.apiTraking.RestApiStatistics;
import com.evtelin.pojo.BeaconContainer;
import com.evtelin.utils.Preference;
import com.example.indoormapview.mapview.MapView;
import com.example.indoormapview.mapview.components.BeaconObject;
import com.example.indoormapview.mapview.mapLayers.CurrentUserLayer;
import com.example.indoormapview.mapview.mapLayers.MapBaseLayer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.kontakt.sdk.android.ble.manager.ProximityManager;
import com.kontakt.sdk.android.common.profile.IBeaconDevice;
import com.kontakt.sdk.android.common.profile.IBeaconRegion;
import com.obtebex.naviginesdk.ObtebexSDK;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Indoor positioning and the position and beacon uploads, from the start with a signed-in user. */
public class PositioningJobsTest extends AppTestBase {
    // office.json: beacons 100/1 at (200, 300) and 100/2 at (600, 300) on floor 1 (800 x 600 px, 20 px a metre)
    private static final String UUID_TEXT = "0f0e0d0c-0b0a-0908-0706-050403020100";

    /** A fresh install on Wi-Fi, each service run as soon as the app starts it: sign-in, then the settings (retried every 10 s). */
    private HomeActivity startSignedIn() throws Exception {
        // The network is set up before any service runs, so the first services started at launch
        // already see Wi-Fi.
        connect(ConnectivityManager.TYPE_WIFI, null);
        runStartedServices();
        HomeActivity home = signIn("9160000001");
        // Runs the services again so the ones started by signing in get their turn before the
        // settings are awaited.
        runStartedServices();
        waitFor("the settings", () -> !Preference.getSettings().isEmpty());
        // One more run after the settings arrive, so services started meanwhile run before a test
        // begins.
        runStartedServices();
        return home;
    }

    @Test
    public void sdkPositionShowsTheOwnMarkerAndIsUploaded() throws Exception {
        HomeActivity home = startSignedIn();
        // The navigation object is checked for null before hasLocation is asked, because the
        // condition is polled before the SDK may have created it.
        waitFor("the location archive from the server", () -> ObtebexSDK.getNavigation() != null && ObtebexSDK.getNavigation().hasLocation());
        // Reads the notification posted under id 1 from the shadow NotificationManager and checks
        // its text.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("App running in background", notification.extras.getString(Notification.EXTRA_TEXT));

        // beacon 100/1 heard at 1 m, 100/2 at 10 m: the position is beside 100/1
        ObtebexSDK.getNavigation().addBeaconGenerator(UUID_TEXT, 100, 1, -60, 100, -60, -60);
        ObtebexSDK.getNavigation().addBeaconGenerator(UUID_TEXT, 100, 2, -60, 100, -80, -80);
        View myLocation = home.findViewById(R.id.home_activity_show_my_location);
        waitFor("the own marker", () -> myLocation.getVisibility() == View.VISIBLE && ownMarker(home) != null);
        PointF marker = ownMarker(home);
        // Marker points are in floor pixels. At 20 px a metre, the check allows less than one
        // metre from beacon 100/1 at (200, 300).
        assertTrue("marker at " + marker, Math.hypot(marker.x - 200, marker.y - 300) < 20);

        // The backend keys served positions by label id "42", the same id the upload carries.
        waitFor("the position upload", () -> backend.getPosition("42") != null);
        JsonObject upload = backend.getPositionUploads().get(0);
        assertEquals(42, upload.get("labelId").getAsInt());
        assertEquals("1001", upload.get("obtebexLocationId").getAsString());
        // The array is read as floor, x, y: floor 1, and x, y within 20 px of beacon 100/1.
        int[] position = backend.getPosition("42");
        assertEquals(1, position[0]);
        assertTrue("served at " + Arrays.toString(position), Math.hypot(position[1] - 200, position[2] - 300) < 20);
    }

    @Test
    public void scannedBeaconsAreUploadedKalmanFilteredStrongestFirst() throws Exception {
        startSignedIn();
        ShadowLooper.idleMainLooper(); // the scanner connects
        // Beacon 1 stays strong over both scans (-62, then -58) and beacon 2 stays weak (-85, then
        // -89), so beacon 1 must head the upload.
        List<IBeaconDevice> first = Arrays.asList(beacon(1, -62), beacon(2, -85));
        List<IBeaconDevice> second = Arrays.asList(beacon(1, -58), beacon(2, -89));
        ProximityManager.deliverIBeacons(first, null);
        ProximityManager.deliverIBeacons(second, null);

        waitFor("the beacon upload", () -> !backend.getPositionUploads().isEmpty());
        JsonObject upload = backend.getPositionUploads().get(0);
        assertEquals("ivanov", upload.get("labelUid").getAsString());
        JsonArray beacons = upload.getAsJsonArray("beaconsData");
        assertEquals(2, beacons.size());
        // The expected RSSI comes from a fresh BeaconContainer fed the same two readings of beacon
        // 1, so the test compares against the app's own Kalman filter rather than a fixed number.
        BeaconContainer strongest = new BeaconContainer();
        strongest.addBeacon(first.get(0));
        strongest.addBeacon(second.get(0));
        assertEquals(1, beacons.get(0).getAsJsonObject().get("minor").getAsInt());
        assertEquals(strongest.getRssiFilteredByKalman(), beacons.get(0).getAsJsonObject().get("rssi").getAsInt());
        // With beacon 1 strongest, the served position is exactly beacon 100/1's spot, (200, 300)
        // on floor 1.
        assertArrayEquals(new int[] {1, 200, 300}, backend.getPosition("42"));
    }

    @Test
    public void beaconsHeardWhileOfflineAreSentOnceEachWithTheirLastReading() throws Exception {
        // Shortens the beacon sending period in the backend's settings JSON from 10 s to 1 s so
        // uploads fall within the test's waits. If the text ever differs, replace changes nothing
        // and the 10 s period stays.
        restartBackend(json -> json.replace("\"sendingBeaconsDataPeriodSeconds\": \"10\"", "\"sendingBeaconsDataPeriodSeconds\": \"1\""));
        startSignedIn();
        ShadowLooper.idleMainLooper(); // the scanner connects
        // Clearing the active network makes the app offline while beacons keep arriving.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        for (int rssi : new int[] {-70, -60}) { // heard on two ticks without a network
            ProximityManager.deliverIBeacons(Arrays.asList(beacon(1, rssi), beacon(2, -85)), null);
            // 2500 ms is longer than the 1 s period, so each reading lands on its own tick.
            turnFor(2500);
        }
        connect(ConnectivityManager.TYPE_WIFI, null);
        waitFor("the beacon upload", () -> !backend.getPositionUploads().isEmpty());
        JsonArray beacons = backend.getPositionUploads().get(0).getAsJsonArray("beaconsData");
        // Two entries, not four readings: each beacon is sent once, and beacon 1 carries -60, the
        // later of its readings (-70, then -60).
        assertEquals(2, beacons.size());
        assertEquals(-60, beacons.get(0).getAsJsonObject().get("rssi").getAsInt());

        // a server answering 503 took nothing: the upload counts as failed
        HttpServer maintenance = pointAtMaintenanceServer();
        // Clearing the recorded hits first means the loop below can only find the upload made
        // against the maintenance server.
        RestApiStatistics.getInstance().getRestApiHitResults().clear();
        ProximityManager.deliverIBeacons(Arrays.asList(beacon(1, -60)), null);
        // A one-element array lets the lambda keep the hit it finds. The loop keeps the last
        // matching entry.
        RestApiHitResult[] upload = {null};
        waitFor("the refused upload", () -> {
            for (RestApiHitResult hit : RestApiStatistics.getInstance().getRestApiHitResults()) {
                if (hit.getRestServiceName().equals("rest/putBeaconData")) upload[0] = hit;
            }
            return upload[0] != null;
        });
        // stop(0) shuts the server down without waiting for open exchanges.
        maintenance.stop(0);
        assertFalse(upload[0].isHitResultSuccessfull());
    }

    /**
     * Finds the map's CurrentUserLayer and reads its private currentBeacon field by reflection.
     * Returns null when there is no such layer or no beacon is set yet, which is the state that
     * waitFor polls past.
     */
    private static PointF ownMarker(HomeActivity home) throws Exception {
        MapView map = home.findViewById(R.id.mapView);
        for (MapBaseLayer layer : map.getLayers().values()) {
            if (layer instanceof CurrentUserLayer) {
                Field beacon = CurrentUserLayer.class.getDeclaredField("currentBeacon");
                beacon.setAccessible(true);
                BeaconObject object = (BeaconObject) beacon.get(layer);
                return object == null ? null : object.getPoint();
            }
        }
        return null;
    }

    /**
     * Builds a fixed fake iBeacon with major 100 and the given minor and RSSI. Its distance uses
     * the log-distance formula with tx power -59, so RSSI -59 gives 1 m and -79 gives
     * 10^((−59+79)/20) = 10 m.
     */
    private static IBeaconDevice beacon(final int minor, final int rssi) {
        return new IBeaconDevice() {
            public UUID getProximityUUID() { return UUID.fromString(UUID_TEXT); }
            public int getMajor() { return 100; }
            public int getMinor() { return minor; }
            // %02d pads the minor to two digits, so minor 1 gives an address ending in ":01".
            public String getAddress() { return String.format("00:00:00:00:01:%02d", minor); }
            public int getRssi() { return rssi; }
            public int getTxPower() { return -59; }
            public double getDistance() { return Math.pow(10, (-59 - rssi) / 20.0); }
            public String getUniqueId() { return "kb" + minor; }
            public int getBatteryPower() { return 90; }
        };
    }
}
