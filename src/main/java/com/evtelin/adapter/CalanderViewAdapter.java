/*
 * Lays out a vertical run of month rows, each holding a GridView of day cells whose adapter is
 * rebuilt on every bind from the row's CalanderDescriptor. calendarType picks the row style: 2 and
 * 3 show three month labels and use GridAdapterMeeting, and any other value shows a month-and-year
 * title and uses GridAdapter. Tapping a day clears the paint flags of every date in every month,
 * marks the tapped CalendarDate, rebinds all rows and hands the date to listener.checkinDate.
 * Arrow and month-label taps scroll to the neighbouring row, so recyclerView must have been
 * captured in onAttachedToRecyclerView and listener assigned before the user interacts.
 */
package com.evtelin.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtelin.R;
import com.evtelin.custom.CalendarDate;
import com.evtelin.interfaces.OnCalenderClick;
import com.evtelin.pojo.CalanderDescriptor;
import com.evtelin.utils.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CalanderViewAdapter extends RecyclerView.Adapter<CalanderViewAdapter.ViewHolder> {

    Context context;
    ArrayList<CalanderDescriptor> calanderObjectList;
    Calendar checkInDate = null;
    Calendar checkOutDate = null;
    private Calendar cal;
    private SimpleDateFormat formatter;
    public OnCalenderClick listener;
    RecyclerView recyclerView;
    private int visitedValue;
    /**
     * Selects the row style in onBindViewHolder and is fixed for the adapter's life, so every row
     * takes the same branch: 2 and 3 use the three-label meeting header, and every other value
     * uses the single title header.
     */
    private int calendarType;


    public CalanderViewAdapter(Context context, ArrayList<CalanderDescriptor> calanderObjectList, int calendarType) {
        cal = Calendar.getInstance(Locale.ENGLISH);
        visitedValue = -1;
        this.context = context;
        this.calanderObjectList = calanderObjectList;
        this.calendarType = calendarType;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.calander_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Each row owns one month, and its descriptor supplies both the day list and the Calendar
        // used for the headers and the grid.
        final CalanderDescriptor obj = calanderObjectList.get(position);


        if (calendarType == 2) {
            holder.monthHeader.setVisibility(View.VISIBLE);
            holder.dateHeader.setVisibility(View.GONE);
            // The spacing is given in dp and converted to pixels, so the gap between week rows
            // scales with screen density.
            holder.calanderGridObj.setVerticalSpacing((int) Utility.convertDpToPixel(context, 20));
            setUpCalendarAdapterForMeeting(
                    holder.calanderGridObj,
                    obj.getDateArray(),
                    holder.previousMonth,
                    holder.currentMonth,
                    holder.nextMonth,
                    obj.getCal()
            );

        } else if (calendarType == 3) {
            // For type 3 the middle label also carries the year, which is added inside
            // setUpCalendarAdapterForMeeting.
            holder.dateHeader.setVisibility(View.GONE);
            setUpCalendarAdapterForMeeting(
                    holder.calanderGridObj,
                    obj.getDateArray(),
                    holder.previousMonth,
                    holder.currentMonth,
                    holder.nextMonth,
                    obj.getCal()
            );


            holder.monthHeader.setVisibility(View.VISIBLE);
            holder.calanderGridObj.setVerticalSpacing((int) Utility.convertDpToPixel(context, 20));
            setUpCalendarAdapterForMeeting(
                    holder.calanderGridObj,
                    obj.getDateArray(),
                    holder.previousMonth,
                    holder.currentMonth,
                    holder.nextMonth,
                    obj.getCal()
            );

        } else {
            holder.monthHeader.setVisibility(View.GONE);
            holder.dateHeader.setVisibility(View.VISIBLE);
            setUpCalendarAdapter(
                    holder.calanderGridObj,
                    obj.getDateArray(),
                    holder.monthName,
                    obj.getCal()
            );

        }

        // The row position is captured so that a tapped cell can be traced back to its
        // CalanderDescriptor in setDay.
        setGridCellClickEvents(holder.calanderGridObj, position);

        // The arrows scroll by one row and report this row's own Calendar to listener, using the
        // position captured when the row was bound.
        holder.ivButtonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recyclerView.scrollToPosition(position + 1);
                listener.nextMonth(obj.getCal());
            }
        });
        holder.ivPButtonPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recyclerView.scrollToPosition(position - 1);
                listener.prevMonth(obj.getCal());
            }
        });


        // The month labels only scroll; unlike the arrows, they call no listener method.
        holder.previousMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recyclerView.scrollToPosition(position - 1);
            }
        });
        holder.nextMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recyclerView.scrollToPosition(position + 1);
            }
        });

    }

    @Override
    public int getItemCount() {
        return calanderObjectList.size();
    }

    /**
     * Holds both header variants; onBindViewHolder shows one and hides the other depending on
     * calendarType.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView ivPButtonPrev, ivButtonNext;
        TextView monthName;
        RelativeLayout dateHeader, monthHeader;
        TextView previousMonth;
        TextView currentMonth;
        TextView nextMonth;
        GridView calanderGridObj;

        public ViewHolder(View itemView) {
            super(itemView);

            ivPButtonPrev = (ImageView) itemView.findViewById(R.id.calendar_prev_button);
            ivButtonNext = (ImageView) itemView.findViewById(R.id.calendar_next_button);
            monthName = (TextView) itemView.findViewById(R.id.calendar_date_display);
            calanderGridObj = (GridView) itemView.findViewById(R.id.calendar_grid);
            dateHeader = (RelativeLayout) itemView.findViewById(R.id.dateHeader);
            monthHeader = (RelativeLayout) itemView.findViewById(R.id.monthHeader);
            previousMonth = (TextView) itemView.findViewById(R.id.calendar_prev_month);
            currentMonth = (TextView) itemView.findViewById(R.id.calendar_current_month);
            nextMonth = (TextView) itemView.findViewById(R.id.calendar_next_month);
        }
    }

    /**
     * Titles the row with the full month name and year in Russian and gives the grid a GridAdapter
     * over this month's dates. The Calendar is cloned, so the grid adapter works on its own copy
     * rather than the descriptor's.
     */
    private GridAdapter setUpCalendarAdapter(GridView calanderGridObj,
                                             final List<CalendarDate> dateList,
                                             TextView monthName,
                                             Calendar cal) {
        Calendar mCal = (Calendar) cal.clone();

        formatter = new SimpleDateFormat("MMMM yyyy", new Locale("ru"));

        monthName.setText(formatter.format(cal.getTime()));

        GridAdapter mgridAdapter = new GridAdapter(context, mCal, dateList);

        calanderGridObj.setAdapter(mgridAdapter);

        return mgridAdapter;

    }

    /**
     * Fills the three labels with the previous, current and next month names in Russian and
     * attaches a GridAdapterMeeting.
     */
    private GridAdapterMeeting setUpCalendarAdapterForMeeting(GridView calanderGridObj,
                                                              final List<CalendarDate> dateList,
                                                              TextView previousMonth,
                                                              TextView currentMonth,
                                                              TextView nextMonth,
                                                              Calendar cal) {
        Calendar mCal = (Calendar) cal.clone();

        formatter = new SimpleDateFormat("MMMM", new Locale("ru"));

        // The clone is stepped -1, +2 and then -1 months. For a row showing month M, the labels
        // read M-1 and M+1, and mCal ends back on M before it reaches the grid adapter. Calendar
        // carries the year across, so a January row shows December on the left.
        mCal.add(Calendar.MONTH, -1);
        String prevMonth = formatter.format(mCal.getTime());
        mCal.add(Calendar.MONTH, 2);
        String upMonth = formatter.format(mCal.getTime());
        mCal.add(Calendar.MONTH, -1);

        // Only type 3 appends the year to the current-month label.
        if (calendarType == 3)
            currentMonth.setText(formatter.format(cal.getTime()) + " " + cal.get(Calendar.YEAR));
        else
            currentMonth.setText(formatter.format(cal.getTime()));


        nextMonth.setText(upMonth);
        previousMonth.setText(prevMonth);

        GridAdapterMeeting mgridAdapter = new GridAdapterMeeting(context, mCal, dateList);

        calanderGridObj.setAdapter(mgridAdapter);

        return mgridAdapter;

    }

    private void setGridCellClickEvents(final GridView calanderGridObj, final int position) {
        calanderGridObj.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Clearing the flags across every month before marking the new date leaves a
                // single date carrying the paint flags. notifyDataSetChanged then makes every row
                // rebuild its grid adapter.
                removePaint();//for removing previous click data
                notifyDataSetChanged();
                PointingDate pointingDate = new PointingDate();
                pointingDate.gridViewPosition = i;
                pointingDate.recyclerViewPosition = position;
                // The date comes from the grid's own adapter, which is backed by the same list
                // that setDay indexes into by row and cell position.
                pointingDate.selectedDate = ((CalendarDate) adapterView.getItemAtPosition(i)).getDate();
                setDay(pointingDate);
            }
        });
    }

    /**
     * With restore true, the date gets isFirstSelect 0 and all range flags -1, which GridAdapter
     * draws as a filled selected circle. With restore false, it becomes a range start, drawn with
     * the start-of-range background.
     */
    private void paintCheckInDate(CalendarDate calendar, boolean restore) {
        if (restore) {
            calendar.setIsFirstSelect(0);
            calendar.setPaintStartPosition(-1);
            calendar.setPaintEndPosition(-1);
            calendar.setInBetween(-1);
        } else {
            calendar.setPaintStartPosition(0);
            calendar.setPaintEndPosition(-1);
            calendar.setInBetween(-1);
            calendar.setIsFirstSelect(-1);
        }
    }

    /**
     * The scroll handlers in onBindViewHolder use the RecyclerView captured here.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        this.recyclerView = recyclerView;
    }

    /**
     * Resets the range and first-select flags to -1 on every date of every month; isDaySelect and
     * isMeetingBooked are left as they are.
     */
    private void removePaint() {
        for (CalanderDescriptor obj : calanderObjectList) {
            for (CalendarDate calendarDate : obj.getDateArray()) {
                calendarDate.setInBetween(-1);
                calendarDate.setPaintStartPosition(-1);
                calendarDate.setPaintEndPosition(-1);
                calendarDate.setIsFirstSelect(-1);
            }
        }
    }

    /**
     * Finds the tapped CalendarDate by row and cell index and marks it selected. It then refreshes
     * every row and passes listener a Calendar set to the tapped date in the device's default time
     * zone.
     */
    private void setDay(PointingDate pointingDate) {
        final int recyclerviewPosition = pointingDate.recyclerViewPosition;
        final int gridviewPosision = pointingDate.gridViewPosition;
        final Date selectedDate = pointingDate.selectedDate;

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(selectedDate);

        CalanderDescriptor object = calanderObjectList.get(recyclerviewPosition);
        CalendarDate obj = object.getDateArray().get(gridviewPosision);
        paintCheckInDate(obj, true);

        notifyDataSetChanged();
        listener.checkinDate(calendar);
    }
}
