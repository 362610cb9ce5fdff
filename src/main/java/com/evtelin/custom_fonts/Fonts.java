package com.evtelin.custom_fonts;

import android.graphics.Typeface;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * The faces of assets/fonts/, each loaded once and shared by the views of this package. Without the
 * asset a view keeps the default face; a bold or italic style from the layout is kept.
 */
final class Fonts {

    private static final Map<String, Typeface> faces = new HashMap<>();

    private Fonts() {
    }

    static void apply(TextView view, String asset) {
        Typeface face = faces.get(asset);
        if (face == null) {
            try {
                face = Typeface.createFromAsset(view.getContext().getAssets(), "fonts/" + asset);
            } catch (RuntimeException e) {
                return;
            }
            faces.put(asset, face);
        }
        view.setTypeface(face, view.getTypeface() != null ? view.getTypeface().getStyle() : Typeface.NORMAL);
    }
}
