/*
 * Static plane-geometry helpers on floats: the midpoint of two points, and their Euclidean
 * distance computed through Math.hypot.
 */
package com.example.indoormapview.mapview.utils;

import android.graphics.PointF;

public class MapMath {

    public static PointF getMidPointBetweenTwoPoints(float x1, float y1, float x2, float y2) {
        return new PointF((x1 + x2) / 2, (y1 + y2) / 2);
    }

    public static float getDistanceBetweenTwoPoints(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }
}
