/*
 * A GestureDetector built over the RecyclerView classifies the touches it is fed. A completed
 * single tap makes onInterceptTouchEvent report the click and consume the event, while a long
 * press is reported straight from the detector's callback.
 */
package example.enuke.fullpagecalendar.interfaces;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns taps and long presses on a RecyclerView's children into item callbacks with the adapter
 * position of the child under the finger.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

  public interface OnItemClickListener {
    void onItemClick(View view, int position);

    void onLongItemClick(View view, int position);
  }

  private final OnItemClickListener mListener;
  private final GestureDetector mGestureDetector;

  public RecyclerItemClickListener(Context context, final RecyclerView recyclerView,
      OnItemClickListener listener) {
    mListener = listener;
    mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
      // Returning true is what makes the detector's onTouchEvent true when the finger lifts, the
      // one point where a click is sent.
      @Override public boolean onSingleTapUp(MotionEvent e) {
        return true;
      }

      @Override public void onLongPress(MotionEvent e) {
        // The child is looked up again at the press point because this callback comes from the
        // detector, not from onInterceptTouchEvent.
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (child != null && mListener != null) {
          mListener.onLongItemClick(child, recyclerView.getChildAdapterPosition(child));
        }
      }
    });
  }

  @Override public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
    View child = view.findChildViewUnder(e.getX(), e.getY());
    // Because of the short-circuit, the detector is fed only while a child lies under the finger
    // and a listener is set.
    if (child != null && mListener != null && mGestureDetector.onTouchEvent(e)) {
      mListener.onItemClick(child, view.getChildAdapterPosition(child));
      return true;
    }
    return false;
  }

  /**
   * Empty because only intercepted events that finish a tap are consumed.
   */
  @Override public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
  }

  @Override public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
  }
}
