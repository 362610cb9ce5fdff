/*
 * Builds the full-page calendar in a bare activity and feeds it twelve lowercase month names. It
 * starts the calendar on today's date and lays it out, then checks that the month list has twelve
 * rows, that only the current month uses the primary colour and that names are shown capitalized.
 * It also checks that tapping a row reports the first day of that month in the current year.
 */
package example.enuke.fullpagecalendar.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import example.honey.fullpagecalendar.R;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FullPageCalendarViewTest {

    @Test
    public void reportsTheTappedMonthAndHighlightsTheCurrentOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FullPageCalendarView view = new FullPageCalendarView(activity);
        view.array = new String[]{"январь", "февраль", "март", "апрель", "май", "июнь", "июль",
                "август", "сентябрь", "октябрь", "ноябрь", "декабрь"};
        Calendar today = Calendar.getInstance();
        // `init` takes the year, then the day of the month, then the month, in that order.
        view.init(today.get(Calendar.YEAR), today.get(Calendar.DAY_OF_MONTH), today.get(Calendar.MONTH));
        final Calendar[] tapped = new Calendar[1];
        // The lambda stores the Calendar the view reports on a tap.
        view.calenderClickEvent = calendar -> tapped[0] = calendar;
        activity.setContentView(view);
        // Idling lets the RecyclerView lay out and bind its rows;
        // `findViewHolderForAdapterPosition` returns null for rows that were not laid out, so all
        // twelve must fit on screen.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView months = view.findViewById(R.id.monthList);
        assertEquals(12, months.getAdapter().getItemCount());
        int highlight = activity.getResources().getColor(R.color.colorPrimary);
        for (int i = 0; i < 12; i++) {
            TextView name = months.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.monthName);
            // Exactly one row, the current month, must use `colorPrimary`; the other eleven must
            // be black.
            assertEquals(i == today.get(Calendar.MONTH) ? highlight : Color.BLACK, name.getCurrentTextColor());
        }
        // Position 2 holds "март", which the view shows as "Март".
        assertEquals("Март", ((TextView) months.findViewHolderForAdapterPosition(2).itemView
                .findViewById(R.id.monthName)).getText().toString());

        View july = months.findViewHolderForAdapterPosition(6).itemView;
        // The row's left and top are relative to the RecyclerView, so x and y are the row's centre
        // in the coordinates the RecyclerView's touch events use.
        float x = july.getLeft() + july.getWidth() / 2f;
        float y = july.getTop() + july.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        months.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // DOWN and UP at the same point, 50 ms apart, form a tap rather than a drag.
        months.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));

        assertEquals(Calendar.JULY, tapped[0].get(Calendar.MONTH));
        assertEquals(today.get(Calendar.YEAR), tapped[0].get(Calendar.YEAR));
        // The reported date is the first of the tapped month, whatever today's day is.
        assertEquals(1, tapped[0].get(Calendar.DAY_OF_MONTH));
    }
}
