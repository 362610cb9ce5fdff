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
import com.evtelin.service.FetchingProcessedTrackedUsers;
import com.evtelin.service.FetchingReservedWorkPlace;
import com.evtelin.service.FetchingTrackedUsers;
import com.evtelin.service.FetchingWorkPlaceDictionaryData;
import com.evtelin.service.SendingObtebexData;
import com.evtelin.utils.Preference;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sync services that the app starts fill the local store and tell the home screen. */
public class SyncJobsTest extends AppTestBase {
    private final Set<String> told = new HashSet<>();

    @Before
    public void freshStore() {
        YotaDataBase.destroyInstance();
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
        waitFor("the start-up sync", () -> {
            runStartedServices();
            return told.containsAll(Arrays.asList("floor_map", "user", "markers", "chairs", "chairsReserve", "rooms", "object_data"))
                    && !Preference.getFloorBasedBitmap("1").isEmpty() && !Preference.getBuildingData().isEmpty();
        });
        YotaDataBase db = YotaDataBase.getYotaDatabase(app);
        assertEquals(2, db.floorResponseDataDao().getFloors().size());
        assertTrue(new File(Preference.getFloorBasedBitmap("1")).length() > 0);
        assertEquals("Main office", db.buildingDao().getBuildings().get(0).getName());
        assertTrue(db.checkUserResponseDao().getUser("42").isSelf());
        assertEquals(5, db.checkUserResponseDao().getUsers().size());
        assertEquals(2, db.processedUserResponseDataDao().getProcessedUsers().size());
        assertTrue(Preference.getOnlineUsers().contains("processedTrackingLabels"));
        assertEquals(5, db.workPlaceResponseDataDao().getWorkPlaces().size());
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
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                started.add(intent.getComponent().getClassName());
                runService((Class<? extends Service>) Class.forName(intent.getComponent().getClassName()), intent);
            }
            // the restarts come from "unregister" broadcasts, a turn of the looper after the settings
            return !Preference.getSettings().isEmpty() && started.contains(SendingObtebexData.class.getName())
                    && started.lastIndexOf(FetchingProcessedTrackedUsers.class.getName()) > started.indexOf(FetchingProcessedTrackedUsers.class.getName())
                    && started.lastIndexOf(FetchingReservedWorkPlace.class.getName()) > started.indexOf(FetchingReservedWorkPlace.class.getName());
        });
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
        int before = hits("rest/getWorkplacesDictionaryData");
        runStartedServices();
        waitFor("the desks", () -> told.contains("chairs"));
        settle();
        assertEquals(1, hits("rest/getWorkplacesDictionaryData") - before);
        // a restart (as the app does when the service is running) goes straight to the hourly round
        told.clear();
        Intent unregister = new Intent(FetchingWorkPlaceDictionaryData.RESPONSE_ACTION).putExtra("data", "unregister");
        LocalBroadcastManager.getInstance(app).sendBroadcast(unregister);
        waitFor("the restarted desks", () -> {
            runStartedServices();
            return told.contains("chairs");
        });
        settle();
        assertEquals(2, hits("rest/getWorkplacesDictionaryData") - before);
    }

    /** Gives a second request, if any were sent, a second to come back. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    private static int hits(String name) {
        int n = 0;
        for (RestApiHitResult hit : new ArrayList<>(RestApiStatistics.getInstance().getRestApiHitResults())) {
            if (name.equals(hit.getRestServiceName())) n++;
        }
        return n;
    }
}
