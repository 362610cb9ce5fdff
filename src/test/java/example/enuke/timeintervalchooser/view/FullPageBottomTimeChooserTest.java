/*
 * Shows the time-range dialog in an AppCompat activity; the dialog's `listener` hook applies the
 * maximum duration, range and start times. It then drags the from and to wheels by whole rows with
 * synthetic touch events, presses done and checks the range reported through OnDateSetListener. It
 * also checks that the dialog is gone afterwards.
 */
package example.enuke.timeintervalchooser.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

import example.enuke.timeintervalchooser.OnDateSetListener;
import example.enuke.timeintervalchooser.R;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FullPageBottomTimeChooserTest {
    /**
     * Index 0 holds the from time, 1 the to time, and 2 the two joined when done is pressed.
     */
    private final String[] picked = new String[3];

    @Test
    public void returnsTheRangePickedOnTheWheels() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before `setup`, since an AppCompatActivity refuses to be created
        // without an AppCompat theme.
        controller.get().setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        AppCompatActivity activity = controller.setup().get();

        final FullPageBottomTimeChooser dialog = new FullPageBottomTimeChooser();
        final Calendar nine = Calendar.getInstance();
        nine.set(Calendar.HOUR_OF_DAY, 9);
        nine.set(Calendar.MINUTE, 0);
        // The setters run inside this hook, which the dialog calls itself, rather than before
        // `show`.
        dialog.listener = () -> {
            dialog.setMaxTimeDuration(2);
            dialog.setTimeRange(nine.getTime(), 9, 15);
            dialog.setTime("10:00", "11:00", "9", "18");
        };
        dialog.datesetListener = new OnDateSetListener() {
            @Override public void getToDate(String toDate) { picked[1] = toDate; }
            @Override public void getFromDate(String fromDate) { picked[0] = fromDate; }
            @Override public void onDoneClick() { picked[2] = picked[0] + " - " + picked[1]; }
        };
        dialog.show(activity.getSupportFragmentManager(), "time");
        idle();
        // The from wheel first reports "10:00", the start given in `setTime`.
        assertEquals("10:00", picked[0]);

        // one row up on the from wheel, then two rows up on the to wheel
        drag((RecyclerView) dialog.getDialog().findViewById(R.id.fromTime).findViewById(R.id.dateList), 1);
        // The second drag is made after the first has settled, since `drag` ends only once the
        // wheel is idle.
        drag((RecyclerView) dialog.getDialog().findViewById(R.id.toTime).findViewById(R.id.dateList), 2);
        dialog.getDialog().findViewById(R.id.done).performClick();
        idle();

        // One row moved the from time from 10:00 to 10:15, and `onDoneClick` joins it with the to
        // time.
        assertEquals("10:15 - 11:00", picked[2]);
        // Pressing done also dismissed the dialog.
        assertFalse(dialog.isAdded());
    }

    private void drag(RecyclerView wheel, int rows) {
        // The wheel's height is divided into three rows, so the drag distance is counted in thirds
        // of it.
        float row = wheel.getHeight() / 3f;
        float x = wheel.getWidth() / 2f;
        // The finger goes down 5 px above the wheel's bottom edge.
        float y = wheel.getHeight() - 5;
        long down = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // With 20 steps, each 100 ms apart, the drag is slow, so the wheel settles where it is let
        // go instead of flinging onward.
        int steps = 20;
        for (int i = 1; i <= steps; i++) {
            // Advancing the clock spaces the move timestamps 100 ms apart, which keeps the
            // measured speed low.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            wheel.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x, y - rows * row * i / steps - 8, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                x, y - rows * row - 8, 0));
        idle();
        // The wheel must have stopped moving before the next step of the test uses it.
        assertTrue(wheel.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
    }

    private static void idle() {
        // Two seconds covers the wheels snapping into place and the dialog's fragment
        // transactions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
