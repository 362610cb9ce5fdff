package example.enuke.timeintervalchooser;

/**
 * Callback for the interval chooser's chosen dates and the done action.
 */
public interface OnDateSetListener {

  /**
   * Receives the chosen end date.
   */
  void getToDate(String toDate);

  /**
   * Receives the chosen start date.
   */
  void getFromDate(String fromDate);

  /**
   * Called when user click on done click
   */
  void onDoneClick();
}
