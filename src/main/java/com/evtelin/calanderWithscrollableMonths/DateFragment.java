/*
 * One page of the month pager: a header with the previous, current and next month names above a
 * 42-cell day grid drawn by GridAdapter. The month comes from a millisecond timestamp in the
 * fragment arguments. Each cell is marked selected if it matches the selected date (today when
 * none is given) and booked if it matches a reserved date. Taps go to the SelectDate listener.
 * ScrollableMonthCalendar calls setReserveDate, initView, setMonthHeader and setDateSelectListner
 * in that order once the view exists.
 */
package com.evtelin.calanderWithscrollableMonths;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.evtelin.R;
import com.evtelin.custom.CalendarDate;
import com.evtelin.server_request.GetReservedEWSRoomRequest;
import com.evtelin.server_request.ReservedRoomResponseData;
import com.evtelin.utils.Utility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateFragment extends Fragment {

    private TextView mNextMonth;
    private TextView mPrevMonth;
    private TextView mCurrentMonth;
    private GridView mGridView;

    ProgressDialog progress_dialog;
    private GridAdapter monthDateAdapter;
    private ArrayList<Calendar> mReservedDates;
    public SelectDate selectDateEvent;
    private String currentDateString;
    private boolean isShowYear;
    private ScrollableMonthCalendar.YearListener listener;
    ArrayList<CalendarDate> dateLists = new ArrayList<>();
    ArrayList<ReservedRoomResponseData> reservedRoomResponseData = new ArrayList<>();
    GetReservedEWSRoomRequest getReservedEWSRoomRequest;
    String[] displayMonths;

    /**
     * currentDateString must be a decimal millisecond timestamp, because initView parses it with
     * Long.parseLong.
     */
    public static DateFragment newInstance(String currentDateString, boolean toShowYear) {
        DateFragment date = new DateFragment();
        Bundle args = new Bundle();
        args.putString("currentDate", currentDateString);
        args.putBoolean("toShowYear", toShowYear);
        date.setArguments(args);
        return date;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Relies on the arguments set by newInstance; a fragment created another way has none.
        currentDateString = getArguments().getString("currentDate");
        isShowYear = getArguments().getBoolean("toShowYear");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_pager_row, container, false);
        // Indexed by Calendar.MONTH (0 to 11), so the array needs an entry for each of the twelve
        // months.
        displayMonths = getActivity().getResources().getStringArray(R.array.month_array);
        this.initView(view);
        progress_dialog = new ProgressDialog(view.getContext());
        progress_dialog.setMessage(getString(R.string.please_wait));
        return view;

    }



    public void initView(View view) {
        //initilize navigation textview
        mPrevMonth = (TextView) view.findViewById(R.id.prev_month);
        mCurrentMonth = (TextView) view.findViewById(R.id.current_month);
        mNextMonth = (TextView) view.findViewById(R.id.next_month);

        // A string that isn't a number throws NumberFormatException here.
        Date date = new Date(Long.parseLong(currentDateString));

        final Calendar currentCal = (Calendar) Calendar.getInstance().clone();
        currentCal.setTime(date);

        mNextMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        mPrevMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        mGridView = (GridView) view.findViewById(R.id.gridView);
        //set on date click listener
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CalendarDate calendarDate = (CalendarDate) parent.getItemAtPosition(position);
                calendarDate.getDate();
                // onDateSelect fires only when Utility.isDateBefore accepts the date, while
                // onSlelectedDate fires on every tap.
                if (selectDateEvent != null && Utility.isDateBefore(calendarDate.getDate()))
                    selectDateEvent.onDateSelect(calendarDate.getDate());

                if(selectDateEvent!=null)
                    selectDateEvent.onSlelectedDate(calendarDate.getDate());
            }
        });
        // Shows today as selected; ScrollableMonthCalendar.adjustFragment calls setMonthHeader
        // again right after this with its own month and selected date.
        setMonthHeader(currentCal, Calendar.getInstance());
    }

    /**
     * Example: "MARCH" becomes "March". An empty string throws StringIndexOutOfBoundsException.
     */
    private String capitalizeString(String string)  {
        return string.substring(0, 1).toUpperCase() + string.substring(1).toLowerCase();
    }

    /**
     * These listeners take effect the next time a cell is tapped or getDateList runs.
     */
    public void setDateSelectListner(SelectDate listner, ScrollableMonthCalendar.YearListener yearListener) {
        selectDateEvent = listner;
        listener = yearListener;
    }
    
    /**
     * Calendar.add rolls the year over, so for January the previous name is December and the next
     * is February.
     */
    public void setMonthHeader(Calendar currentCal, Calendar selectedCal) {
        String curMon = displayMonths[currentCal.get(Calendar.MONTH)];
        Calendar tempCal = (Calendar) currentCal.clone();
        Calendar nextCal = (Calendar) tempCal.clone();
        tempCal.add(Calendar.MONTH, -1);
        String prevMon = displayMonths[tempCal.get(Calendar.MONTH)];
        nextCal.add(Calendar.MONTH, 1);
        String nextMon = displayMonths[nextCal.get(Calendar.MONTH)];


        if (isShowYear)
            mCurrentMonth.setText(capitalizeString(curMon) + " " + currentCal.get(Calendar.YEAR));
        else
            mCurrentMonth.setText(capitalizeString(curMon));

        mPrevMonth.setText(capitalizeString(prevMon));
        mNextMonth.setText(capitalizeString(nextMon));

        setData(currentCal, selectedCal);

    }
    /**
     * Rebuilds the shared dateLists in place and attaches a new adapter that holds that same list.
     */
    private void setData(Calendar currentDate, Calendar mSelectedDate) {


        dateLists.clear();
        dateLists.addAll(getDateList((Calendar) currentDate.clone(), mSelectedDate));
        monthDateAdapter = new GridAdapter(getContext(), currentDate, dateLists);
        mGridView.setAdapter(monthDateAdapter);
    }
        /**
         * Builds six Monday-first weeks (42 cells). It reports the month's year to the year
         * listener, then backs up from the 1st of the month to the Monday on or before it.
         */
        private List<CalendarDate> getDateList(Calendar currentCg, Calendar tempDate) {
        List<CalendarDate> mDateList = new ArrayList<>();


        currentCg.set(Calendar.YEAR, currentCg.get(Calendar.YEAR));
        if (listener != null) {
            listener.onYearChange(currentCg.get(Calendar.YEAR));
        }

        currentCg.set(Calendar.DAY_OF_MONTH, 1);
        int prevDays = currentCg.get(Calendar.DAY_OF_WEEK);
        //subtract number of dates from 1st day of month
        int days = (prevDays == 1 ? 6 : prevDays - 2);
        currentCg.add(Calendar.DATE, -days);

        while (mDateList.size() < 42) {
            CalendarDate date = new CalendarDate();
            date.setDate(currentCg.getTime());
            // Only one day is marked selected: the one matching tempDate, or today's date when
            // tempDate is null.
            if (tempDate != null) {
                if (currentCg.get(Calendar.DAY_OF_MONTH) == tempDate.get(Calendar.DAY_OF_MONTH) && currentCg.get(Calendar.MONTH) == tempDate.get(Calendar.MONTH) && currentCg.get(Calendar.YEAR) == tempDate.get(Calendar.YEAR)) {
                    date.setIsFirstSelect(1);
                }
            } else {
                Calendar defaultDate = Calendar.getInstance();
                if (currentCg.get(Calendar.DAY_OF_MONTH) == defaultDate.get(Calendar.DAY_OF_MONTH) && currentCg.get(Calendar.MONTH) == defaultDate.get(Calendar.MONTH) && currentCg.get(Calendar.YEAR) == defaultDate.get(Calendar.YEAR)) {
                    date.setIsFirstSelect(1);
                }
            }
            // GridAdapter draws any value other than -1 as booked, so setting 0 is enough to mark
            // the day.
            if (mReservedDates != null && mReservedDates.size() != 0) {
                for (Calendar calendar : mReservedDates) {
                    //check if calendar date is already reserves
                    if (currentCg.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH) && currentCg.get(Calendar.MONTH) == calendar.get(Calendar.MONTH) && currentCg.get(Calendar.YEAR) == calendar.get(Calendar.YEAR))
                        date.setIsMeetingBooked(0);
                }
            }
            // getTime returns a new Date each call, so advancing the calendar does not change the
            // dates already stored in cells.
            currentCg.add(Calendar.DATE, 1);
            mDateList.add(date);
        }
        return mDateList;
    }


    /**
     * Read only when getDateList runs next, so call this before initView or setMonthHeader.
     */
    public void setReserveDate(ArrayList<Calendar> mReservedDates) {
        this.mReservedDates = mReservedDates;
    }
}
