package example.enuke.fullpagecalendar.pojo;

/**
 * One month of the year view: the name shown, the month's first day as Date.toString() text, and
 * the month name in the device locale.
 */
public class CalanderObject {
  private String displayMonth;
  private String currentMonth;
  private String monthName;

  public String getDisplayMonth() {
    return displayMonth;
  }

  public void setDisplayMonth(String displayMonth) {
    this.displayMonth = displayMonth;
  }

  public String getCurrentMonth() {
    return currentMonth;
  }

  public void setCurrentMonth(String currentMonth) {
    this.currentMonth = currentMonth;
  }

  public String getMonthName() {
    return monthName;
  }

  public void setMonthName(String monthName) {
    this.monthName = monthName;
  }
}
