/*
 * Fills one month's 42-cell grid. Each cell shows the day number of a date from monthlyDates,
 * hides cells whose date falls outside the month held by currentDate, and marks today's date with
 * a white number on a blue circle. The dates are kept in this adapter rather than handed to
 * ArrayAdapter, so getCount, getItem and getPosition are overridden to read monthlyDates. getView
 * reuses convertView when one is given.
 */
package example.enuke.fullpagecalendar.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import example.honey.fullpagecalendar.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DateAdapter extends ArrayAdapter {

  private LayoutInflater mInflater;
  private Calendar currentDate;
  private ArrayList<Date> monthlyDates;
  private Context context;

  DateAdapter(final Context context, final ArrayList<Date> monthlyDates,
      final Calendar currentDate) {
    // No item list is passed to the super constructor; the overrides below read monthlyDates
    // instead.
    super(context, R.layout.single_date_layout);

    this.monthlyDates = monthlyDates;
    this.currentDate = currentDate;
    mInflater = LayoutInflater.from(context);
    this.context = context;
  }

  @NonNull @Override
  public View getView(int position, final View convertView, @NonNull final ViewGroup parent) {
    Date mDate = monthlyDates.get(position);
    Calendar dateCal = Calendar.getInstance();
    dateCal.setTime(mDate);
    int dayValue = dateCal.get(Calendar.DAY_OF_MONTH);
    int displayMonth = dateCal.get(Calendar.MONTH) + 1;
    int displayYear = dateCal.get(Calendar.YEAR);
    // Calendar months are zero-based, so both sides get +1 alike and only their equality matters.
    int currentMonth = currentDate.get(Calendar.MONTH) + 1;
    int currentYear = currentDate.get(Calendar.YEAR);
    View view = convertView;

    // A recycled view still carries the previous cell's text, colors and visibility, so the
    // branches below set them again.
    if (convertView == null) {
      view = mInflater.inflate(R.layout.single_date_layout, parent, false);
    }

    //Add day to calendar

    view.setBackgroundColor(Color.parseColor("#ffffff"));
    TextView cellNumber = (TextView) view.findViewById(R.id.calendar_date_id);
    cellNumber.setText(String.valueOf(dayValue));

    if (displayMonth == currentMonth && displayYear == currentYear) {
      cellNumber.setVisibility(View.VISIBLE);
      // Today comes from a fresh Calendar.getInstance() on each call; this branch already requires
      // the cell to be in currentDate's month and year, so comparing currentMonth and currentYear
      // also pins the cell's own month and year.
      if (dayValue == Calendar.getInstance().get(Calendar.DAY_OF_MONTH) && currentMonth == (
          Calendar.getInstance().get(Calendar.MONTH) + 1) && currentYear == Calendar.getInstance()
          .get(Calendar.YEAR)) {
        cellNumber.setTextColor(Color.WHITE);
        cellNumber.setBackgroundResource(R.drawable.small_circle_blue);
      } else {
        // Resetting to black on white clears today's circle from a recycled cell.
        cellNumber.setTextColor(Color.BLACK);
        cellNumber.setBackgroundColor(Color.parseColor("#ffffff"));
      }
    } else {
      // Cells outside the displayed month keep their slot in the grid but show no number.
      cellNumber.setVisibility(View.GONE);
    }

    return view;
  }

  @Override public int getCount() {
    return monthlyDates.size();
  }

  @Nullable @Override public Object getItem(int position) {
    return monthlyDates.get(position);
  }

  @Override public int getPosition(Object item) {
    return monthlyDates.indexOf(item);
  }
}
