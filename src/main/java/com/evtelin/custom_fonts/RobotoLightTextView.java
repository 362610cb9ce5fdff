/*
 * Sets each RobotoLightTextView to the light Roboto face, shared through Fonts.
 */
package com.evtelin.custom_fonts;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * TextView set in the light face of assets/fonts/Roboto-Light.ttf (see Fonts).
 */
public class RobotoLightTextView extends AppCompatTextView {

    /**
     * The face is applied after super, so it keeps any text style set on the view; if loading
     * fails the view keeps its default face.
     */
    public RobotoLightTextView(Context context) {
        super(context);
        Fonts.apply(this, "Roboto-Light.ttf");
    }

    public RobotoLightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Fonts.apply(this, "Roboto-Light.ttf");
    }

    public RobotoLightTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Fonts.apply(this, "Roboto-Light.ttf");
    }
}
