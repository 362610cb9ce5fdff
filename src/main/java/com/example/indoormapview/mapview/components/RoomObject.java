/*
 * Mutable rectangle with an id: top-left corner (xPos, yPos) plus width and height, all integers
 * that start at 0. Its right edge is xPos + width, so xPos 10 with width 40 spans 10 to 50. The
 * getxPos and getyPos accessors are named as they stand.
 */
package com.example.indoormapview.mapview.components;

/**
 * A meeting room's tap area on the floor map, in map coordinates.
 */
public class RoomObject {
    private String id;
    private int xPos;
    private int yPos;
    private int width;
    private int height;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getxPos() {
        return xPos;
    }

    public void setxPos(int xPos) {
        this.xPos = xPos;
    }

    public int getyPos() {
        return yPos;
    }

    public void setyPos(int yPos) {
        this.yPos = yPos;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
