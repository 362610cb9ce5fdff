/*
 * Sets each RobotoLightEditText to the light Roboto face, shared through Fonts.
 */
package com.evtelin.custom_fonts;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * EditText set in the light face of assets/fonts/Roboto-Light.ttf (see Fonts).
 */
public class RobotoLightEditText extends AppCompatEditText {

    /**
     * Fonts.apply runs after super, so the bold or italic style read by the superclass is kept; a
     * missing asset leaves the default face.
     */
    public RobotoLightEditText(Context context) {
        super(context);
        Fonts.apply(this, "Roboto-Light.ttf");
    }

    public RobotoLightEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        Fonts.apply(this, "Roboto-Light.ttf");
    }

    public RobotoLightEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Fonts.apply(this, "Roboto-Light.ttf");
    }
}
