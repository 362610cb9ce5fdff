/*
 * A RelativeLayout holding a ViewPager of DateFragment pages. The pager starts with three
 * consecutive months beginning with the month before the current one. A page transformer keeps
 * every page drawn in place, and after the first layout and whenever paging comes to rest,
 * adjustFragment snaps back to the middle page. It then redraws each existing fragment with the
 * reserved dates, the month held in tempmyCal, the selected date currentDate and the listeners.
 * Each page selection moves tempmyCal by the page index minus 1 months. The static instance gives
 * other code access to the calendar most recently created or attached.
 */
package com.evtelin.calanderWithscrollableMonths;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.evtelin.R;
import com.evtelin.custom.CalendarDate;
import com.evtelin.interfaces.MonthChangeEvent;
import com.evtelin.utils.Constants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ScrollableMonthCalendar extends RelativeLayout {

    private ViewPager mViewPager;
    private int currentIndex;
    private GridAdapter adapter;
    private ArrayList<Calendar> mReservedDates;
    public MonthChangeEvent monthChangeListener;
    public SelectDate selectDateEvent;
    /**
     * The month that adjustFragment puts in every page header. It is the same object as the first
     * Calendar handed to the pager adapter, not a copy.
     */
    public Calendar tempmyCal;
    /**
     * Position 0 of the position/calendar conversions is January of this year.
     */
    int baseYear;
    private Calendar currentDate = Calendar.getInstance();
    private YearListener listener;
    /**
     * Set by every constructor, so it refers to the most recently created calendar. Cleared when
     * that calendar is detached from its window, and set again if it is re-attached.
     */
    public static ScrollableMonthCalendar instance;
    boolean isShadowNeeded;
    boolean value = false;
    ArrayList<CalendarDate> dateLists = new ArrayList<>();


    /**
     * Returns null after that calendar is detached, until another one is attached or created.
     */
    public static ScrollableMonthCalendar getInstance() {
        return instance;
    }

    /**
     * Animates the pager to this page; onPageSelected then moves tempmyCal by index minus 1
     * months.
     */
    public void setMonth(int index) {
        mViewPager.setCurrentItem((index), true);
    }

    /**
     * Keeps the caller's Calendar object itself, so changes the caller makes later also move the
     * selected day.
     */
    public void setDate(Calendar calendar) {
        currentDate = calendar;
        currentDate.setTime(calendar.getTime());
    }

    /**
     * Parses each string with the yyyy-MM-dd pattern; strings that fail to parse are printed and
     * skipped. An empty list clears all reservations. The result replaces mReservedDates before
     * setData and adjustFragment read it.
     */
    public void setReservedDate(final int pos, ArrayList<String> mDates) {
        ArrayList<Calendar> cardDateList = new ArrayList<>();
        for (String date : mDates) {
            try {
                Calendar cal = (Calendar) Calendar.getInstance().clone();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                cal.setTime(sdf.parse(date));
                cardDateList.add(cal);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        mReservedDates = cardDateList;
        setData(pos);
        adjustFragment();
    }

    /**
     * instantiateItem returns each of the three pages' fragments, and those without a view yet are
     * skipped. Reserved dates are set before initView because initView already builds the grid.
     * Listeners are set last, so onYearChange during this pass reaches only a listener set by an
     * earlier pass.
     */
    public void adjustFragment() {
        mViewPager.setCurrentItem(1, false);
        for (int i = 0; i < 3; i++) {
            DateFragment fragment = (DateFragment) mViewPager.getAdapter().instantiateItem(mViewPager, i);
            ViewGroup mView = (ViewGroup) fragment.getView();
            if (mView != null) {
                fragment.setReserveDate(mReservedDates);
                fragment.initView(mView);
                fragment.setMonthHeader(tempmyCal, currentDate);
                fragment.setDateSelectListner(selectDateEvent, listener);
            }

        }
    }

    public interface YearListener {
        void onYearChange(int year);
    }

    /**
     * Same 42-cell Monday-first layout as DateFragment.getDateList, but the selected day comes
     * from the field currentDate.
     */
    private List<CalendarDate> getDateList(Calendar currentCg) {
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
            if (currentDate != null) {
                if (currentCg.get(Calendar.DAY_OF_MONTH) == currentDate.get(Calendar.DAY_OF_MONTH) && currentCg.get(Calendar.MONTH) == currentDate.get(Calendar.MONTH) && currentCg.get(Calendar.YEAR) == currentDate.get(Calendar.YEAR)) {
                    date.setIsFirstSelect(1);
                }
            } else {
                Calendar defaultDate = Calendar.getInstance();
                if (currentCg.get(Calendar.DAY_OF_MONTH) == defaultDate.get(Calendar.DAY_OF_MONTH) && currentCg.get(Calendar.MONTH) == defaultDate.get(Calendar.MONTH) && currentCg.get(Calendar.YEAR) == defaultDate.get(Calendar.YEAR)) {
                    date.setIsFirstSelect(1);
                }
            }
            if (mReservedDates != null && mReservedDates.size() != 0) {
                for (Calendar calendar : mReservedDates) {
                    //check if calendar date is already reserves
                    if (currentCg.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH) && currentCg.get(Calendar.MONTH) == calendar.get(Calendar.MONTH) && currentCg.get(Calendar.YEAR) == calendar.get(Calendar.YEAR))
                        date.setIsMeetingBooked(0);
                }
            }
            currentCg.add(Calendar.DATE, 1);
            mDateList.add(date);
        }
        return mDateList;
    }

    /**
     * Converts the pager position to its month and builds a grid adapter for it; the local
     * currentDate hides the field of the same name.
     */
    private void setData(final int pos) {
        Calendar currentDate = (Calendar) getCalendarByPosition(pos).clone();
        dateLists.clear();
        dateLists.addAll(getDateList((Calendar) currentDate.clone()));
        adapter = new GridAdapter(getContext(), currentDate, dateLists);
    }


    /**
     * Example: with baseYear B, a date in March of year B+1 gives MONTH_IN_ONE_YEAR + 2.
     */
    public int getPositionByCalendarInstance(Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        return (year - baseYear) * Constants.MONTH_IN_ONE_YEAR + month;
    }

    /**
     * Inverse of getPositionByCalendarInstance. Calendar applies all three set calls together, so
     * the result is the 1st of the target month even if today's day number is past that month's
     * end; the time of day is kept from now.
     */
    public Calendar getCalendarByPosition(int position) {
        int year = baseYear + (position / Constants.MONTH_IN_ONE_YEAR);
        int month = (position % Constants.MONTH_IN_ONE_YEAR);
        final Calendar cal = (Calendar) Calendar.getInstance().clone();

        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DATE, 1);
        return (Calendar) cal.clone();
    }

    public int getBaseYear() {
        Calendar cal = (Calendar) Calendar.getInstance().clone();
        return cal.get(Calendar.YEAR) - Constants.CALENDAR_BACK_YEAR_LIMIT;
    }

    /**
     * Counts from the back limit up to two years after the current year, so the total is
     * CALENDAR_BACK_YEAR_LIMIT + 2.
     */
    public int getTotalNoOfYears() {
        Calendar cal = (Calendar) Calendar.getInstance().clone();
        int currentYear = cal.get(Calendar.YEAR);
        int startYear = currentYear - Constants.CALENDAR_BACK_YEAR_LIMIT;
        int endYear = currentYear + 2;

        return endYear - startYear;

    }

    /**
     * Android calls onFinishInflate only for views inflated from XML, so a calendar built with
     * this constructor never runs initView.
     */
    public ScrollableMonthCalendar(Context context) {
        super(context);
        inflate(context, R.layout.view_scrollable_month_calendar, this);
        instance = this;
    }

    public ScrollableMonthCalendar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        inflate(context, R.layout.view_scrollable_month_calendar, this);
        instance = this;
        // Index 0 is the first attribute of the ScrollableMonthCalendar styleable; it defaults to
        // false, and recycle runs even if reading fails.
        TypedArray attr = context.getTheme().obtainStyledAttributes(
                attributeSet,
                R.styleable.ScrollableMonthCalendar,
                0, 0);

        try {
            isShadowNeeded = attr.getBoolean(0, false);
        } finally {
            attr.recycle();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (instance == null) {
            instance = this;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (instance == this) {
            instance = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Sets the base year, then seeds the pager with three months starting one month back. Each
     * entry is the 1st of its month because the day is set to 1 before any month is added.
     */
    private void initView() {
        baseYear = getBaseYear();
        mViewPager = (ViewPager) findViewById(R.id.viewPager);

        Calendar mCurrentTmp = Calendar.getInstance();
        ArrayList<Calendar> dateList = new ArrayList<>();
        mCurrentTmp.set(Calendar.DATE, 1);
        mCurrentTmp.add(Calendar.MONTH, -1);
        System.out.print("current month " + mCurrentTmp.get(Calendar.MONTH));
        for (int i = 0; i < 3; i++) {
            dateList.add((Calendar) mCurrentTmp.clone());
            mCurrentTmp.add(Calendar.MONTH, 1);
        }
        // Requires the view's context to be an AppCompatActivity; any other context throws
        // ClassCastException.
        mViewPager.setAdapter(new ViewPagerAdapter(((AppCompatActivity) getContext()).getSupportFragmentManager(), dateList, isShadowNeeded));
        mViewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(@NonNull View page, float position) {
                // Cancels the horizontal offset ViewPager gives each page, so all pages are drawn
                // at the same spot.
                page.setTranslationX(-1 * page.getWidth() * position);
            }
        });


        tempmyCal = dateList.get(0);
        // The value flag limits this to the first layout pass; the listener stays registered but
        // does nothing afterwards.
        mViewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!value) {
                    value = true;
                    adjustFragment();
                }
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Example: a swipe to page 2 adds 1 month to tempmyCal. When scrolling stops,
                // adjustFragment moves back to page 1, and that selection adds 0.
                currentIndex = i;
                tempmyCal.add(Calendar.MONTH, currentIndex - 1);
                if (monthChangeListener != null)
                    monthChangeListener.onMonthChange(i, tempmyCal);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                if (i == ViewPager.SCROLL_STATE_IDLE) {
                    adjustFragment();
                }
            }
        });
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Stored for getDateList here and handed to the fragments on the next adjustFragment.
     */
    public void onYearChangeListener(YearListener listener) {
        this.listener = listener;
    }

    public ViewPager getmViewPager() {
        return mViewPager;
    }

}
