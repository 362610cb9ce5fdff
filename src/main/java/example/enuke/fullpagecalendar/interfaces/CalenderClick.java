/*
 * Callback that receives the Calendar of a tapped month item.
 */
package example.enuke.fullpagecalendar.interfaces;

import java.util.Calendar;

public interface CalenderClick {
  void onMonthClick(Calendar calendar);
}
