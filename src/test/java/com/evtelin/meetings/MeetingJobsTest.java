/*
 * Drives the meeting screens end to end under Robolectric. Each test signs a user in, seeds
 * meetings on the backend over HTTP through book() and call(), then taps views and polls with
 * waitFor until asynchronous answers arrive. It checks both what the screens show and what the
 * backend now stores. Results between activities are handed over by hand with receiveResult. The
 * device zone is switched to Moscow before each test and restored after, because the request
 * bodies built here carry a fixed +0300 offset.
 */
package com.evtelin.meetings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.evtelin.AppTestBase;
import com.evtelin.R;
import com.evtelin.activity.BookedMeetingDetail;
import com.evtelin.activity.BookingSlotsActivity;
import com.evtelin.activity.CalendarActivity;
import com.evtelin.activity.DateChooserActivity;
import com.evtelin.activity.MeetingRoomSearch;
import com.evtelin.activity.FullCalanderView;
import com.evtelin.activity.HomeActivity;
import com.evtelin.activity.MeetingRoomBooking;
import com.evtelin.activity.NewMeetingInfo;
import com.evtelin.activity.RoomAvaliablity;
import com.evtelin.activity.SearchResult;
import com.evtelin.activity.SearchUserListActivity;
import com.evtelin.custom.BottomSettings;
import com.evtelin.custom.CalendarDate;
import com.evtelin.custom.BottomSheetForCancellingAppointment;
import com.evtelin.custom.BottomSheetForBookingChangeDuration;
import com.evtelin.custom.BottomSheetOnHome;
import com.evtelin.roomdatabase.YotaDataBase;
import com.evtelin.server_request.CheckUsersResponse;
import com.evtelin.server_request.ReservedRoomResponseData;
import com.evtelin.server_request.RoomDictionaryData;
import com.evtelin.horizontal_cal_lib.HorizontalCalendarView;
import com.evtelin.horizontal_cal_lib.utils.CalendarUtils;
import com.evtelin.utils.Preference;
import com.evtelin.utils.Utility;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import example.enuke.timeintervalchooser.view.FullPageBottomTimeChooser;

import java.util.ArrayList;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The meeting jobs, each started from the launcher with a signed-in user, against the backend
 * stand-in. Meetings the tests need are put on the stand-in first, as another client of the
 * office's calendar would (the seeded ones follow the stand-in's clock and zone).
 */
@Config(qualifiers = "w411dp-h891dp")
public class MeetingJobsTest extends AppTestBase {
    private final TimeZone zone = TimeZone.getDefault();
    private final DateTimeZone jodaZone = DateTimeZone.getDefault();
    /**
     * Set only after the zone switch, so it is Moscow's date; week(), range() and every seeded
     * meeting key off it.
     */
    private LocalDate today;

    /** The app's times are Moscow times, and its users are in that zone: so is the device here. */
    @Before
    public void deviceInMoscow() {
        // The java.util and Joda defaults are separate settings, so both are switched to keep the
        // app's two date libraries on the same zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Moscow"));
        DateTimeZone.setDefault(DateTimeZone.forID("Europe/Moscow"));
        today = new LocalDate();
    }

    /**
     * Restores both saved defaults, so later tests in the same JVM do not inherit Moscow time.
     */
    @After
    public void deviceZoneBack() {
        TimeZone.setDefault(zone);
        DateTimeZone.setDefault(jodaZone);
    }

    @Test
    public void ownWeekPagesDaysAndYear() throws Exception {
        book("ivanov", 2, today.plusWeeks(1), "12:00", "13:00", "Next week review");
        NewMeetingInfo info = ownWeek("9160000001");
        // The grid opens on today, so a meeting a week ahead has no cell in the 12:00 row yet.
        assertNull(cellWith(info, 12, "Next week review"));

        // The next week comes from the server: its meeting marks its day and shows in the grid.
        weekArrow(info, 1);
        // weekArrow(info, 1) taps child 8 of the week strip, and the selected date must land
        // exactly one week on.
        waitFor("next week", () -> info.selectedDateForCalAct.toLocalDate().equals(today.plusWeeks(1)));
        // The strip's booked-day set holds ISO dates, which is the form LocalDate.toString()
        // produces.
        assertTrue(HorizontalCalendarView.bookedDays.contains(today.plusWeeks(1).toString()));
        waitFor("its meeting", () -> cellWith(info, 12, "Next week review") != null);

        // A tap on another day of that week shows that day.
        LocalDate other = today.plusWeeks(1).getDayOfWeek() == 1 ? today.plusWeeks(1).plusDays(1) : today.plusWeeks(1).minusDays(1);
        // other is the day before the selected one, or the day after when the selected day is a
        // Monday (1), so it stays inside the same Monday–Sunday week. For a Wednesday (3) it is
        // Tuesday, which dayCell finds at strip child 2.
        dayCell(info, other.getDayOfWeek()).performClick();
        // Both must hold: the selection moved, and the meeting booked on the other day left the
        // 12:00 row.
        waitFor("the other day", () -> info.selectedDateForCalAct.toLocalDate().equals(other) && cellWith(info, 12, "Next week review") == null);

        // The year view picks March: the screen moves to that month.
        click(info, R.id.back);
        // The back button opens the year view, and next() takes the activity it started.
        FullCalanderView year = next(info, FullCalanderView.class);
        RecyclerView months = year.findViewById(R.id.monthList);
        // A real touch is needed here because tap() dispatches down and up events to the list.
        // Child 2 is the third month, March, matching index 2 of month_array used below.
        tap(months, months.getChildAt(2));
        assertTrue(year.isFinishing());
        // Robolectric does not deliver results by itself, so the year view's result intent is fed
        // back with code -1, which is Activity.RESULT_OK.
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, -1, shadowOf(year).getResultIntent());
        waitFor("March", () -> info.selectedDateForCalAct.getMonthOfYear() == 3);
        String march = year.getResources().getStringArray(R.array.month_array)[2];
        // After the pick, the header shows "month year" capitalised, with the month taken from the
        // same string array the year view uses.
        assertEquals(Utility.capitalizeString(march + " " + info.selectedDateForCalAct.getYear()), info.userName.getText().toString());
    }

    @Test
    public void colleaguesWeekFromThePersonCard() throws Exception {
        book("petrova", 3, today, "12:00", "13:00", "Petrova's planning");
        HomeActivity home = signedIn("9160000001");
        CalendarUtils.selectedDateTime = null; // as a meeting screen closed before leaves it
        pick(home, "Petrova");
        // Picking a person leaves the person card sheet showing on the home screen; its calendar
        // button opens that person's week.
        View card = sheetView(home, BottomSheetOnHome.class);
        card.findViewById(R.id.bottom_bar_calendar).performClick();
        // The week screen starts only after the server answers, so the test waits for a started
        // activity before taking it.
        waitFor("her week", () -> shadowOf(home).peekNextStartedActivity() != null);
        NewMeetingInfo info = next(home, NewMeetingInfo.class);
        // For a colleague's week, the header shows the person's full name rather than a month.
        assertEquals("Maria Petrova", info.userName.getText().toString());
        waitFor("her meeting", () -> cellWith(info, 12, "Petrova's planning") != null);
    }

    @Test
    public void roomsWeekFromTheRoomSheetAndBookingInIt() throws Exception {
        // Room 1 is the room picked by name below; its meeting is seeded as another user.
        book("petrova", 1, today, "12:00", "13:00", "Aurora demo");
        HomeActivity home = signedIn("9160000001");
        pick(home, "Aurora");
        sheetView(home, BottomSettings.class).findViewById(R.id.roomMeetings).performClick();
        toBackground(home); // while the answer is on its way
        waitFor("the room's week", () -> shadowOf(home).peekNextStartedActivity() != null);
        NewMeetingInfo info = next(home, NewMeetingInfo.class);
        // For a room's week, the header shows the room's description.
        assertEquals("6 seats, screen", info.userName.getText().toString());
        waitFor("its meeting", () -> cellWith(info, 12, "Aurora demo") != null);
        // In a room's week, the cell also names who booked it and when.
        assertNotNull(cellWith(info, 12, "Maria Petrova, 12:00-13:00"));

        // A tap on a free quarter selects an hour from it. A tap where less time is free asks to
        // shorten the booking, also when asked again while the question is open.
        quarter(info, 14, 0).performClick();
        // A tap on the 14:00 quarter selects a whole hour, shown in the app's Russian duration
        // text.
        assertEquals("14:00 - 15:00 (1 час)", info.timerInformation.getText().toString());
        // Quarter 2 of hour 11 is 11:30, and only 30 minutes are free there before the 12:00
        // meeting, so the shorten sheet appears instead of a selection.
        quarter(info, 11, 2).performClick();
        View shorten = sheetView(info, BottomSheetForBookingChangeDuration.class);
        assertTrue(((TextView) shorten.findViewById(R.id.bookingText)).getText().toString().endsWith("11:30 till 12:00 and reduce it by 30 minutes"));
        quarter(info, 11, 3).performClick();
        // Lets the second tap's sheet be shown before sheetView looks for a showing sheet of that
        // type.
        ShadowLooper.idleMainLooper();
        shorten = sheetView(info, BottomSheetForBookingChangeDuration.class);
        assertTrue(((TextView) shorten.findViewById(R.id.bookingText)).getText().toString().endsWith("11:45 till 12:00 and reduce it by 15 minutes"));
        shorten.findViewById(R.id.ok).performClick();
        // Accepting the shortened booking leaves 11:45–12:00 selected, 15 minutes.
        assertEquals("11:45 - 12:00 (15 минут)", info.timerInformation.getText().toString());

        // The tick books the selection.
        click(info, R.id.cross);
        // week(1) asks for room 1's meetings this week, and the new start must appear in the
        // backend's answer.
        waitFor("the booking", () -> call("getEwsRoomAppointments", "ivanov", week(1)).contains(today + " 11:45:00.000"));
        // The confirmation reuses the same sheet type, so the text argument picks the one whose
        // bookingText starts with the scheduled message.
        View confirmation = sheetView(info, BottomSheetForBookingChangeDuration.class, info.getString(R.string.The_meeting_is_scheduled_for));
        assertTrue(((TextView) confirmation.findViewById(R.id.bookingText)).getText().toString().contains("11:45"));
    }

    @Test
    public void meetingDetailsAndCancelling() throws Exception {
        book("ivanov", 2, today, "12:00", "13:00", "Budget");
        NewMeetingInfo info = ownWeek("9160000001");
        waitFor("the meeting", () -> cellWith(info, 12, "Budget") != null);
        // A tap on a meeting's cell opens its detail screen.
        cellWith(info, 12, "Budget").performClick();
        BookedMeetingDetail detail = next(info, BookedMeetingDetail.class);
        assertEquals("Budget", text(detail, R.id.subjectHeader));
        assertTrue(text(detail, R.id.markerTimeValue).contains("12:00"));
        assertEquals("Ivan Ivanov", text(detail, R.id.user_name));

        click(detail, R.id.cancellingAppointment);
        sheetView(detail, BottomSheetForCancellingAppointment.class).findViewById(R.id.cancelYes).performClick();
        toBackground(detail); // while the answer is on its way
        waitFor("the cancellation", detail::isFinishing);
        // The detail screen was started for a result with request code 121.
        assertEquals(121, shadowOf(info).getNextStartedActivityForResult().requestCode);
        assertEquals("meeting_cancel", shadowOf(detail).getResultIntent().getStringExtra("finish"));
        assertFalse(call("getEwsUserAppointments", "ivanov", week(0)).contains("Budget"));
        // Handing the result back makes the week screen reload; it must drop the cancelled cell
        // and stay open.
        shadowOf(info).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        waitFor("the grid without it", () -> cellWith(info, 12, "Budget") == null);
        assertFalse(info.isFinishing());
    }

    @Test
    public void meetingRoomSearchByDayTimeAndBuildingThenBooking() throws Exception {
        book("petrova", 1, today, "12:00", "13:00", "Aurora demo");
        NewMeetingInfo info = ownWeek("9160000001");
        // The calendar button on the week screen opens the room search.
        click(info, R.id.calendar);
        MeetingRoomSearch search = next(info, MeetingRoomSearch.class);
        // The screen runs a search on opening; busy() stays true while any progress dialog shows.
        waitFor("the first search", () -> !busy());

        // Time: the wheels settle on 12:00 and 13:00, the tick searches that range.
        click(search, R.id.meeting_time_layout);
        // Runs the posted work so the time chooser fragment is added under its tag.
        ShadowLooper.idleMainLooper();
        FullPageBottomTimeChooser chooser = (FullPageBottomTimeChooser) search.getSupportFragmentManager().findFragmentByTag("time_chooser");
        // The chooser's listener is called directly with both times instead of spinning its
        // wheels; done then runs the search.
        chooser.datesetListener.getFromDate("12:00");
        chooser.datesetListener.getToDate("13:00");
        chooser.getDialog().findViewById(R.id.done).performClick();
        assertEquals("12:00 - 13:00", text(search, R.id.markerTimeValue));
        // Room 1, booked 12:00–13:00 at the start, is absent from the free rooms listed for that
        // range.
        waitFor("free rooms", () -> listed(search).equals("Borealis, Floor 1|Cosmos, Floor 2|"));

        // Building: the Annex has no meeting rooms, the main office has them.
        chooseBuilding(search, "Annex");
        // An empty list gives an empty string from listed().
        waitFor("no rooms in the Annex", () -> listed(search).isEmpty());
        chooseBuilding(search, "Main office");
        waitFor("the main office's rooms", () -> listed(search).equals("Borealis, Floor 1|Cosmos, Floor 2|"));

        // Day: today, chosen in the month calendar, searches again (the user now has a meeting then).
        book("ivanov", 3, today, "12:00", "12:30", "Stand-up");
        // The date field opens the month chooser, whose result is handed back by hand below.
        click(search, R.id.meeting_date_layout);
        DateChooserActivity chooserOfDays = next(search, DateChooserActivity.class);
        pickToday(chooserOfDays);
        shadowOf(search).receiveResult(chooserOfDays.getIntent(), Activity.RESULT_OK, shadowOf(chooserOfDays).getResultIntent());
        // With the day chosen again, the user's own 12:00–12:30 meeting in room 3 is listed first.
        waitFor("own meetings then", () -> listed(search).startsWith("Stand-up|"));
        // The book button lists only free rooms. Room 3 is now taken by that meeting, so only the
        // room on floor 1 is left.
        click(search, R.id.book_button);
        assertEquals("Borealis, Floor 1|", listed(search));

        // The room picked is booked with the subject typed.
        ((RecyclerView) search.findViewById(R.id.meetings)).getChildAt(0).performClick();
        // The subject typed here must reach the backend, as checked below.
        type(search, R.id.mSubjectValue, "Retro");
        click(search, R.id.cross);
        // Room 2 is the one left in the list, so its week is polled until the subject shows.
        waitFor("the booking", () -> call("getEwsRoomAppointments", "ivanov", week(2)).contains("Retro"));
        String booked = call("getEwsRoomAppointments", "ivanov", week(2));
        // The stored range equals the searched 12:00–13:00, written with the +0300 offset.
        assertTrue(booked, booked.contains("\"appointmentDateFrom\":\"" + today + " 12:00:00.000 +0300\",\"appointmentDateTo\":\"" + today + " 13:00:00.000 +0300\",\"appointmentSubject\":\"Retro\""));
        sheetView(search, BottomSheetForBookingChangeDuration.class, search.getString(R.string.The_meeting_is_scheduled_for)).findViewById(R.id.ok).performClick();
        assertTrue(search.isFinishing());
        // The search screen closes and tells its caller to end the booking flow.
        assertEquals("true", shadowOf(search).getResultIntent().getStringExtra("closeBookingProcess"));
    }

    @Test
    public void calendarSlotsAndBooking() throws Exception {
        HomeActivity home = signedIn("9160000001");
        // This home button opens the month calendar.
        click(home, R.id.benchRelative);
        CalendarActivity calendar = next(home, CalendarActivity.class);
        // The month list's first page holds the grid of day cells.
        GridView days = ((RecyclerView) ((ViewGroup) calendar.findViewById(R.id.my_cal)).getChildAt(0)).getChildAt(0).findViewById(R.id.calendar_grid);
        clickDay(days, today);
        BookingSlotsActivity slots = next(calendar, BookingSlotsActivity.class);
        // The date part, before the space, of the date the slots screen was started with; later
        // seeding and checks use it.
        String day = slots.getIntent().getStringExtra("date_time_2").split(" ")[0];
        waitFor("every room's slots", () -> !busy());

        // Aurora (the first room) is taken 10:00-11:00 by a colleague's meeting (seeded): a tap opens nothing.
        RecyclerView rooms = slots.findViewById(R.id.dynamicRow);
        // Each room row holds half-hour slots from 10:00, as the Cosmos case below shows for slot
        // 0. Slot 1 is 10:30–11:00, inside the seeded 10:00–11:00 meeting.
        assertEquals("?", cell(rooms, 0, 1).getText().toString());
        ((View) cell(rooms, 0, 1).getParent()).performClick();
        // A taken slot starts no activity.
        assertNull(shadowOf(slots).getNextStartedActivity());

        // Cosmos (the third room), 10:00-10:30.
        assertEquals("+", cell(rooms, 2, 0).getText().toString());
        ((View) cell(rooms, 2, 0).getParent()).performClick();
        // Room index 2 in the list is Cosmos, as the booking screen's room text confirms.
        MeetingRoomBooking booking = next(slots, MeetingRoomBooking.class);
        assertTrue(text(booking, R.id.roomText).contains("Cosmos"));
        click(booking, R.id.ok);
        waitFor("the booking", booking::isFinishing);
        // The day's range for room 3 must hold the new 10:00–10:30 booking.
        String booked = call("getEwsRoomAppointments", "ivanov", range(3, new LocalDate(day), new LocalDate(day)));
        // No subject was typed, so the booking carries the default subject "Meeting".
        assertTrue(booked, booked.contains("\"appointmentDateFrom\":\"" + day + " 10:00:00.000 +0300\",\"appointmentDateTo\":\"" + day + " 10:30:00.000 +0300\",\"appointmentSubject\":\"Meeting\""));
        shadowOf(slots).receiveResult(booking.getIntent(), Activity.RESULT_OK, shadowOf(booking).getResultIntent());
        // Handing back the result starts a reload of the slots at once, shown by the progress
        // dialog.
        assertTrue(busy());
        waitFor("the slots again", () -> !busy());

        // A colleague takes 10:30 meanwhile: the server's refusal is shown and the screen stays.
        book("petrova", 3, new LocalDate(day), "10:30", "11:00", "Meanwhile");
        ((View) cell(rooms, 2, 1).getParent()).performClick();
        // The grid was not reloaded after the colleague's booking, so slot 1 still opens a booking
        // screen, and the server then refuses.
        MeetingRoomBooking refused = next(slots, MeetingRoomBooking.class);
        click(refused, R.id.ok);
        waitFor("the refusal", () -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Meeting room Cosmos is booked from"));
        // After the refusal, the booking screen stays open.
        assertFalse(refused.isFinishing());

        // The own booking shows taken and opens for cancelling.
        assertEquals("?", cell(rooms, 2, 0).getText().toString());
        ((View) cell(rooms, 2, 0).getParent()).performClick();
        // A tap on one's own taken slot opens the booking screen again, now offering to cancel.
        MeetingRoomBooking own = next(slots, MeetingRoomBooking.class);
        click(own, R.id.cancel);
        waitFor("the cancellation", () -> !call("getEwsRoomAppointments", "ivanov", range(3, new LocalDate(day), new LocalDate(day))).contains(day + " 10:00:00.000"));
        // After a successful cancel, the cancel button is hidden.
        waitFor("the cancelled text", () -> own.findViewById(R.id.cancel).getVisibility() == View.GONE);
        click(own, R.id.ok);
        shadowOf(slots).receiveResult(own.getIntent(), shadowOf(own).getResultCode(), shadowOf(own).getResultIntent());
        // Once the reload ends, the own slot shows free again.
        waitFor("the slot free again", () -> !busy() && "+".equals(cell(rooms, 2, 0).getText().toString()));
    }

    /** The sign of a room's slot in the grid: "+" free, "?" taken. */
    private static TextView cell(RecyclerView rooms, int room, int slot) {
        // Runs pending layout so the room row is bound. Row index is the adapter position; each
        // row's mainRow list holds one child per slot, and its book_room text carries the sign.
        ShadowLooper.idleMainLooper();
        RecyclerView column = rooms.findViewHolderForAdapterPosition(room).itemView.findViewById(R.id.mainRow);
        return column.getChildAt(slot).findViewById(R.id.book_room);
    }

    @Test
    public void roomDayListAndSearchResultOpenByIntent() throws Exception {
        signedIn("9160000001");
        RoomDictionaryData cosmos = new RoomDictionaryData();
        cosmos.setId(3);
        cosmos.setName("Cosmos");
        cosmos.setDescription("12 seats, projector");
        // The room day screen is launched directly with a room, an empty reservation list and a
        // start time in the server's date format.
        RoomAvaliablity day = launch(RoomAvaliablity.class, new Intent(app, RoomAvaliablity.class).putExtra("room", cosmos)
                .putExtra("room_ava", new ArrayList<ReservedRoomResponseData>()).putExtra("date_time", today + " 10:00:00.000 +0300"));
        assertTrue(text(day, R.id.cal_title).contains("Cosmos 12 seats, projector"));
        // Even with no reservations, the day list has rows.
        assertTrue(((RecyclerView) day.findViewById(R.id.recyclerView)).getAdapter().getItemCount() > 0);

        // The stored users are copied into an ArrayList because the extra is put as a list of that
        // type.
        ArrayList<CheckUsersResponse> found = new ArrayList<>(YotaDataBase.getYotaDatabase(app).checkUserResponseDao().getUsers());
        SearchResult result = launch(SearchResult.class, new Intent(app, SearchResult.class).putExtra("search_result", found));
        // The search result screen lists exactly the users it was given.
        assertEquals(found.size(), ((RecyclerView) result.findViewById(R.id.search_users)).getAdapter().getItemCount());
    }

    // ---- helpers ----

    private NewMeetingInfo ownWeek(String phone) throws Exception {
        HomeActivity home = signedIn(phone);
        click(home, R.id.bottom_bar_calendar);
        // The week screen is started only after its meetings arrive.
        waitFor("the week's meetings", () -> shadowOf(home).peekNextStartedActivity() != null);
        NewMeetingInfo info = next(home, NewMeetingInfo.class);
        // Any text in hour row 12 means the grid has been bound.
        waitFor("the hour grid", () -> cellWith(info, 12, null) != null);
        return info;
    }

    /** Finds the entry through the search screen and hands it back to the home screen. */
    private void pick(HomeActivity home, String name) throws Exception {
        click(home, R.id.bottom_bar_search);
        SearchUserListActivity search = next(home, SearchUserListActivity.class);
        RecyclerView list = search.findViewById(R.id.search_users);
        // Typing before the list has loaded would filter nothing.
        waitFor("the search list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        type(search, R.id.searchUsers, name);
        // Runs the posted filtering so that child 0 is the matching entry.
        ShadowLooper.idleMainLooper();
        list.getChildAt(0).performClick();
        assertTrue(search.isFinishing());
        // The search screen's result is handed back under a fresh intent naming that screen.
        shadowOf(home).receiveResult(new Intent(home, SearchUserListActivity.class), Activity.RESULT_OK, shadowOf(search).getResultIntent());
    }

    /**
     * True while any progress dialog is showing; the tests use it as a sign that a request is
     * still running.
     */
    private static boolean busy() {
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof android.app.ProgressDialog && d.isShowing()) return true;
        }
        return false;
    }

    /** The first text of each row of the search list, each followed by "|". */
    private static String listed(MeetingRoomSearch search) {
        RecyclerView list = search.findViewById(R.id.meetings);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // RecyclerView binds only rows on screen, so each position is scrolled to and laid out
            // before its holder is read. A row that still has none gives "?".
            list.scrollToPosition(i);
            ShadowLooper.idleMainLooper();
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            rows.append(row == null ? "?" : find(row.itemView, null).getText()).append('|');
        }
        return rows.toString();
    }

    private void chooseBuilding(MeetingRoomSearch search, String name) throws Exception {
        click(search, R.id.meeting_gps_layout);
        ShadowLooper.idleMainLooper();
        // The building sheet is the dialog of the fragment tagged "TAG"; its list holds one row
        // per building.
        View sheet = ((DialogFragment) search.getSupportFragmentManager().findFragmentByTag("TAG")).getDialog().findViewById(R.id.floorRecyclerView);
        RecyclerView buildings = (RecyclerView) sheet;
        for (int i = 0; i < buildings.getChildCount(); i++) {
            // Taps every laid-out row whose text contains the name, for example "Main office".
            if (find(buildings.getChildAt(i), name) != null) tap(buildings, buildings.getChildAt(i));
        }
        // Picking a building starts a new search.
        waitFor("the search", () -> !busy());
    }

    private void pickToday(DateChooserActivity chooser) {
        android.support.v4.view.ViewPager pager = chooser.findViewById(R.id.viewPager);
        // instantiateItem returns the fragment already shown at the current page, whose grid holds
        // that month's days.
        clickDay((GridView) ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView().findViewById(R.id.gridView), today);
        // Picking a day finishes the chooser at once; its result is then handed to the caller.
        assertTrue(chooser.isFinishing());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The request body for a room's (or the signed-in user's) meetings of this week. */
    private String week(int room) {
        // Monday (1) to Sunday (7) of today's week, so a Sunday belongs to the week before the
        // following Monday.
        return range(room, today.withDayOfWeek(1), today.withDayOfWeek(7));
    }

    private static String range(int room, LocalDate from, LocalDate to) {
        // From the first day's 00:00:00.000 to the last day's 23:59:59.000, both at a fixed +0300
        // that matches the zone set before each test.
        return "{\"requestAppointmentRoomId\":\"" + room + "\",\"requestAppointmentDateFrom\":\"" + from
                + " 00:00:00.000 +0300\",\"requestAppointmentDateTo\":\"" + to + " 23:59:59.000 +0300\"}";
    }

    /**
     * Finds the cell whose CalendarDate is the day and clicks it. The child index is taken to
     * equal the adapter position, so every day must be laid out. A missing day fails the test.
     */
    private static void clickDay(GridView days, LocalDate day) {
        for (int i = 0; i < days.getCount(); i++) {
            if (new LocalDate(((CalendarDate) days.getItemAtPosition(i)).getDate()).equals(day)) {
                days.performItemClick(days.getChildAt(i), i, i);
                return;
            }
        }
        throw new AssertionError("no " + day);
    }

    /** The empty cell of the given quarter (0-3) of an hour row. */
    private static View quarter(NewMeetingInfo info, int hour, int quarter) {
        // Called first so hour row hour is scrolled into view and bound.
        cellWith(info, hour, null);
        RecyclerView grid = info.findViewById(R.id.meetingRecycler);
        int[] ids = {R.id.firstLayout, R.id.secondLayout, R.id.thirdLayout, R.id.fourthLayout};
        // Each quarter layout's first child is the empty cell that takes taps.
        return ((ViewGroup) grid.findViewHolderForAdapterPosition(hour).itemView.findViewById(ids[quarter])).getChildAt(0);
    }

    /** The content of the shown sheet of the given type; with a text, of the one whose text starts with it. */
    private View sheetView(android.support.v4.app.FragmentActivity home, Class<? extends DialogFragment> type, String... text) throws Exception {
        View[] shown = new View[1];
        waitFor("the sheet", () -> {
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                Dialog dialog = type.isInstance(f) ? ((DialogFragment) f).getDialog() : null;
                if (dialog == null || !dialog.isShowing()) continue;
                shown[0] = dialog.findViewById(android.R.id.content);
                if (text.length == 0 || ((TextView) shown[0].findViewById(R.id.bookingText)).getText().toString().startsWith(text[0])) return true;
            }
            return false;
        });
        return shown[0];
    }

    private View dayCell(NewMeetingInfo info, int dayOfWeek) {
        // Strip children are indexed by ISO day of week, 1 for Monday to 7 for Sunday; children 0
        // and 8 are the arrows.
        return ((ViewGroup) info.findViewById(R.id.weekRecycler)).getChildAt(dayOfWeek);
    }

    private void weekArrow(NewMeetingInfo info, int direction) {
        ((ViewGroup) info.findViewById(R.id.weekRecycler)).getChildAt(direction > 0 ? 8 : 0).performClick();
    }

    /** Books a room on the stand-in as the given user, as another client of the office calendar would. */
    private void book(String uid, int room, LocalDate day, String from, String to, String subject) throws Exception {
        // A one-room list plus subject and times, with seconds and the +0300 offset appended to
        // the HH:mm values given.
        String json = "{\"appointmentRoomsList\":[" + room + "],\"appointmentSubject\":\"" + subject
                + "\",\"appointmentDateFrom\":\"" + day + " " + from + ":00.000 +0300\",\"appointmentDateTo\":\"" + day + " " + to + ":00.000 +0300\"}";
        // A stored booking is answered with its appointmentEwsId; any other answer fails the test.
        assertTrue(call("putEwsAppointment", uid, json).contains("appointmentEwsId"));
    }

    /** A POST rest/<name> to the stand-in as the given user; the answer's body. */
    private String call(String name, String uid, String json) throws Exception {
        // Basic authentication with the uid as both name and password.
        okhttp3.Request request = new okhttp3.Request.Builder().url(backend.getBaseUrl() + "rest/" + name)
                .header("Authorization", okhttp3.Credentials.basic(uid, uid))
                .post(okhttp3.RequestBody.create(okhttp3.MediaType.get("application/json"), json)).build();
        // try-with-resources closes the response after its body has been read.
        try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }

    private HomeActivity signedIn(String phone) throws Exception {
        HomeActivity home = signIn(phone);
        // Runs the services that signing in started.
        runStartedServices();
        // Settings and room data land in Preference before the next services are run.
        waitFor("settings and rooms", () -> !Preference.getSettings().isEmpty() && !Preference.getRoomData().isEmpty());
        // Runs again for services started while the first ones were running.
        runStartedServices();
        // Waits until more than one user is stored.
        waitFor("colleagues", () -> YotaDataBase.getYotaDatabase(app).checkUserResponseDao().getUsers().size() > 1);
        return home;
    }

    /** The cell of the hour row whose text contains the given text (any cell for null), or null. */
    private static TextView cellWith(NewMeetingInfo info, int hour, String text) {
        RecyclerView grid = info.findViewById(R.id.meetingRecycler);
        // Adapter position equals the hour, so row 12 is 12:00. Scrolling and idling bind it, and
        // an unbound row gives null.
        grid.scrollToPosition(hour);
        ShadowLooper.idleMainLooper();
        RecyclerView.ViewHolder row = grid.findViewHolderForAdapterPosition(hour);
        return row == null ? null : find(row.itemView, text);
    }

    private static TextView find(View view, String text) {
        // Depth-first search for the first TextView that does not have the timeInfo id and
        // contains the text; a null text matches any such view.
        if (view instanceof TextView && view.getId() != R.id.timeInfo
                && (text == null || ((TextView) view).getText().toString().contains(text))) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A finger tap on the child, as a user's touch reaches the list. */
    private static void tap(View list, View child) {
        long t = android.os.SystemClock.uptimeMillis();
        // The centre of the child in the list's coordinates, so the list's own touch handling
        // decides what was hit.
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up 50 ms apart at the same point make a tap rather than a drag; idling then
        // runs the posted click.
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }
}
