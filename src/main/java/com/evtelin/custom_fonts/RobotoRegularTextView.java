/*
 * Sets each RobotoRegularTextView to the regular Roboto face, shared through Fonts, the cache of
 * loaded faces.
 */
package com.evtelin.custom_fonts;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * TextView set in the regular face of assets/fonts/Roboto-Regular.ttf (see Fonts).
 */
public class RobotoRegularTextView extends AppCompatTextView {

    /**
     * The face is applied after super, so it keeps any text style set on the view; if loading
     * fails the view keeps its default face.
     */
    public RobotoRegularTextView(Context context) {
        super(context);
        Fonts.apply(this, "Roboto-Regular.ttf");
    }

    public RobotoRegularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Fonts.apply(this, "Roboto-Regular.ttf");
    }

    public RobotoRegularTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Fonts.apply(this, "Roboto-Regular.ttf");
    }
}
