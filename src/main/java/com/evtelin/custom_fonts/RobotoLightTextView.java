package com.evtelin.custom_fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * TextView set in the light face of assets/fonts/Roboto-Light.ttf. The face is loaded once and shared;
 * without the asset the view keeps the default face. A bold or italic style from the layout is kept.
 */
public class RobotoLightTextView extends AppCompatTextView {

    private static Typeface typeface;

    public RobotoLightTextView(Context context) {
        super(context);
        setFont();
    }

    public RobotoLightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFont();
    }

    public RobotoLightTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFont();
    }

    private void setFont() {
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Light.ttf");
            } catch (RuntimeException e) {
                return;
            }
        }
        setTypeface(typeface, getTypeface() != null ? getTypeface().getStyle() : Typeface.NORMAL);
    }
}
