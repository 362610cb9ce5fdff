package com.example.indoormapview.mapview.mapLayers;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.example.indoormapview.mapview.MapView;

/**
 * A layer of the map view. MapView draws the visible layers in key order and hands a tap to them
 * from the top down.
 */
public abstract class MapBaseLayer {
    protected MapView mapView;
    public boolean isVisible = true;

    public MapBaseLayer(MapView mapView) {
        this.mapView = mapView;
    }

    public abstract void onTouch(MotionEvent event);

    public abstract void draw(Canvas canvas, Matrix currentMatrix, float currentZoom) throws InterruptedException;

    /**
     * dp to pixels on the map view's display.
     */
    protected float setValue(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                mapView.getResources().getDisplayMetrics());
    }
}
