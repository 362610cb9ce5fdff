package com.evtelin.custom;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout that tells its listener when the soft keyboard opens or closes. On each measure
 * it compares the window's visible frame with the root view: a gap of more than 100 dp at the
 * bottom counts as the keyboard. Only changes are reported.
 */
public class LinearLayoutThatDetectsSoftKeyboard extends LinearLayout {

    public interface Listener {
        void onSoftKeyboardShown(boolean isShowing);
    }

    private Listener listener;
    private Boolean keyboardShown;
    private final Rect visibleFrame = new Rect();

    public LinearLayoutThatDetectsSoftKeyboard(Context context) {
        super(context);
    }

    public LinearLayoutThatDetectsSoftKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        getWindowVisibleDisplayFrame(visibleFrame);
        int rootHeight = getRootView().getHeight();
        boolean shown = rootHeight > 0
                && rootHeight - visibleFrame.bottom > 100 * getResources().getDisplayMetrics().density;
        if (listener != null && keyboardShown != null && keyboardShown != shown) {
            listener.onSoftKeyboardShown(shown);
        }
        keyboardShown = shown;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
