/*
 * Draws a seven-day strip between two arrows and keeps it in step with the selected date and the
 * booked days. initView builds the arrows and cells and shows the week of
 * CalendarUtils.selectedDateTime; showWeek and changeWeek move weekStart, and drawDays repaints
 * every cell from weekStart, the selection and bookedDays. Selection lives in the static
 * CalendarUtils.selectedDateTime and booked days in the static bookedDays, so every instance
 * shares them. Week changes and day taps are passed on to NewMeetingInfo when one exists.
 */
package com.evtelin.horizontal_cal_lib;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtelin.R;
import com.evtelin.activity.NewMeetingInfo;
import com.evtelin.horizontal_cal_lib.decorator.DayDecorator;
import com.evtelin.horizontal_cal_lib.decorator.decoratorimpl.DefaultDayDecorator;
import com.evtelin.horizontal_cal_lib.listener.OnDatePickedListener;
import com.evtelin.horizontal_cal_lib.utils.CalendarUtils;
import com.evtelin.server_request.ReservedRoomResponseData;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Week strip of the meeting screen: Monday to Sunday between two arrows. A tap on a day selects
 * it; the arrows or a horizontal swipe show the previous or next week and ask NewMeetingInfo for
 * that week's meetings. Days before today are drawn as invalid, days with meetings get a ring.
 */
public class HorizontalCalendarView extends LinearLayout {

    /**
     * Days with meetings, as "yyyy-MM-dd".
     */
    public static Set<String> bookedDays = new HashSet<>();

    /**
     * Index 0 is Monday and 6 is Sunday; createCell fills the three arrays for each index.
     */
    private final TextView[] dayNumbers = new TextView[7];
    private final TextView[] weekDays = new TextView[7];
    private final LinearLayout[] cells = new LinearLayout[7];
    private DayDecorator dayDecorator;
    private OnDatePickedListener datePickedListener;
    private GestureDetector gestureDetector;
    /**
     * Base text colour that drawDays restores on each cell before the decorator recolours it.
     */
    private int textColor;
    /**
     * Monday 00:00 of the week shown.
     */
    private DateTime weekStart;

    public HorizontalCalendarView(Context context) {
        super(context);
        initView();
    }

    public HorizontalCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // The shared selection is set to now when empty, so showWeek below always has a date.
        if (CalendarUtils.selectedDateTime == null) {
            CalendarUtils.selectedDateTime = new DateTime();
        }
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        textColor = ContextCompat.getColor(getContext(), R.color.black);
        int selectedColor = ContextCompat.getColor(getContext(), R.color.colorPrimary);
        int white = ContextCompat.getColor(getContext(), R.color.white);
        dayDecorator = new DefaultDayDecorator(getContext(), selectedColor, white, selectedColor, white, textColor, -1, Typeface.DEFAULT);

        // Back arrow, the seven day cells, then the forward arrow, so child order gives the
        // on-screen order.
        addView(createArrow(-1));
        for (int i = 0; i < 7; i++) {
            addView(createCell(i));
        }
        addView(createArrow(1));

        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // GestureDetector can pass a null start event, in which case the fling is ignored.
                if (e1 == null || e2 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                // A fling counts only if it is more horizontal than vertical and longer than 40
                // dp, 80 px at density 2; a leftward swipe (negative dx) shows the next week.
                if (Math.abs(dx) > Math.abs(e2.getY() - e1.getY()) && Math.abs(dx) > dp(40)) {
                    changeWeek(dx < 0 ? 1 : -1);
                    return true;
                }
                return false;
            }
        });
        showWeek(CalendarUtils.selectedDateTime);
    }

    private ImageView createArrow(final int direction) {
        ImageView arrow = new ImageView(getContext());
        arrow.setImageResource(R.drawable.ic_arrow_back_black_24dp);
        if (direction > 0) {
            // One back-arrow drawable serves both sides; turning it 180 degrees makes the forward
            // arrow.
            arrow.setRotation(180);
        }
        int padding = dp(6);
        arrow.setPadding(padding, padding, padding, padding);
        arrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeWeek(direction);
            }
        });
        return arrow;
    }

    private LinearLayout createCell(final int index) {
        LinearLayout cell = new LinearLayout(getContext());
        cell.setOrientation(VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        // Zero width with weight 1 gives the seven cells equal shares of the space left by the
        // arrows.
        cell.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        cell.setPadding(0, dp(4), 0, dp(4));

        TextView weekDay = new TextView(getContext());
        weekDay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        weekDay.setGravity(Gravity.CENTER);
        cell.addView(weekDay);

        TextView dayNumber = new TextView(getContext());
        dayNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        dayNumber.setGravity(Gravity.CENTER);
        dayNumber.setLayoutParams(new LayoutParams(dp(34), dp(34)));
        cell.addView(dayNumber);

        cell.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // weekStart is read at tap time, so the same cell follows the week on screen.
                selectDay(weekStart.plusDays(index));
            }
        });
        cells[index] = cell;
        weekDays[index] = weekDay;
        dayNumbers[index] = dayNumber;
        return cell;
    }

    public void setDatePickedListener(OnDatePickedListener datePickedListener) {
        this.datePickedListener = datePickedListener;
    }

    /**
     * Marks the days of the appointments (by the date part of appointmentDateFrom) without
     * redrawing.
     */
    public void setBookedDaysWithoutInvalidate(ArrayList<ReservedRoomResponseData> appointments) {
        // The shared set is cleared first, so only the given appointments stay marked; the date
        // part before the first space has to be in the "yyyy-MM-dd" form that drawDays looks up.
        bookedDays.clear();
        for (ReservedRoomResponseData appointment : appointments) {
            if (appointment.getAppointmentDateFrom() != null) {
                bookedDays.add(appointment.getAppointmentDateFrom().split(" ")[0]);
            }
        }
    }

    public void setBookedDaysWithInvalidate(ArrayList<ReservedRoomResponseData> appointments) {
        setBookedDaysWithoutInvalidate(appointments);
        drawDays();
    }

    /**
     * Selects the date and shows its week. With notify, a change of week asks NewMeetingInfo for
     * that week's meetings.
     */
    public void setSelectedDate(DateTime date, boolean notify) {
        // The previous week is kept before showWeek moves weekStart, so a request is sent only
        // when the week actually changed, forward when the new Monday is later.
        CalendarUtils.selectedDateTime = date;
        DateTime previousWeek = weekStart;
        showWeek(date);
        if (notify && !weekStart.equals(previousWeek)) {
            requestWeek(weekStart.isAfter(previousWeek));
        }
    }

    /**
     * Stores the day as the shared selection, tells NewMeetingInfo and the listener, then repaints
     * the strip; days before today are not filtered here.
     */
    private void selectDay(DateTime day) {
        CalendarUtils.selectedDateTime = day;
        NewMeetingInfo meetingInfo = NewMeetingInfo.getInstance();
        if (meetingInfo != null) {
            meetingInfo.dateSelection(day);
        }
        if (datePickedListener != null) {
            datePickedListener.OnDatePicked(day.toDate());
        }
        drawDays();
    }

    private void changeWeek(int direction) {
        // Moves only the displayed week; the selected date stays as it was.
        weekStart = weekStart.plusWeeks(direction);
        drawDays();
        requestWeek(direction > 0);
    }

    private void requestWeek(boolean forward) {
        NewMeetingInfo meetingInfo = NewMeetingInfo.getInstance();
        if (meetingInfo != null) {
            // The Monday is sent as LocalDate text, "yyyy-MM-dd".
            meetingInfo.makeRequestForWeekData(weekStart.toLocalDate().toString(), forward);
        }
    }

    private void showWeek(DateTime date) {
        // Joda's withDayOfWeek stays in the same Monday-to-Sunday week, so a Sunday maps back 6
        // days to its Monday and a Monday to itself.
        weekStart = date.withTimeAtStartOfDay().withDayOfWeek(DateTimeConstants.MONDAY);
        drawDays();
    }

    private void drawDays() {
        // Today is taken at midnight, so today itself is not before today and is drawn as valid.
        DateTime today = new DateTime().withTimeAtStartOfDay();
        DateTime selected = CalendarUtils.selectedDateTime != null ? CalendarUtils.selectedDateTime : today;
        DateTime weekEnd = weekStart.plusDays(6);
        for (int i = 0; i < 7; i++) {
            DateTime day = weekStart.plusDays(i);
            weekDays[i].setText(day.dayOfWeek().getAsShortText());
            dayNumbers[i].setText(String.valueOf(day.getDayOfMonth()));
            // The cells are reused for every week, so background and colours are reset before
            // decorating.
            dayNumbers[i].setBackground(null);
            dayNumbers[i].setTextColor(textColor);
            weekDays[i].setTextColor(textColor);
            boolean booked = bookedDays.contains(day.toLocalDate().toString());
            // Past days go to decorateInvalidate, which receives the selected date; other days go
            // to decorate, which receives the week end.
            if (day.isBefore(today)) {
                dayDecorator.decorateInvalidate(cells[i], dayNumbers[i], weekDays[i], day, weekStart, selected, booked);
            } else {
                dayDecorator.decorate(cells[i], dayNumbers[i], weekDays[i], day, weekStart, weekEnd, booked);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The touch is taken from the child cells only when the detector reports the event
        // handled, such as a qualifying fling; otherwise taps still reach the cells.
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        // Returning true keeps the following events of the gesture coming to this view so a fling
        // can be recognised.
        return true;
    }

    private int dp(int value) {
        // Converts dp to pixels and truncates: 34 dp at density 1.5 gives 51 px.
        return (int) (value * getResources().getDisplayMetrics().density);
    }
}
