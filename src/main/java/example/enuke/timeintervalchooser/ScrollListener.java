/*
 * Callback receiving an integer position through OnScroll.
 */
package example.enuke.timeintervalchooser;

public interface ScrollListener {
  void OnScroll(int position);
}
