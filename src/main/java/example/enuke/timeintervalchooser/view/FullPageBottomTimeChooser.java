/*
 * Shows a TimeIntervalChooser in a full-screen dialog with a transparent background and passes its
 * picks on to the caller. onCreateView inflates the layout, wires the done button and the
 * background tap, calls the optional load listener, and then routes the chooser's from and to
 * callbacks to datesetListener. The setters below only forward to the chooser, and it is looked up
 * in onCreateView, so callers configure it from the load listener or later. The done button, not
 * the chooser, reports onDoneClick and then dismisses.
 */
package example.enuke.timeintervalchooser.view;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import example.enuke.timeintervalchooser.OnDateSetListener;
import example.enuke.timeintervalchooser.OnDialogLoadInterface;
import example.enuke.timeintervalchooser.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class FullPageBottomTimeChooser extends DialogFragment {
    private TimeIntervalChooser mTimeChooser;
    public OnDateSetListener datesetListener;
    String fromDate, toDate;

    public OnDialogLoadInterface listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable
                (new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(R.layout.full_page_bottom_time_chooser, container, false);
        initView(view);
        // Runs after initView, so mTimeChooser is already set for any configuration done here.
        // Callbacks the chooser raises at this point reach no one, because its dateSetListener is
        // assigned only afterward.
        if (listener != null)
            listener.onLoad();
        // Forwards each from and to label the chooser reports, and drops them while no caller
        // listener is set.
        mTimeChooser.dateSetListener = new OnDateSetListener() {
            @Override
            public void getFromDate(String fromDate) {
                if (datesetListener != null)
                    datesetListener.getFromDate(fromDate);
            }

            @Override
            public void getToDate(String toDate) {
                if (datesetListener != null)
                    datesetListener.getToDate(toDate);
            }

            // Done is reported by the button wired in initView, not through this path.
            @Override
            public void onDoneClick() {

            }
        };
        return view;
    }

    private void initView(View view) {
        mTimeChooser = (TimeIntervalChooser) view.findViewById(R.id.timeChooser);
        ImageView done = (ImageView) view.findViewById(R.id.done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (datesetListener != null) {
                    datesetListener.onDoneClick();
                }
                getDialog().dismiss();
            }
        });
        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.root);
        // A tap on the root view closes the dialog without calling onDoneClick.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

            }
        });
    }

    public void setMaxTimeDuration(int maxTimeDuration) {
        mTimeChooser.setMaxTimeDuration(maxTimeDuration);
    }

    /**
     * Function to set date range.
     *
     * @param currentDate            intended starting date for building slots
     * @param totalHoursTobeDisplayed total number of hours to be shown e.g if you pass "6" as its value, it will show time slots for current hour and next 6 hours .
     * @param timeInterval            minute difference between two consecutive slots.
     */
    public void setTimeRange(Date currentDate, int totalHoursTobeDisplayed, int timeInterval) {
        mTimeChooser.setTimeRange(currentDate, totalHoursTobeDisplayed, timeInterval);
    }

    public TimeIntervalChooser getmTimeChooser() {
        return mTimeChooser;
    }

    public void setTime(String fromTime, String toTime, String minhour, String maxHour) {

        // The hour bounds arrive as strings and are parsed here. A non-numeric value throws
        // NumberFormatException before the chooser sees anything.
        mTimeChooser.setTime(fromTime, toTime, Integer.valueOf(minhour), Integer.valueOf(maxHour));
    }

    public void setTime(Date date) {
        Calendar currentCal = Calendar.getInstance();
        Calendar currentDate = (Calendar) currentCal.clone();
        currentDate.setTime(date);
        Calendar nextHourCal = (Calendar) currentDate.clone();
        Calendar nextTwoHourCal = (Calendar) currentDate.clone();
        // Only the hour and minute of the given date are kept, as HH:mm in the default locale. The
        // chooser then rounds the minute down to its slot step.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
        String fromTime = formatter.format(currentDate.getTime());
        mTimeChooser.setTime(fromTime);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = LinearLayout.LayoutParams.MATCH_PARENT;
            int height = LinearLayout.LayoutParams.MATCH_PARENT;
            // Stretches the dialog window to fill the screen in both directions once the dialog
            // exists.
            dialog.getWindow().setLayout(width, height);
        }
    }

}
