package com.example.indoormapview.mapview.components;

import android.graphics.Bitmap;
import android.graphics.PointF;

/**
 * A custom object on the floor map, drawn centred on point with its normal or selected icon.
 */
public class CustomObjects {
    private String id;
    private PointF point;
    private Bitmap icon;
    private Bitmap selectedIcon;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public PointF getPoint() {
        return point;
    }

    public void setPoint(PointF point) {
        this.point = point;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public Bitmap getSelectedIcon() {
        return selectedIcon;
    }

    public void setSelectedIcon(Bitmap selectedIcon) {
        this.selectedIcon = selectedIcon;
    }
}
