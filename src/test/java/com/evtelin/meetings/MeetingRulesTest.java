package com.evtelin.meetings;

import com.evtelin.server_request.ReservedRoomResponseData;
import com.evtelin.utils.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertEquals;

/** The rules the meeting grid and the week strip rest on. */
@RunWith(RobolectricTestRunner.class)
public class MeetingRulesTest {
    private static final SimpleDateFormat SERVER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z");

    @Test
    public void meetingsTakeWholeQuartersAndShareTheQuartersTheyOverlap() throws Exception {
        // A start goes down to its quarter, an end up to its quarter; a quarter's own time stays.
        assertEquals(at("10:00"), Utility.getDateRounded15Minutes(at("10:05"), true));
        assertEquals(at("11:00"), Utility.getDateRounded15Minutes(at("10:50"), false));
        assertEquals(at("10:15"), Utility.getDateRounded15Minutes(at("10:15"), false));

        // Meetings sharing a quarter split it; one that starts when another ends does not, also
        // when its rounding brings it to that end.
        ReservedRoomResponseData ten = meeting("10:00", "11:00"), half = meeting("10:30", "11:30"),
                eleven = meeting("11:05", "11:20"), late = meeting("11:40", "12:00");
        ArrayList<ReservedRoomResponseData> day = new ArrayList<>(Arrays.asList(ten, half, eleven, late));
        assertEquals(2, Utility.countSameMeetingSlot(ten, day));
        assertEquals(3, Utility.countSameMeetingSlot(half, day));
        assertEquals(2, Utility.countSameMeetingSlot(eleven, day));
        assertEquals(1, Utility.countSameMeetingSlot(late, day));
    }

    @Test
    public void aWeekRunsFromMondayToSunday() {
        assertEquals("2026-12-14", Utility.getMondayOfCurrentWeek("2026-12-20"));
        assertEquals("2026-12-20", Utility.getSundayOfCurrentWeek("2026-12-20"));
        assertEquals("2026-12-21", Utility.getMondayOfCurrentWeek("2026-12-21"));
        assertEquals("2026-12-28", Utility.getMondayOfCurrentWeek("2027-01-01"));
        assertEquals("2027-01-03", Utility.getSundayOfCurrentWeek("2027-01-01"));
    }

    private static Date at(String time) throws Exception {
        return SERVER.parse("2026-12-17 " + time + ":00.000 +0300");
    }

    private static ReservedRoomResponseData meeting(String from, String to) {
        ReservedRoomResponseData meeting = new ReservedRoomResponseData();
        meeting.setAppointmentDateFrom("2026-12-17 " + from + ":00.000 +0300");
        meeting.setAppointmentDateTo("2026-12-17 " + to + ":00.000 +0300");
        return meeting;
    }
}
