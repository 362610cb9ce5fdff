/*
 * Builds HH:mm time-slot labels from a start date and shows them in two scrolling columns. The
 * from column holds every label, and the to column holds only the window of labels reachable from
 * the chosen start. Calls must come in order: setMaxTimeDuration, then setTimeRange, which checks
 * against the maximum and stores the slot step, then either setTime, because both divide by the
 * step and search the built labels. Scrolling the from column rebuilds the to column through
 * getAlteredData, and both columns report picks to dateSetListener.
 */
package example.enuke.timeintervalchooser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.Toast;

import example.enuke.timeintervalchooser.OnDateSetListener;
import example.enuke.timeintervalchooser.R;
import example.enuke.timeintervalchooser.ScrollListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class TimeIntervalChooser extends RelativeLayout {
    private TimeRepresenter mFromTime, mToTime;
    /**
     * Slot labels in build order. The from column adds a leading null row, so its positions are
     * one ahead of the indices here.
     */
    ArrayList<String> data = new ArrayList<>();
    /**
     * slotDifference is the slot step in minutes and maxDurationTime the longest allowed interval
     * in hours. Both set the window size in getAlteredData.
     */
    int slotDifference, maxDurationTime;
    public OnDateSetListener dateSetListener;


    public TimeIntervalChooser(Context context) {
        super(context);
        init();
    }

    public TimeIntervalChooser(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_custom_time_chooser, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The two child columns are looked up only once inflation has finished.
        initView();

    }

    private void initView() {
        mFromTime = (TimeRepresenter) findViewById(R.id.fromTime);
        mToTime = (TimeRepresenter) findViewById(R.id.toTime);
        mFromTime.scrollListener = new ScrollListener() {
            @Override
            public void OnScroll(int position) {

                if (dateSetListener != null) {
                    dateSetListener.getFromDate(mFromTime.getData().get(position));
                }
                // Each settled from pick replaces the to column with the window that starts at the
                // same label.
                mToTime.setData(getAlteredData(position));
            }
        };
        mToTime.scrollListener = new ScrollListener() {
            @Override
            public void OnScroll(int position) {
                if (dateSetListener != null) {
                    dateSetListener.getToDate(mToTime.getData().get(position));
                }

            }
        };
    }

    // The from list has a leading placeholder, so its positions are one ahead of data.
    private ArrayList<String> getAlteredData(int position) {
        // Expects a from-column position of 1 or more, and a slotDifference above zero left by
        // setTimeRange.
        position--;
        // count is how many slot steps fit in the maximum duration. With 30-minute slots and a
        // 1-hour maximum, count is 2. From-column position 1 (index 0, 10:00 in a 10:00 to 12:00
        // range) then yields indices 0 to 2: 10:00, 10:30, 11:00. The window begins with the from
        // label itself.
        int count = (maxDurationTime * 60) / slotDifference;
        ArrayList<String> newData = new ArrayList<>();

        // Near the end fewer labels remain, so the window is cut at the last one. From-column
        // position 4 becomes index 3, and 3 plus 2 reaches the size 5, which gives 11:30 and
        // 12:00.
        if ((position + count) >= data.size()) {
            for (int i = position; i < data.size(); i++) {
                newData.add(data.get(i));
                Log.d("tcdebug", "if : " + data.get(i));
            }
        } else {
            for (int i = position; i <= (position + count); i++) {
                newData.add(data.get(i));
                Log.d("tcdebug", "else : " + data.get(i));
            }
        }
        return newData;
    }

    public void setTimeRange(Date currentDate, int totalHoursTobeDisplayed, int timeInterval) {
        if (currentDate == null) {
            Toast.makeText(getContext(), "Error : Date can't be null ", Toast.LENGTH_LONG).show();
            return;
        }
        // Compared against the current maximum, so setMaxTimeDuration has to be called first. Each
        // failed check shows a toast and leaves the previous labels and step as they were.
        if (totalHoursTobeDisplayed < maxDurationTime) {
            Toast.makeText(getContext(), "Error : Maximum slot can't exceed Total Time", Toast.LENGTH_LONG).show();
            return;
        }
        if (totalHoursTobeDisplayed <= 0) {
            Toast.makeText(getContext(), "Error : Only Value greater than zero are allowed", Toast.LENGTH_LONG).show();
            return;
        }
        if (timeInterval <= 0) {
            Toast.makeText(getContext(), "Error : slots greater than zero are allowed", Toast.LENGTH_LONG).show();
            return;
        }
        // The step is stored only after all checks pass.
        this.slotDifference = timeInterval;
        Calendar currentCal = Calendar.getInstance();
        currentCal.setTime(currentDate);
        try {
            // data is replaced only when building succeeds. An exception is printed, and the
            // columns keep their old contents.
            data = setDateRanges(currentDate, totalHoursTobeDisplayed, timeInterval);
            initTimeRepresenter(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initTimeRepresenter(ArrayList<String> data) {
        mFromTime.setData(data);
        // Position 1 is the first real label in from-column terms, so the first to window starts
        // at the very first slot.
        mToTime.setData(getAlteredData(1));
    }

    private ArrayList<String> setDateRanges(Date date, int totalHours, int totalInt) throws Exception {
        ArrayList<String> data = new ArrayList<>();
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z");
        SimpleDateFormat outputFormat = new SimpleDateFormat("HH:mm");
        Calendar currentCal = Calendar.getInstance();
        currentCal.setTime(date);

        // The end is the start shifted by totalHours. Adding to HOUR_OF_DAY rolls into the next
        // day, so labels past midnight restart at 00:00.
        Calendar endCal = (Calendar) Calendar.getInstance().clone();
        endCal.setTime(currentCal.getTime());
        endCal.add(Calendar.HOUR_OF_DAY, totalHours);

        // Adds HH:mm labels every totalInt minutes from date. A slot at the end time itself is
        // let in too. For example, 10:00 plus 2 hours in 30-minute steps gives 10:00 to
        // 12:00, five labels.
        while (!currentCal.after(endCal)) {
            data.add(outputFormat.format(currentCal.getTime()));
            currentCal.add(Calendar.MINUTE, totalInt);
            currentCal.getTime();
        }
        return data;
    }

    public void setMaxTimeDuration(int duration) {
        maxDurationTime = duration;
    }

    public void setTime(String time) {
        if (!time.contains(":")) return;
        // Rounds the minute down to a whole slot, so with a 15-minute step 10:47 becomes 10:45.
        // The hour text is kept as given. Labels are matched as text, so the hour must be written
        // the way the labels are, with two digits.
        int minute = (Integer.parseInt(time.split(":")[1]) / slotDifference) * slotDifference;

        String minuteStr = minute < 10 ? "0" + minute : String.valueOf(minute);

        // Drops everything from the colon onward and appends the rounded minutes.
        String changedTime = time.replace(time.substring(time.indexOf(":"), time.length()), "") + ":" + minuteStr;

        setFromTime(changedTime);
    }

    /**
     * Returns an index into data, not a from-column position, or -1. On -1 the column stays where
     * it is.
     */
    private int setFromTime(String fromTime) {
        Log.e("sssssss", " searching 10");

        int pos = calculatePosition(fromTime, data);
        updateFromPosition(pos);
        return pos;
    }

    private void updateFromPosition(int i) {
        if (i != -1) {
            mFromTime.changePos(i);
        }
    }

    /**
     * Linear scan that compares hour and minute text, and the first match wins. This matters when
     * a range of a day or more repeats labels. Returns -1 when nothing matches, and fromTime must
     * contain a colon.
     */
    private int calculatePosition(String fromTime, ArrayList<String> listData) {
        int i = 0;
        Log.e("sssssss", " searching 10");
        int j = listData.size();
        for (i = 0; i < j; i++) {

            String compareTime = listData.get(i);
            String hourPartFromItem = fromTime.split(":")[0].trim();
            String minutePartFromItem = fromTime.split(":")[1].trim();
            String hourpartFromTime = compareTime.split(":")[0].trim();
            String minutePartFromTime = compareTime.split(":")[1].trim();
            Log.e("sssssss", " searching " + listData.get(i) + " " + fromTime);
            if (hourPartFromItem.equalsIgnoreCase(hourpartFromTime)) {
                Log.e("sssssss", " searching hourpart = " + hourPartFromItem + " " + hourpartFromTime);
                Log.e("sssssss", " searching minutePart = " + minutePartFromItem + " " + minutePartFromTime);
                if (minutePartFromItem.equalsIgnoreCase(minutePartFromTime)) {
                    Log.e("sssssss", " searching minutePart = " + minutePartFromItem + " " + minutePartFromTime);
                    break;
                }
            }
        }

        if (i >= listData.size()) {
            i = -1;
        }
        Log.e("sssssss", " search completed " + i);
        return i;
    }

    public void setTime(String fromTime, String toTime, int minhour, int maxHour) {
        Log.e("sssssss 1", fromTime + " " + toTime);
        if (!fromTime.contains(":")) return;
        Log.e("sssssss 2", fromTime + " " + toTime);
        if (!toTime.contains(":")) return;
        Log.e("sssssss 3", fromTime + " " + toTime);
        // Both calendars keep today's date, with only the hour and minute replaced. The checks
        // below therefore treat the times as a same-day pair, and an end earlier in the day than
        // the start is rejected.
        Calendar selectedStartTimeCal = (Calendar) Calendar.getInstance().clone();
        Calendar selectedEndTimeCall = (Calendar) Calendar.getInstance().clone();
        Log.e("sssssss 4", fromTime + " " + toTime);
        try {
            int fromHour = Integer.parseInt(fromTime.split(":")[0].trim());
            int fromMinute = Integer.parseInt(fromTime.split(":")[1].trim());
            int toHour = Integer.parseInt(toTime.split(":")[0].trim());
            int toMinute = Integer.parseInt(toTime.split(":")[1].trim());
            selectedStartTimeCal.set(Calendar.HOUR_OF_DAY, fromHour);
            selectedStartTimeCal.set(Calendar.MINUTE, fromMinute);

            selectedEndTimeCall.set(Calendar.HOUR_OF_DAY, toHour);
            selectedEndTimeCall.set(Calendar.MINUTE, toMinute);
            Log.e("sssssss 5", fromTime + " " + toTime);
        } catch (Exception e) {
            Log.e("sssssss 6", fromTime + " " + toTime + " " + e.getMessage());
            return;
        }

        // The explicit hour-and-minute equality test is needed. The end calendar was created after
        // the start one and may carry later milliseconds, so equal times would not count as
        // before.
        if (selectedEndTimeCall.before(selectedStartTimeCal) || ((selectedEndTimeCall.get(Calendar.HOUR_OF_DAY) == selectedStartTimeCal.get(Calendar.HOUR_OF_DAY)) && ((selectedEndTimeCall.get(Calendar.MINUTE) == selectedStartTimeCal.get(Calendar.MINUTE)))))
            return;


        // Bounds are checked on hours only: a start hour under minhour or an end hour over maxHour
        // stops here.
        if (selectedStartTimeCal.get(Calendar.HOUR_OF_DAY) < minhour) {
            return;
        }
        if (selectedEndTimeCall.get(Calendar.HOUR_OF_DAY) > maxHour) {
            return;
        }
        int fromPosition = setFromTime(fromTime);
        Log.d("fromTimePos", " FromDataSize :: " + mFromTime.getData().size());
        // mFromTime's list is one longer than data because of the null row, so this matches the
        // last label. Example with five labels ending 12:00: fromPosition is 4, and the listener
        // gets column item 4, which is 11:30. The start then steps back to index 3, giving a to
        // window of 11:30 and 12:00 instead of 12:00 alone.
        if ((fromPosition == mFromTime.getData().size() - 2)) {
            if (dateSetListener != null) {
                dateSetListener.getFromDate(mFromTime.getData().get(fromPosition));
            }
            fromPosition = fromPosition - 1;
        }

        if (fromPosition != -1) {
            // Converts the data index back to a from-column position, which getAlteredData
            // expects.
            int toTimeStartPosition = fromPosition + 1;
            ArrayList<String> newData = getAlteredData(toTimeStartPosition);
            mToTime.setData(newData);
            int toTimePosition = calculatePosition(toTime, newData);
            // A match scrolls one past its index. When toTime is not in the window, the column
            // goes to index newData.size(), the trailing null row.
            if (toTimePosition != -1) {
                mToTime.changePos(++toTimePosition);
            } else {
                toTimePosition = newData.size();
                mToTime.changePos(toTimePosition);
            }
            // True when the start is the third-to-last label. In that case the to label at the
            // scrolled position is also reported directly.
            if (toTimeStartPosition == (mFromTime.getData().size() - 3)) {
                if (dateSetListener != null)
                    dateSetListener.getToDate(mToTime.getData().get(toTimePosition));
            }
        }

    }
}
