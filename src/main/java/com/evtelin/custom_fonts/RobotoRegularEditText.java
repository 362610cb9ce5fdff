/*
 * Sets each RobotoRegularEditText to the regular Roboto face, shared through Fonts, the cache of
 * loaded faces.
 */
package com.evtelin.custom_fonts;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * EditText set in the regular face of assets/fonts/Roboto-Regular.ttf (see Fonts).
 */
public class RobotoRegularEditText extends AppCompatEditText {

    /**
     * The face is applied after super, so it keeps any text style set on the view; if loading
     * fails the view keeps its default face.
     */
    public RobotoRegularEditText(Context context) {
        super(context);
        Fonts.apply(this, "Roboto-Regular.ttf");
    }

    public RobotoRegularEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        Fonts.apply(this, "Roboto-Regular.ttf");
    }

    public RobotoRegularEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Fonts.apply(this, "Roboto-Regular.ttf");
    }
}
