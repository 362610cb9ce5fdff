/*
 * Mutable holder of an id and a map point, both null until set; the point is kept by reference, so
 * changing that PointF later moves the beacon.
 */
package com.example.indoormapview.mapview.components;

import android.graphics.PointF;

/**
 * The signed-in user's position on the floor map.
 */
public class BeaconObject {
    private String id;
    private PointF point;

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
}
