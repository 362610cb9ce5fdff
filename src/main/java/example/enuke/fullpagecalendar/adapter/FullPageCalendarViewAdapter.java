/*
 * Binds one RecyclerView item per month: a capitalized month name above a GridView whose
 * DateAdapter receives 42 consecutive dates starting on the Monday on or before the 1st. Each
 * monthList entry's getCurrentMonth holds epoch milliseconds as a string, parsed here for both the
 * grid and the highlight check. A clone of the Calendar given to the constructor decides which
 * month name is drawn in the primary color. Every grid gets the GRID_HEIGHT passed in at
 * construction.
 */
package example.enuke.fullpagecalendar.adapter;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import example.enuke.fullpagecalendar.pojo.CalanderObject;
import example.honey.fullpagecalendar.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class FullPageCalendarViewAdapter
    extends RecyclerView.Adapter<FullPageCalendarViewAdapter.MyViewHolder> {

  private int GRID_HEIGHT;
  private ArrayList<CalanderObject> monthList;
  /**
   * Six rows of seven days; a month of 31 days starting six cells late still ends by cell 37.
   */
  private static final int MAX_CALENDAR_COLUMN = 42;
  private Calendar currentDateGlobal;

  public FullPageCalendarViewAdapter(ArrayList<CalanderObject> monthList, int GRID_HEIGHT,
      Calendar purchasedMonth) {
    this.monthList = monthList;
    this.GRID_HEIGHT = GRID_HEIGHT;
    // Cloned, so later changes to the caller's Calendar do not move the highlighted month.
    this.currentDateGlobal = ((Calendar) purchasedMonth.clone());
  }

  class MyViewHolder extends RecyclerView.ViewHolder {
    private TextView mMonthName;
    private GridView mDates;

    MyViewHolder(View itemView) {
      super(itemView);
      initView(itemView);
    }

    private void initView(View itemView) {
      mMonthName = itemView.findViewById(R.id.monthName);
      mDates = itemView.findViewById(R.id.dates);
    }
  }

  @NonNull @Override
  public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

    // Inflate an item view to display month name + dates

    View itemView = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.view_custom_calendar_row, parent, false);
    return new MyViewHolder(itemView);
  }

  @Override public void onBindViewHolder(@NonNull MyViewHolder holder,
      int position) {
    // Position is read from the holder, and the same index serves every monthList lookup below.
    int finalPosition = holder.getAdapterPosition();

    holder.mMonthName.setText(capitalizeString(monthList.get(finalPosition).getDisplayMonth()));
    Calendar cal = Calendar.getInstance();
    // The month is held as epoch milliseconds. The same Calendar is handed to DateAdapter as the
    // month to display.
    cal.setTime(new Date(Long.parseLong(monthList.get(finalPosition).getCurrentMonth())));

    holder.mDates.setAdapter(
        (new DateAdapter(holder.itemView.getContext(), setUpCalendarAdapter(cal), cal)));

    // Copies month, year and day from currentDateGlobal into a new Calendar; the Russian locale
    // only shapes monthName, which is used in the log line alone.
    Calendar runningMonthCal = Calendar.getInstance(new Locale("ru"));
    runningMonthCal.set(Calendar.MONTH, currentDateGlobal.get(Calendar.MONTH));
    runningMonthCal.set(Calendar.YEAR, currentDateGlobal.get(Calendar.YEAR));
    runningMonthCal.set(Calendar.DAY_OF_MONTH, currentDateGlobal.get(Calendar.DAY_OF_MONTH));

    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMMM", new Locale("ru"));
    String monthName = simpleDateFormat.format(runningMonthCal.getTime());
    Log.e("ssssssssss",
        monthName + " " + monthList.get(finalPosition).getCurrentMonth());
    // Highlight the running month text

    Calendar cal1 = (Calendar) Calendar.getInstance().clone();
    cal1.setTime(new Date(Long.parseLong(monthList.get(finalPosition).getCurrentMonth())));
    // Only the MONTH fields are compared. The matching item gets the primary color and every other
    // item is set to black, which also clears a color left on a recycled holder.
    if (runningMonthCal.get(Calendar.MONTH) == cal1.get(Calendar.MONTH)) {
      holder.mMonthName.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.colorPrimary));
    } else {
      holder.mMonthName.setTextColor(Color.BLACK);
    }

    // Each grid gets the fixed height computed by FullPageCalendarView plus a 5-pixel top margin;
    // requestLayout applies the new params.
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, GRID_HEIGHT);
    params.setMargins(0, 5, 0, 0);
    holder.mDates.setLayoutParams(params);
    holder.mDates.requestLayout();
  }

  @Override
  public int getItemCount() {
    return monthList.size();
  }

  private ArrayList<Date> setUpCalendarAdapter(final Calendar cal) {
    final ArrayList<Date> dayValueInCells = new ArrayList<>();
    // Works on a clone, so the Calendar also handed to DateAdapter as the displayed month keeps
    // its date.
    final Calendar mCal = (Calendar) cal.clone();

    //Set date to 1st of the month

    mCal.set(Calendar.DAY_OF_MONTH, 1);

    // Step back from the 1st to the Monday on or before it (a month
    // starting on Sunday goes back six days), then fill 42 cells
    // day by day into dayValueInCells.

    int dayOfWeek = mCal.get(Calendar.DAY_OF_WEEK);
    // Example: a 1st falling on Wednesday has DAY_OF_WEEK 4, so -(4 - 2) = -2 and the grid opens
    // on the preceding Monday; a Monday gives 0.
    int daysToBeAdded = -(dayOfWeek + (dayOfWeek == 1 ? 5 : -2));

    mCal.add(Calendar.DAY_OF_MONTH, daysToBeAdded);
    // Adding one day at a time lets Calendar roll over month and year ends, e.g. from 31 December
    // to 1 January.
    while (dayValueInCells.size() < MAX_CALENDAR_COLUMN) {
      dayValueInCells.add(mCal.getTime());
      mCal.add(Calendar.DAY_OF_MONTH, 1);
    }

    Log.d("ContentValues", "Number of date " + dayValueInCells.size());
    return dayValueInCells;
  }

  private String capitalizeString(String monthName) {
    // Upper-cases the first character and lower-cases the rest, e.g. "JANUARY" becomes "January";
    // an empty name makes substring(0, 1) throw.
    return (monthName.substring(0, 1).toUpperCase() + monthName.substring(1).toLowerCase());
  }
}
