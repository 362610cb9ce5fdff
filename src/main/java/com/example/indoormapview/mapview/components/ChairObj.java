/*
 * Mutable record for one chair: its id and name, the point and icon it is drawn with, the id of
 * the map it belongs to, an integer table box and the float position of the last tap. Every
 * accessor reads or writes its field with no checks or copies. Unset strings, the point and the
 * icon stay null, and the numbers stay zero.
 */
package com.example.indoormapview.mapview.components;

import android.graphics.Bitmap;
import android.graphics.PointF;

/**
 * A workplace on the floor map: its icon at point, the table box it belongs to, and the screen
 * spot where its icon was last tapped.
 */
public class ChairObj {
    private String id;
    private String name;
    private PointF point;
    private Bitmap icon;
    private String currentMapId;
    /**
     * The table box is its top-left corner plus width and height, the same shape
     * utils.doTapPointLiesInObj takes; that method counts the edges as inside, so tableX 10 with
     * tableWidth 40 matches taps from x 10 to x 50.
     */
    private int tableX;
    private int tableY;
    private int tableWidth;
    private int tableHeight;
    /**
     * Holds whatever coordinates the caller passed and changes only through its setters, so it
     * keeps the previous tap until it is set again.
     */
    private float touchedX;
    private float touchedY;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getCurrentMapId() {
        return currentMapId;
    }

    public void setCurrentMapId(String currentMapId) {
        this.currentMapId = currentMapId;
    }

    public int getTableX() {
        return tableX;
    }

    public void setTableX(int tableX) {
        this.tableX = tableX;
    }

    public int getTableY() {
        return tableY;
    }

    public void setTableY(int tableY) {
        this.tableY = tableY;
    }

    public int getTableWidth() {
        return tableWidth;
    }

    public void setTableWidth(int tableWidth) {
        this.tableWidth = tableWidth;
    }

    public int getTableHeight() {
        return tableHeight;
    }

    public void setTableHeight(int tableHeight) {
        this.tableHeight = tableHeight;
    }

    public float getTouchedX() {
        return touchedX;
    }

    public void setTouchedX(float touchedX) {
        this.touchedX = touchedX;
    }

    public float getTouchedY() {
        return touchedY;
    }

    public void setTouchedY(float touchedY) {
        this.touchedY = touchedY;
    }
}
