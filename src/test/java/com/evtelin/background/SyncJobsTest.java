/*
 * Checks the background sync services started after sign-in. The tests cover what these services
 * put in Room and Preference, how the settings answer restarts other services, and how often the
 * workplace and buildings services ask the server. Before each test, a local-broadcast receiver
 * starts collecting the "data" extra of every HomeActivity.RESPONSE_ACTION broadcast into told,
 * and the tests poll until the expected names appear. Request counts come from RestApiStatistics
 * and are read before and after an action, so earlier calls are left out.
 */
package com.evtelin.background;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.evtelin.AppTestBase;
import com.evtelin.activity.HomeActivity;
import com.evtelin.apiTraking.RestApiHitResult;
import com.evtelin.apiTraking.RestApiStatistics;
import com.evtelin.roomdatabase.YotaDataBase;
import com.evtelin.service.BuildindApiService;
import com.evtelin.service.FetchingProcessedTrackedUsers;
import com.evtelin.service.FetchingReservedWorkPlace;
import com.evtelin.service.FetchingSettings;
import com.evtelin.service.FetchingTrackedUsers;
import com.evtelin.service.FetchingWorkPlaceDictionaryData;
import com.evtelin.service.SendingObtebexData;
import com.evtelin.utils.Preference;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sync services that the app starts fill the local store and tell the home screen. */
public class SyncJobsTest extends AppTestBase {
    /**
     * Names from the "data" extra of each home-screen broadcast. As a set, repeated broadcasts of
     * one name count once.
     */
    private final Set<String> told = new HashSet<>();

    @Before
    public void freshStore() {
        // Registered before each test signs in, so no broadcast from the start-up sync is missed.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told.add(intent.getStringExtra("data"));
            }
        }, new IntentFilter(HomeActivity.RESPONSE_ACTION));
    }

    @Test
    public void startUpSyncFillsTheStoreAndTellsTheHomeScreen() throws Exception {
        signIn("9160000001");
        // Polls until all seven broadcast names have arrived and the floor bitmap path and
        // building data are stored. Running started services on each poll picks up services
        // started by earlier answers.
        waitFor("the start-up sync", () -> {
            runStartedServices();
            return told.containsAll(Arrays.asList("floor_map", "user", "markers", "chairs", "chairsReserve", "rooms", "object_data"))
                    && !Preference.getFloorBasedBitmap("1").isEmpty() && !Preference.getBuildingData().isEmpty();
        });
        YotaDataBase db = YotaDataBase.getYotaDatabase(app);
        // The counts that follow come from the backend's answers under stubs/backend: two floors,
        // five users with user 42 as self, five workplaces, four rooms and three custom objects.
        assertEquals(2, db.floorResponseDataDao().getFloors().size());
        // The floor bitmap preference holds a file path, and a non-empty file shows the image was
        // written.
        assertTrue(new File(Preference.getFloorBasedBitmap("1")).length() > 0);
        assertEquals("Main office", db.buildingDao().getBuildings().get(0).getName());
        assertTrue(db.checkUserResponseDao().getUser("42").isSelf());
        assertEquals(5, db.checkUserResponseDao().getUsers().size());
        assertEquals(2, db.processedUserResponseDataDao().getProcessedUsers().size());
        assertTrue(Preference.getOnlineUsers().contains("processedTrackingLabels"));
        assertEquals(5, db.workPlaceResponseDataDao().getWorkPlaces().size());
        // The first reserved workplace must be reserved by label 43.
        assertEquals(43, db.reservedWorkPlaceResponseDataDao().getReservedWorkPlaces().get(0).getReservedByLabelId());
        assertEquals(4, db.roomDictionaryDataDao().getRooms().size());
        assertEquals(3, db.customObjectDictionaryDao().getCustomObjects().size());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void settingsPeriodsDriveTheOtherServices() throws Exception {
        signIn("9160000001");
        List<String> started = new ArrayList<>();
        waitFor("the settings", () -> {
            // as on a device, every service asked for is created before an answer comes back on
            // the main thread: the settings service, whose answer restarts the others, runs last
            List<Intent> intents = new ArrayList<>();
            List<Intent> settings = new ArrayList<>();
            Intent intent;
            // Drains every started service and holds FetchingSettings back so that it runs after
            // all the others of this round.
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                (FetchingSettings.class.getName().equals(intent.getComponent().getClassName()) ? settings : intents).add(intent);
            }
            intents.addAll(settings);
            for (Intent each : intents) {
                started.add(each.getComponent().getClassName());
                // The class is loaded from the intent's component name for runService, hence the
                // unchecked cast.
                runService((Class<? extends Service>) Class.forName(each.getComponent().getClassName()), each);
            }
            // the restarts come from "unregister" broadcasts, a turn of the looper after the settings
            return !Preference.getSettings().isEmpty() && started.contains(SendingObtebexData.class.getName())
                    && started.lastIndexOf(FetchingProcessedTrackedUsers.class.getName()) > started.indexOf(FetchingProcessedTrackedUsers.class.getName())
                    && started.lastIndexOf(FetchingReservedWorkPlace.class.getName()) > started.indexOf(FetchingReservedWorkPlace.class.getName());
        });
        // Values expected from the settings answer. The two int getters return numbers and the
        // others return strings.
        assertEquals("60", Preference.getSettingsTime());
        assertEquals("300", Preference.getTrackedDictionaryTime());
        assertEquals(10, Preference.getAutoRefreshTime());
        assertEquals(10, Preference.getPeriodBeconSendingTIme());
        assertEquals("35", Preference.getNoOfDays());
        // the users dictionary and the position upload start now; the dynamic pollers restart on the new period
        assertTrue(started.toString(), started.contains(FetchingTrackedUsers.class.getName()) && started.contains(SendingObtebexData.class.getName()));
    }

    @Test
    public void workplaceDictionaryAsksOncePerRound() throws Exception {
        signIn("9160000001");
        // Counted before this round so that only asks made here are compared.
        int before = hits("rest/getWorkplacesDictionaryData");
        runStartedServices();
        waitFor("the desks", () -> told.contains("chairs"));
        // settle leaves time for any second request to be recorded, so an extra ask would break
        // the count of 1.
        settle();
        assertEquals(1, hits("rest/getWorkplacesDictionaryData") - before);
        // a restart (as the app does when the service is running) goes straight to the hourly round
        told.clear();
        // An "unregister" broadcast on the service's own action restarts it. The desks must then
        // be fetched once more, for 2 asks in all.
        Intent unregister = new Intent(FetchingWorkPlaceDictionaryData.RESPONSE_ACTION).putExtra("data", "unregister");
        LocalBroadcastManager.getInstance(app).sendBroadcast(unregister);
        waitFor("the restarted desks", () -> {
            runStartedServices();
            return told.contains("chairs");
        });
        settle();
        assertEquals(2, hits("rest/getWorkplacesDictionaryData") - before);
    }

    @Test
    public void workplaceDictionaryAsksAgainAfterAFailedAsk() throws Exception {
        signIn("9160000001");
        int before = hits("rest/getWorkplacesDictionaryData");
        // The same port is reused so the restarted backend is reachable at the stored base URL.
        int port = backend.getPort();
        backend.stop();
        runService(FetchingWorkPlaceDictionaryData.class, new Intent(app, FetchingWorkPlaceDictionaryData.class));
        // A failed ask is still recorded, so a rising count shows the ask was made while the
        // server was down.
        waitFor("the failed ask", () -> hits("rest/getWorkplacesDictionaryData") > before);
        backend = BackendServer.start(port, new File("stubs/backend"));
        // No new start is issued here, so the desks arriving shows the service asked again by
        // itself.
        waitFor("the desks on the next round", () -> told.contains("chairs"));
        assertEquals(5, YotaDataBase.getYotaDatabase(app).workPlaceResponseDataDao().getWorkPlaces().size());
    }

    @Test
    public void buildingsErrorReplyKeepsTheStoredBuildings() throws Exception {
        signIn("9160000001");
        waitFor("the buildings", () -> {
            runStartedServices();
            return !Preference.getBuildingData().isEmpty();
        });
        String stored = Preference.getBuildingData();
        // From here the buildings request gets an error reply, and the data stored above must
        // survive it.
        HttpServer maintenance = pointAtMaintenanceServer();
        int before = hits("rest/getBuildingsDictionaryData");
        runService(BuildindApiService.class, new Intent(app, BuildindApiService.class));
        waitFor("the error reply", () -> hits("rest/getBuildingsDictionaryData") > before);
        maintenance.stop(0);
        // Both the Preference copy and the Room rows must be unchanged by the error reply.
        assertEquals(stored, Preference.getBuildingData());
        assertEquals("Main office", YotaDataBase.getYotaDatabase(app).buildingDao().getBuildings().get(0).getName());
    }

    /** Gives a second request, if any were sent, a second to come back. */
    private static void settle() throws InterruptedException {
        // Fifty rounds of idling plus a 20 ms sleep come to about one second, letting background
        // replies post to the main thread and be handled.
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /**
     * Counts every record of the named call, failed or not, over a copy of the shared list.
     */
    private static int hits(String name) {
        int n = 0;
        for (RestApiHitResult hit : new ArrayList<>(RestApiStatistics.getInstance().getRestApiHitResults())) {
            if (name.equals(hit.getRestServiceName())) n++;
        }
        return n;
    }
}
