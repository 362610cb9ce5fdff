/*
 * Sets each RobotoMediumTextView to the medium Roboto face, shared through Fonts.
 */
package com.evtelin.custom_fonts;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * TextView set in the medium face of assets/fonts/Roboto-Medium.ttf (see Fonts).
 */
public class RobotoMediumTextView extends AppCompatTextView {

    /**
     * The face is applied after super, so it keeps any text style set on the view; if loading
     * fails the view keeps its default face.
     */
    public RobotoMediumTextView(Context context) {
        super(context);
        Fonts.apply(this, "Roboto-Medium.ttf");
    }

    public RobotoMediumTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Fonts.apply(this, "Roboto-Medium.ttf");
    }

    public RobotoMediumTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Fonts.apply(this, "Roboto-Medium.ttf");
    }
}
