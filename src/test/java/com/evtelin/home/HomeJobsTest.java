/*
 * Exercises the home screen's map-centred jobs under Robolectric against a local backend. These
 * cover the floor plan and its layers, floor switching, image retries, building picking, and cards
 * for people, objects, rooms and desks. They also cover desk booking, the Wi-Fi rule,
 * master-device requests and the side menu. Most tests first call synced, which runs the services
 * the app has started between looper turns until floor 1 and its object layer are loaded. tapSheet
 * then maps floor-plan coordinates through the map's current matrix, taps there, and returns the
 * visible texts of the bottom sheet that opens; sheet buttons are pressed through clickInSheet.
 * Server state is set up or checked directly over HTTP with post.
 */
package com.evtelin.home;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtelin.AppTestBase;
import com.evtelin.R;
import com.evtelin.activity.AboutApplicationActivity;
import com.evtelin.activity.CommonErrorActivity;
import com.evtelin.activity.HidVirtualCardActivity;
import com.evtelin.activity.HomeActivity;
import com.evtelin.activity.MeetingRoomSearch;
import com.evtelin.activity.NewMeetingInfo;
import com.evtelin.activity.ObjectInstructionActivity;
import com.evtelin.activity.SettingsActivity;
import com.evtelin.activity.SupportQuestionActivity;
import com.evtelin.activity.UserChatActivity;
import com.evtelin.apiTraking.RestApiHitResult;
import com.evtelin.apiTraking.RestApiStatistics;
import com.evtelin.custom.BottomSheetOnHome;
import com.evtelin.interfaces.NavigationType;
import com.evtelin.server_request.CheckUsersResponse;
import com.evtelin.service.BuildindApiService;
import com.evtelin.server_request.ReservedRoomResponseData;
import com.evtelin.utils.Preference;
import com.example.indoormapview.mapview.MapView;
import com.example.indoormapview.mapview.mapLayers.MapObjectLayers;
import com.example.indoormapview.mapview.mapLayers.MapUserLayer;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's jobs, each started from the launcher by a signed-in user. */
public class HomeJobsTest extends AppTestBase {

    @Test
    public void officeMapShowsTheLowestFloorWithItsDesksRoomsObjectsAndPeople() throws Exception {
        HomeActivity home = signIn("9160000001");
        // Right after sign-in mapId is still empty, and synced must move it to 1.
        assertEquals("", home.mapId);
        synced(home);
        assertEquals("Floor 1", ((TextView) home.findViewById(R.id.home_activity_change_floor_button)).getText().toString());
        // Once the plan is shown, the floor-1 image path kept in Preference must point at an
        // existing file.
        assertTrue(new File(Preference.getFloorBasedBitmap("1")).isFile());
        // Copying the keys into a TreeSet sorts them, so the comparison does not depend on the
        // layer map's key order.
        assertEquals("[1, 2]", new TreeSet<>(objects(home).getObjects().keySet()).toString());
        // People arrive after the plan, so their layer is waited for separately. The null check
        // covers the layer before its first update.
        waitFor("colleagues' markers", () -> users(home).getUsers() != null && !users(home).getUsers().isEmpty());
        assertEquals("[43]", users(home).getUsers().keySet().toString());
        // Tap points are floor-plan coordinates, not screen ones. In this backend's plan, 340,312
        // lands on desk 1-01 and 160,130 on the Aurora room.
        assertTrue(tapSheet(home, 340, 312).contains("Reserve workplace 1-01?"));
        // The first sheet must be closed first. Otherwise tapSheet sees a sheet already shown and
        // returns its texts without tapping.
        closeSheet();
        assertTrue(tapSheet(home, 160, 130).contains("Aurora"));
    }

    @Test
    public void floorSwitchShowsTheChosenFloor() throws Exception {
        HomeActivity home = synced(signIn("9160000001"));
        click(home, R.id.home_activity_change_floor_button);
        ViewGroup list = home.findViewById(R.id.home_activity_change_floor_recycler);
        // texts walks the rows depth first and keeps only shown, non-empty TextViews, so the list
        // reads the floor names in row order.
        waitFor("the floor list", () -> texts(list).toString().equals("[Floor 1, Floor 2]"));
        // Child 1 is the second row, Floor 2. performClick returns true only if a click listener
        // handled the press.
        assertTrue(list.getChildAt(1).findViewById(R.id.changeFloorMap).performClick());
        // Floor 2 is recognised by its own object 3 and person 44, not only by mapId.
        waitFor("floor 2", () -> "2".equals(home.mapId) && objects(home).getObjects().containsKey("3")
                && users(home).getUsers().containsKey("44"));
        assertEquals("Floor 2", ((TextView) home.findViewById(R.id.home_activity_change_floor_button)).getText().toString());
        // After a floor is picked, the floor chooser collapses.
        assertEquals(View.GONE, home.findViewById(R.id.home_activity_change_floor_layout).getVisibility());
    }

    @Test
    public void aFloorImageTheServerCannotGiveIsAskedForOnceMoreOnly() throws Exception {
        restartBackend(json -> json); // without the images
        signIn("9160000001");
        // each load asks the server twice; the first load's failure starts one more
        waitFor("the second load's asks", () -> {
            // Running the started services on each poll lets the extra load, started after the
            // first failure, actually run.
            runStartedServices();
            return backend.getImageAsks("floor1.png") >= 4;
        });
        // Two more seconds pass with no new asks, which pins the total at exactly 4: two loads of
        // two asks each, and no third load.
        turnFor(2000);
        assertEquals(4, backend.getImageAsks("floor1.png"));
    }

    @Test
    public void buildingPickerListsTheBuildingsAfterTheFirstSignIn() throws Exception {
        // At the process start nobody has signed in yet: the building list finds no server then.
        List<Intent> started = new ArrayList<>();
        // Every queued start is collected first. The app.startService calls below queue their
        // intents again, and collecting up front keeps this loop from taking them a second time.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) started.add(intent);
        for (Intent intent : started) {
            // Only the building service is run at this point. The other intents are put back for
            // the service runs after sign-in.
            if (intent.getComponent().getClassName().equals(BuildindApiService.class.getName())) runService(BuildindApiService.class, intent);
            else app.startService(intent);
        }
        HomeActivity home = synced(signIn("9160000001"));
        click(home, R.id.bottom_bar_calendar);
        // The week screen is started asynchronously, so the test waits until an activity start is
        // queued before next takes it.
        waitFor("the own week", () -> shadowOf(home).peekNextStartedActivity() != null);
        NewMeetingInfo week = next(home, NewMeetingInfo.class);
        click(week, R.id.calendar);
        MeetingRoomSearch search = next(week, MeetingRoomSearch.class);
        click(search, R.id.meeting_gps_layout);
        ShadowLooper.idleMainLooper();
        // The picker is a DialogFragment found by its fragment tag. Its list lives in the
        // fragment's dialog, not in the activity's layout.
        DialogFragment picker = (DialogFragment) search.getSupportFragmentManager().findFragmentByTag("TAG");
        ViewGroup buildings = picker.getDialog().findViewById(R.id.floorRecyclerView);
        // The building list must still fill even though the first building request ran before
        // anyone signed in.
        waitFor("the buildings", () -> texts(buildings).contains("Main office"));
    }

    @Test
    public void personCardCallsMailsChatsAndShowsTheWeekOfMeetings() throws Exception {
        HomeActivity home = synced(signIn("9160000001"));
        List<String> card = tapSheet(home, 470, 360);
        assertTrue(card.toString(), card.containsAll(Arrays.asList("Maria Petrova", "Designer", "Floor 1,1-02",
                "+7 (916) 000-00-02", "maria.petrova@office.example")));
        // The permission is granted before the press. The intent checked below is a direct
        // ACTION_CALL.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        clickInSheet(R.id.secondTop);
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number dialled is the shown one without its spaces, brackets and dashes: +7 (916)
        // 000-00-02 becomes tel:+79160000002.
        assertEquals("tel:+79160000002", call.getDataString());
        clickInSheet(R.id.thirdTop);
        Intent mail = shadowOf(home).getNextStartedActivity();
        // The address travels as the first element of the EXTRA_EMAIL array.
        assertEquals("maria.petrova@office.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        clickInSheet(R.id.fourthTop);
        UserChatActivity chat = next(home, UserChatActivity.class);
        // The chat screen gets the person as the serialized user_data extra. Its id, 43, is the
        // marker seen on floor 1.
        assertEquals("43", ((CheckUsersResponse) chat.getIntent().getSerializableExtra("user_data")).getId());
        // The sheet is tapped open again before its calendar button is pressed, because tapSheet
        // taps only while no sheet is showing.
        tapSheet(home, 470, 360);
        NewMeetingInfo meetings = weekFromSheet(home, R.id.bottom_bar_calendar);
        // The type extra tells the week screen whose meetings it lists: USER here, ROOM for the
        // room card below.
        assertEquals(NavigationType.USER, meetings.getIntent().getSerializableExtra("type"));
        // The week is passed whole as the room_ava extra, and the backend's first meeting is
        // Design review.
        ArrayList<?> week = (ArrayList<?>) meetings.getIntent().getSerializableExtra("room_ava");
        assertEquals("Design review", ((ReservedRoomResponseData) week.get(0)).getAppointmentSubject());
    }

    @Test
    public void customObjectCardOpensItsDetails() throws Exception {
        HomeActivity home = synced(signIn("9160000001"));
        List<String> card = tapSheet(home, 700, 300);
        assertTrue(card.toString(), card.containsAll(Arrays.asList("Coffee point", "Details", "Floor 1")));
        clickInSheet(R.id.objectDesc);
        ObjectInstructionActivity details = next(home, ObjectInstructionActivity.class);
        assertEquals("Coffee point", ((TextView) details.findViewById(R.id.object_name)).getText().toString());
        // The details screen receives the object's instruction text as the data extra.
        assertTrue(details.getIntent().getStringExtra("data").contains("green light"));
    }

    @Test
    public void meetingRoomCardShowsTheRoomAndItsWeek() throws Exception {
        HomeActivity home = synced(signIn("9160000001"));
        List<String> card = tapSheet(home, 160, 130);
        assertTrue(card.toString(), card.containsAll(Arrays.asList("Aurora", "6 seats, screen", "Floor 1")));
        NewMeetingInfo meetings = weekFromSheet(home, R.id.roomMeetings);
        assertEquals(NavigationType.ROOM, meetings.getIntent().getSerializableExtra("type"));
        ArrayList<?> week = (ArrayList<?>) meetings.getIntent().getSerializableExtra("room_ava");
        assertEquals("Design review", ((ReservedRoomResponseData) week.get(0)).getAppointmentSubject());
    }


    @Test
    public void deskIsBookedAndCancelledAndRedrawnInItsNewState() throws Exception {
        HomeActivity home = synced(signIn("9160000001"));
        assertTrue(tapSheet(home, 340, 312).containsAll(Arrays.asList("Reserve workplace 1-01?", "Book")));
        // The free-desk icon is captured before booking so that redrawn can compare against it: it
        // should differ once the desk is mine and match again once the booking is cancelled.
        Bitmap free = deskIcon(home);
        // The same submit id serves as Book, then OK on the result, then Cancel reservation, and
        // OK again. Each press is followed by a wait for the sheet's new texts.
        clickInSheet(R.id.submit);
        waitFor("the booking", () -> sheetTexts().containsAll(Arrays.asList("You have booked workplace 1-01", "OK")));
        clickInSheet(R.id.submit);
        // redrawn closes the sheet and taps the desk again, so each poll reads a freshly opened
        // sheet.
        waitFor("the desk drawn as mine", () -> redrawn(home, 340, 312, free, false));
        assertTrue(sheetTexts().containsAll(Arrays.asList("You have booked workplace 1-01", "Cancel reservation")));
        clickInSheet(R.id.submit);
        waitFor("the cancelling", () -> sheetTexts().containsAll(Arrays.asList("Your booking has been cancelled", "OK")));
        clickInSheet(R.id.submit);
        waitFor("the desk drawn as free", () -> redrawn(home, 340, 312, free, true));
        assertTrue(sheetTexts().contains("Reserve workplace 1-01?"));
    }

    @Test
    public void bookingDurationIsChosenFromTheListOfQuarters() throws Exception {
        HomeActivity home = synced(signIn("9160000001"));
        tapSheet(home, 160, 130);
        NewMeetingInfo week = weekFromSheet(home, R.id.roomMeetings);
        // quarter returns null until the 16:00 row has been laid out.
        waitFor("the hour grid", () -> quarter(week, 16) != null);
        // The first press on the 16:00 quarter selects one hour, 16:00 to 17:00. A second press on
        // it opens the duration list in a sheet.
        quarter(week, 16).performClick();
        assertEquals("16:00 - 17:00 (1 час)", ((TextView) week.findViewById(R.id.timerInformation)).getText().toString());
        quarter(week, 16).performClick();
        ShadowLooper.idleMainLooper();
        ViewGroup durations = sheet().findViewById(R.id.hoursRecycler);
        waitFor("the durations", () -> texts(durations).containsAll(Arrays.asList("2 hours", "1 hours 15 minutes", "30 minutes")));
        // Every row that shows 30 minutes is clicked. With the start at 16:00, a 30-minute
        // duration gives 16:00 - 16:30.
        for (int i = 0; i < durations.getChildCount(); i++) {
            if (texts(durations.getChildAt(i)).contains("30 minutes")) durations.getChildAt(i).performClick();
        }
        ShadowLooper.idleMainLooper();
        assertEquals("16:00 - 16:30 (30 минут)", ((TextView) week.findViewById(R.id.timerInformation)).getText().toString());
        // Choosing a duration closes the sheet.
        assertFalse(sheetShown());
    }

    @Test
    public void deskOfAColleagueShowsThemAndTheServerRefusesASecondDesk() throws Exception {
        HomeActivity home = synced(signIn("9160000001"));
        // At 420,312 lies desk 1-02, reserved by a colleague, whose name, post and place the sheet
        // shows.
        assertTrue(tapSheet(home, 420, 312).containsAll(Arrays.asList("This workplace is reserved by another user", "Maria Petrova", "Designer", "Floor 1,1-02")));
        // The colleague row opens that person's card inside the sheet.
        clickInSheet(R.id.relativeofuser);
        waitFor("her card", () -> sheetTexts().containsAll(Arrays.asList("Maria Petrova", "+7 (916) 000-00-02")));
        closeSheet();
        tapSheet(home, 340, 312);
        clickInSheet(R.id.submit);
        waitFor("the booking", () -> sheetTexts().contains("You have booked workplace 1-01"));
        clickInSheet(R.id.submit);
        // At 340,432 lies desk 1-03. With 1-01 already booked, the server refuses this second desk
        // and the sheet stays on the reserve question.
        tapSheet(home, 340, 432);
        clickInSheet(R.id.submit);
        waitFor("the refusal", () -> "You have already reserved workplace 1-01".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(sheetTexts().contains("Reserve workplace 1-03?"));
    }

    @Test
    public void wifiRuleHoldsForCategoriesOtherThanOne() throws Exception {
        // Signing in on office Wi-Fi lets synced load the settings that name the access points
        // before the switch to mobile data.
        connect(ConnectivityManager.TYPE_WIFI, "Office-WiFi");
        HomeActivity home = synced(signIn("9160000003"));
        connect(ConnectivityManager.TYPE_MOBILE, null);
        tapSheet(home, 340, 312);
        clickInSheet(R.id.submit);
        // On mobile data the refusal is an immediate toast. On a wrong access point it is an error
        // screen instead.
        assertEquals("No internet connection or not on the office Wi-Fi", ShadowToast.getTextOfLatestToast());
        connect(ConnectivityManager.TYPE_WIFI, "Guest");
        clickInSheet(R.id.submit);
        // The one-element array lets the lambda keep a hit across polls. |= holds it true once any
        // started activity is the error screen with type 5010.
        boolean[] wrongPoint = {false};
        waitFor("the wrong access point screen", () -> {
            // Each poll drains every queued activity start, so the error screen is found whatever
            // else was started before it.
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                wrongPoint[0] |= next.getComponent().getClassName().equals(CommonErrorActivity.class.getName())
                        && "5010".equals(next.getStringExtra("type"));
            }
            return wrongPoint[0];
        });
        connect(ConnectivityManager.TYPE_WIFI, "Office-WiFi");
        clickInSheet(R.id.submit);
        waitFor("the booking", () -> sheetTexts().contains("You have booked workplace 1-01"));
    }

    @Test
    public void masterDeviceRequestFromTheHomeScreen() throws Exception {
        // Another device signs in on the same number first, so this phone's booking is refused as
        // not coming from the master device.
        otherDeviceSignsIn("+79160000001");
        HomeActivity home = synced(signIn("9160000001"));
        tapSheet(home, 340, 312);
        clickInSheet(R.id.submit);
        waitFor("the refusal", () -> "This device is not the master device of Ivan Ivanov".equals(ShadowToast.getTextOfLatestToast()));
        closeSheet();
        click(home, R.id.master);
        // The request dialog closing marks the end of the master request.
        waitFor("the master request", () -> !ShadowDialog.getLatestDialog().isShowing());
        tapSheet(home, 340, 312);
        clickInSheet(R.id.submit);
        waitFor("the booking", () -> sheetTexts().contains("You have booked workplace 1-01"));
        // With the backend stopped, the second master request fails. The last recorded REST hit
        // must then be a failed setTokenMaster.
        backend.stop();
        closeSheet();
        click(home, R.id.master);
        waitFor("the failed request", () -> !ShadowDialog.getLatestDialog().isShowing());
        List<RestApiHitResult> hits = RestApiStatistics.getInstance().getRestApiHitResults();
        // The last list entry is the most recent hit.
        RestApiHitResult last = hits.get(hits.size() - 1);
        assertEquals("rest/setTokenMaster", last.getRestServiceName());
        assertFalse(last.isHitResultSuccessfull());
    }

    @Test
    public void masterDeviceRequestFromTheErrorScreen() throws Exception {
        String other = otherDeviceSignsIn("+79160000001");
        // The desk is reserved under the other device's token for the same user, so this phone
        // sees it as its own booking. Pressing Cancel then runs into the device check, asked as a
        // question on CommonErrorActivity.
        post("setWorkplaceReservedState", "{\"id\":\"1\",\"tokenUUID\":\"" + other + "\"}");
        HomeActivity home = synced(signIn("9160000001"));
        assertTrue(tapSheet(home, 340, 312).contains("You have booked workplace 1-01"));
        clickInSheet(R.id.submit);
        waitFor("the master question", () -> shadowOf(home).peekNextStartedActivity() != null);
        CommonErrorActivity question = next(home, CommonErrorActivity.class);
        assertTrue(texts(question.getWindow().getDecorView()).containsAll(Arrays.asList(
                "This number is already used on another device", "Make this device the master device?", "Yes")));
        click(question, R.id.send_new_code);
        // The question screen finishing marks the end of the master request. Next, the home screen
        // it starts is taken.
        waitFor("the master request", question::isFinishing);
        next(question, HomeActivity.class);
        // After Yes has made this phone the master, a cancel sent under the old token answers with
        // a body containing 5006.
        assertTrue(post("cancelWorkplaceReserve", "{\"id\":\"1\",\"tokenUUID\":\"" + other + "\"}").contains("5006"));
    }

    @Test
    public void sideMenuOpensTheCardSettingsAboutAndSupport() throws Exception {
        HomeActivity home = synced(signIn("9160000001"));
        // Each next call takes the activity the preceding menu press started, so the menu items
        // are checked in order.
        click(home, R.id.bottom_bar_menu);
        click(home, R.id.menu_virtual_card);
        next(home, HidVirtualCardActivity.class);
        click(home, R.id.menu_settings);
        next(home, SettingsActivity.class);
        click(home, R.id.menu_about_application);
        assertEquals("1.0.6", ((TextView) next(home, AboutApplicationActivity.class).findViewById(R.id.version)).getText().toString());
        click(home, R.id.menu_support_question);
        SupportQuestionActivity support = next(home, SupportQuestionActivity.class);
        assertEquals("+74950000300", ((TextView) support.findViewById(R.id.support_phone)).getText().toString());
    }

    // ---- helpers

    /** Runs the services the app starts, between turns of the main looper, until the lowest floor shows its layers. */
    private HomeActivity synced(HomeActivity home) throws Exception {
        // The settings are part of the condition so that tests relying on stored settings, such as
        // the Wi-Fi rule, only start once they are saved.
        waitFor("the floor plan and its layers", () -> {
            runStartedServices();
            return "1".equals(home.mapId) && !Preference.getSettings().isEmpty() && objects(home) != null
                    && !objects(home).getObjects().isEmpty();
        });
        return home;
    }

    private static MapObjectLayers objects(HomeActivity home) {
        // Layer indexes 1 and 5 are positions in the MapView's layer list. The casts hold only
        // while the app adds its layers in that order.
        return (MapObjectLayers) ((MapView) home.findViewById(R.id.mapView)).getLayers().get(1);
    }

    private static MapUserLayer users(HomeActivity home) {
        return (MapUserLayer) ((MapView) home.findViewById(R.id.mapView)).getLayers().get(5);
    }

    /**
     * Taps the map at a point of the floor plan (until something is drawn there) and returns the texts of the sheet it opens.
     * Meanwhile the polling services that the app restarts run, as on a device.
     */
    private List<String> tapSheet(HomeActivity home, float x, float y) throws Exception {
        MapView map = home.findViewById(R.id.mapView);
        waitFor("a sheet", () -> {
            runStartedServices();
            // Taps are made only while no sheet shows, so repeated polls don't stack sheets. Early
            // taps may land before the layers are drawn, hence the retry.
            if (!sheetShown()) {
                float[] p = {x, y};
                // mapPoints turns floor-plan coordinates into view coordinates through the current
                // zoom and pan, so the same x,y hits the same desk whatever the map's scale.
                map.getCurrentMatrix().mapPoints(p);
                long t = SystemClock.uptimeMillis();
                // A down and an up at the same point, 50 ms apart, make a short tap.
                map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
                map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p[0], p[1], 0));
                ShadowLooper.idleMainLooper();
            }
            return sheetShown();
        });
        return sheetTexts();
    }

    /** The bottom sheet on screen, or null. */
    private static Dialog sheet() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The search runs newest first and skips dismissed dialogs, which can remain in
        // Robolectric's list of shown dialogs.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof BottomSheetDialog && shown.get(i).isShowing()) return shown.get(i);
        }
        return null;
    }

    private static boolean sheetShown() {
        return sheet() != null;
    }

    private static void closeSheet() {
        sheet().dismiss();
        ShadowLooper.idleMainLooper();
    }

    /** Taps a button of the sheet that opens a week of meetings, and opens it once the app asks for it. */
    private NewMeetingInfo weekFromSheet(HomeActivity home, int id) throws Exception {
        clickInSheet(id);
        waitFor("the week of meetings", () -> shadowOf(home).peekNextStartedActivity() != null);
        return next(home, NewMeetingInfo.class);
    }

    private static void clickInSheet(int id) {
        assertTrue(sheet().findViewById(id).performClick());
        ShadowLooper.idleMainLooper();
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Button extends TextView, so button labels such as Book and OK are collected along with
        // plain texts.
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    private static List<String> sheetTexts() {
        // With no sheet the result is an empty list, so waits can poll before a sheet appears.
        return sheet() == null ? new ArrayList<String>() : texts(sheet().getWindow().getDecorView());
    }

    /** The desk icon the open seat sheet shows over the map. */
    private static Bitmap deskIcon(HomeActivity home) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            // The icon is the bitmap argument the seat sheet fragment was created with.
            if (fragment instanceof BottomSheetOnHome) return fragment.getArguments().getParcelable("bitmap");
        }
        throw new AssertionError("no seat sheet");
    }

    /** Opens the desk's sheet again and tells whether its icon is (or is not) the given one. */
    private boolean redrawn(HomeActivity home, float x, float y, Bitmap icon, boolean same) throws Exception {
        if (sheetShown()) closeSheet();
        tapSheet(home, x, y);
        // sameAs compares pixels. With same=true the call expects the free icon back, and with
        // false a changed one.
        return deskIcon(home).sameAs(icon) == same;
    }

    /** Signs the user in on another device, straight against the server; returns that device's token. */
    private String otherDeviceSignsIn(String phone) throws Exception {
        post("getSMSUserCode", "{\"phoneNumber\":\"" + phone + "\"}");
        // The code is read from the test backend rather than from an SMS.
        String answer = post("checkSMSUserCode", "{\"phoneNumber\":\"" + phone + "\",\"userSMSCode\":\"" + backend.getLastSmsCode(phone) + "\"}");
        return JsonParser.parseString(answer).getAsJsonObject().get("tokenUUID").getAsString();
    }

    private String post(String name, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.getBaseUrl() + "rest/" + name).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        // Codes of 400 and above are read from the error stream, so post also returns the body of
        // refused calls. The \A delimiter reads the whole body as one token, and an empty body
        // makes next() throw.
        try (Scanner scanner = new Scanner(connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream(), "UTF-8")) {
            return scanner.useDelimiter("\\A").next();
        }
    }

    /** The first quarter of the hour in the meetings grid, once its row is laid out. */
    private static View quarter(NewMeetingInfo week, int hour) {
        RecyclerView grid = week.findViewById(R.id.meetingRecycler);
        // The grid is scrolled and the looper idled so the row gets bound. Adapter position equals
        // the hour, so hour 16 is row 16.
        grid.scrollToPosition(hour);
        ShadowLooper.idleMainLooper();
        RecyclerView.ViewHolder row = grid.findViewHolderForAdapterPosition(hour);
        // Child 0 of firstLayout is the first quarter of that hour.
        return row == null ? null : ((ViewGroup) row.itemView.findViewById(R.id.firstLayout)).getChildAt(0);
    }
}
