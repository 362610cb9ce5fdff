/*
 * Lays out the twelve months of one year in a three-column RecyclerView and reports taps on a
 * month through calenderClickEvent. init must run first: it inflates the layout, sets cal to
 * January 1 of the year and currentDate to the given date, and attaches the click listener to
 * mMonthList. Each size change then rebuilds monthList from cal and the month-name array. It also
 * installs a new FullPageCalendarViewAdapter whose grid height comes from the view height, and
 * currentDate picks the highlighted month.
 */
package example.enuke.fullpagecalendar.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import example.enuke.fullpagecalendar.adapter.FullPageCalendarViewAdapter;
import example.enuke.fullpagecalendar.interfaces.CalenderClick;
import example.enuke.fullpagecalendar.interfaces.RecyclerItemClickListener;
import example.enuke.fullpagecalendar.pojo.CalanderObject;
import example.honey.fullpagecalendar.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class FullPageCalendarView extends LinearLayout {

  private Calendar cal = Calendar.getInstance(Locale.ENGLISH);
  Calendar currentDate;
  ArrayList<CalanderObject> monthList = new ArrayList<>();
  public CalenderClick calenderClickEvent;
  private RecyclerView mMonthList;
  /**
   * Twelve display names indexed by zero-based month; getCalendarList reads array[0] to array[11].
   */
  String[] array;

  /**
   * This constructor uses the device locale's month names.
   */
  public FullPageCalendarView(Context context) {
    super(context);
    array = new String[12];
    Calendar month = Calendar.getInstance();
    for (int i = 0; i < 12; i++) {
      // A fixed year and day 1 give one valid date per month; the "LLLL" pattern yields the
      // stand-alone month name in the device locale.
      month.set(2000, i, 1);
      array[i] = new SimpleDateFormat("LLLL", Locale.getDefault()).format(month.getTime());
    }
  }

  public FullPageCalendarView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);

    Resources.Theme theme = context.getTheme();

    TypedArray typedArray = theme.obtainStyledAttributes(attrs, R.styleable.FullPageCalendarView, 0, 0);

    try {
      // getResourceId returns 0 when the month_array attribute is not set.
      int resId = typedArray.getResourceId(R.styleable.FullPageCalendarView_month_array, 0);
      array = typedArray.getResources().getStringArray(resId);
    } finally {
      // A TypedArray must be recycled, and finally does so even when the lookup throws.
      typedArray.recycle();
    }
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // Four rows of three months share the height, less 80 pixels each; e.g. h = 2000 gives 420.
    // mMonthList is set by initView, so init must have run before the first size change.
    setRecyclerView(h / 4 - 80);
  }

  /**
   * Parameters run year, day, month, and month is zero-based as Calendar.MONTH expects.
   */
  public void init(int year, int day, int month){
    inflate(getContext(), R.layout.view_custom_calendar, this);
    // Only the date moves to January 1 of year; the time of day taken when cal was created stays.
    cal.set(Calendar.MONTH, 0);
    cal.set(Calendar.DAY_OF_MONTH, 1);
    cal.set(Calendar.YEAR, year);

    currentDate = (Calendar) Calendar.getInstance().clone();
    currentDate.set(Calendar.MONTH, month);
    currentDate.set(Calendar.DAY_OF_MONTH, day);
    currentDate.set(Calendar.YEAR, year);

    initView();
  }

  @Override protected void onFinishInflate() {
    super.onFinishInflate();

  }

  private void initView() {
    mMonthList = findViewById(R.id.monthList);
    mMonthList.addOnItemTouchListener(
        new RecyclerItemClickListener(getContext(), mMonthList, new RecyclerItemClickListener.OnItemClickListener() {
          @Override public void onItemClick(View view, int position) {
            // Taps do nothing when no listener is set; position indexes monthList, the same list
            // object the adapter displays.
            if (calenderClickEvent != null) {
              CalanderObject calanderObject = monthList.get(position);

              Calendar cal = Calendar.getInstance();
              // Turns the stored epoch-millisecond string back into a Calendar for the callback.
              cal.setTime(new Date(Long.parseLong(calanderObject.getCurrentMonth())));

              if (calenderClickEvent != null){
                calenderClickEvent.onMonthClick(cal);
              }

            }
          }

          @Override public void onLongItemClick(View view, int position) {
            //long press event
          }
        }));
  }

  private void setRecyclerView(int height) {
    GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
    mMonthList.setLayoutManager(gridLayoutManager);
    mMonthList.setAdapter(new FullPageCalendarViewAdapter(getCalendarList(), height, currentDate));
  }

  private ArrayList<CalanderObject> getCalendarList() {
    // Builds January to December of the chosen year, anew on each size change. cal advances one
    // month per pass and is set back to January afterwards.
    monthList.clear();
    for (int i = 0; i < 12; i++) {
      Calendar mCal = (Calendar) cal.clone();
      CalanderObject calanderObject = new CalanderObject();
      calanderObject.setDisplayMonth(array[i]);
      calanderObject.setCurrentMonth(String.valueOf(mCal.getTimeInMillis()));
      SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMMM", Locale.getDefault());
      // Formatted from cal before it advances, so monthName names the same month as currentMonth.
      calanderObject.setMonthName(simpleDateFormat.format(cal.getTime()));
      monthList.add(calanderObject);
      cal.add(Calendar.MONTH, 1);
    }
    cal.add(Calendar.MONTH, -12);
    return monthList;
  }
}
