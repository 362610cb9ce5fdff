package com.evtelin.home;

import android.Manifest;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtelin.AppTestBase;
import com.evtelin.R;
import com.evtelin.activity.HomeActivity;
import com.evtelin.activity.NewMeetingInfo;
import com.evtelin.activity.ObjectInstructionActivity;
import com.evtelin.activity.UserChatActivity;
import com.evtelin.interfaces.NavigationType;
import com.evtelin.server_request.CheckUsersResponse;
import com.evtelin.server_request.ReservedRoomResponseData;
import com.evtelin.utils.Preference;
import com.example.indoormapview.mapview.MapView;
import com.example.indoormapview.mapview.mapLayers.MapObjectLayers;
import com.example.indoormapview.mapview.mapLayers.MapUserLayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's jobs, each started from the launcher by a signed-in user. */
public class HomeJobsTest extends AppTestBase {

    @Test
    public void officeMapShowsTheLowestFloorWithItsDesksRoomsObjectsAndPeople() throws Exception {
        HomeActivity home = signIn("9160000001");
        assertEquals("", home.mapId);
        HomeActivity shown = synced(home);
        assertEquals("Floor 1", ((TextView) home.findViewById(R.id.home_activity_change_floor_button)).getText().toString());
        assertTrue(new File(Preference.getFloorBasedBitmap("1")).isFile());
        assertEquals("[1, 2]", new TreeSet<>(objects(shown).getObjects().keySet()).toString());
        assertEquals("[43]", users(shown).getUsers().keySet().toString());
        assertTrue(tapSheet(home, 340, 312).contains("Reserve workplace 1-01?"));
        closeSheet();
        assertTrue(tapSheet(home, 160, 130).contains("Aurora"));
    }

    @Test
    public void floorSwitchShowsTheChosenFloor() throws Exception {
        HomeActivity home = synced(signIn("9160000001"));
        click(home, R.id.home_activity_change_floor_button);
        ViewGroup list = home.findViewById(R.id.home_activity_change_floor_recycler);
        waitFor("the floor list", () -> texts(list).toString().equals("[Floor 1, Floor 2]"));
        assertTrue(list.getChildAt(1).findViewById(R.id.changeFloorMap).performClick());
        waitFor("floor 2", () -> "2".equals(home.mapId) && objects(home).getObjects().containsKey("3")
                && users(home).getUsers().containsKey("44"));
        assertEquals("Floor 2", ((TextView) home.findViewById(R.id.home_activity_change_floor_button)).getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.home_activity_change_floor_layout).getVisibility());
    }

    @Test
    public void personCardCallsMailsChatsAndShowsTheWeekOfMeetings() throws Exception {
        HomeActivity home = synced(signIn("9160000001"));
        List<String> card = tapSheet(home, 470, 360);
        assertTrue(card.toString(), card.containsAll(java.util.Arrays.asList("Maria Petrova", "Designer", "Floor 1,1-02",
                "+7 (916) 000-00-02", "maria.petrova@office.example")));
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        clickInSheet(R.id.secondTop);
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+79160000002", call.getDataString());
        clickInSheet(R.id.thirdTop);
        Intent mail = shadowOf(home).getNextStartedActivity();
        assertEquals("maria.petrova@office.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        clickInSheet(R.id.fourthTop);
        UserChatActivity chat = next(home, UserChatActivity.class);
        assertEquals("43", ((CheckUsersResponse) chat.getIntent().getSerializableExtra("user_data")).getId());
        tapSheet(home, 470, 360);
        clickInSheet(R.id.bottom_bar_calendar);
        waitFor("the meetings", () -> shadowOf(home).peekNextStartedActivity() != null);
        NewMeetingInfo meetings = next(home, NewMeetingInfo.class);
        assertEquals(NavigationType.USER, meetings.getIntent().getSerializableExtra("type"));
        ArrayList<?> week = (ArrayList<?>) meetings.getIntent().getSerializableExtra("room_ava");
        assertEquals("Design review", ((ReservedRoomResponseData) week.get(0)).getAppointmentSubject());
    }

    @Test
    public void customObjectCardOpensItsDetails() throws Exception {
        HomeActivity home = synced(signIn("9160000001"));
        List<String> card = tapSheet(home, 700, 300);
        assertTrue(card.toString(), card.containsAll(java.util.Arrays.asList("Coffee point", "Details", "Floor 1")));
        clickInSheet(R.id.objectDesc);
        ObjectInstructionActivity details = next(home, ObjectInstructionActivity.class);
        assertEquals("Coffee point", ((TextView) details.findViewById(R.id.object_name)).getText().toString());
        assertTrue(details.getIntent().getStringExtra("data").contains("green light"));
    }

    @Test
    public void meetingRoomCardShowsTheRoomAndItsWeek() throws Exception {
        HomeActivity home = synced(signIn("9160000001"));
        List<String> card = tapSheet(home, 160, 130);
        assertTrue(card.toString(), card.containsAll(java.util.Arrays.asList("Aurora", "6 seats, screen", "Floor 1")));
        clickInSheet(R.id.roomMeetings);
        waitFor("the meetings", () -> shadowOf(home).peekNextStartedActivity() != null);
        NewMeetingInfo meetings = next(home, NewMeetingInfo.class);
        assertEquals(NavigationType.ROOM, meetings.getIntent().getSerializableExtra("type"));
        ArrayList<?> week = (ArrayList<?>) meetings.getIntent().getSerializableExtra("room_ava");
        assertEquals("Design review", ((ReservedRoomResponseData) week.get(0)).getAppointmentSubject());
    }

    // ---- helpers

    /**
     * Runs the services the app starts, between turns of the main looper (ApiTrackerService starts
     * itself again until the settings have come), until the lowest floor shows its layers.
     */
    @SuppressWarnings("unchecked")
    private HomeActivity synced(HomeActivity home) throws Exception {
        waitFor("the floor plan and its layers", () -> {
            List<Intent> started = new ArrayList<>();
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) started.add(intent);
            for (Intent intent : started) {
                runService((Class<? extends Service>) Class.forName(intent.getComponent().getClassName()), intent);
            }
            return "1".equals(home.mapId) && !Preference.getSettings().isEmpty() && objects(home) != null && !objects(home).getObjects().isEmpty() && users(home).getUsers() != null
                    && !users(home).getUsers().isEmpty();
        });
        return home;
    }

    private static MapObjectLayers objects(HomeActivity home) {
        return (MapObjectLayers) ((MapView) home.findViewById(R.id.mapView)).getLayers().get(1);
    }

    private static MapUserLayer users(HomeActivity home) {
        return (MapUserLayer) ((MapView) home.findViewById(R.id.mapView)).getLayers().get(5);
    }

    /** Taps the map at a point of the floor plan (until something is drawn there) and returns the texts of the sheet it opens. */
    private List<String> tapSheet(HomeActivity home, float x, float y) throws Exception {
        MapView map = home.findViewById(R.id.mapView);
        waitFor("a sheet", () -> {
            if (!sheetShown()) {
                float[] p = {x, y};
                map.getCurrentMatrix().mapPoints(p);
                long t = SystemClock.uptimeMillis();
                map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
                map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p[0], p[1], 0));
                org.robolectric.shadows.ShadowLooper.idleMainLooper();
            }
            return sheetShown();
        });
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private static boolean sheetShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing();
    }

    private static void closeSheet() {
        ShadowDialog.getLatestDialog().dismiss();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    private static void clickInSheet(int id) {
        assertTrue(ShadowDialog.getLatestDialog().findViewById(id).performClick());
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
