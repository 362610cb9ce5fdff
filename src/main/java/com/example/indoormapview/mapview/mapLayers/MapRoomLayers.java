/*
 * Keeps a list of room rectangles in map coordinates, draws them through the map view's matrix,
 * and reports taps on them to a registered listener. Both draw and onTouch project each room's
 * top-left corner with the matrix and divide by the zoom, so width and height stay in unscaled
 * units and the tapped box matches the drawn one. The paint is a transparent stroke, so the drawn
 * rectangles are not visible. setRoomZoom centres the map on a room by handing a screen point to
 * the map view.
 */
package com.example.indoormapview.mapview.mapLayers;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;
import android.view.MotionEvent;

import com.example.indoormapview.mapview.MapView;
import com.example.indoormapview.mapview.components.RoomObject;
import com.example.indoormapview.mapview.utils.utils;

import java.util.ArrayList;
import java.util.Iterator;

public class MapRoomLayers extends MapBaseLayer {

    private Paint paint;
    private float radiusMark;
    private MarkIsClickListener listener;
    MapView mapView;
    private int num = -1;
    private boolean isClickMark = false;
    /**
     * Entries are cast to RoomObject wherever they are read.
     */
    ArrayList<Object> rooms = new ArrayList<>();

    public MapRoomLayers(MapView mapview) {
        super(mapview);
        this.mapView = mapview;
        initLayer();
    }

    private void initLayer() {
        radiusMark = setValue(10);
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.TRANSPARENT);
        paint.setAntiAlias(true);
    }

    @Override
    public void onTouch(MotionEvent e) {
        try {
            float postX, postY;
            for (Object obj : rooms) {
                float[] pts = new float[]{((RoomObject) obj).getxPos(), ((RoomObject) obj).getyPos()};
                mapView.getCurrentMatrix().mapPoints(pts);
                // The tap is divided by zoom below as well, so both sides of the hit test share
                // the same units as the room's width and height.
                postX = pts[0] / mapView.getCurrentZoom();
                postY = pts[1] / mapView.getCurrentZoom();

                if (utils.doTapPointLiesInObj(e.getX() / mapView.getCurrentZoom(), e.getY() / mapView.getCurrentZoom(), postX, postY, ((RoomObject) obj).getHeight(), ((RoomObject) obj).getWidth())) {
                    // The flag is cleared even when no listener is set.
                    mapView.isListenerCalled = false;
                    Log.d("clickListener","room Clicked");
                    if (listener != null) {
                        listener.markIsClick((RoomObject) obj);
                    }
                    // only the first room hit by the tap is reported
                    return;
                }
            }
        } catch (Exception ex) {
            // Any exception, such as an entry that is not a RoomObject, is printed and the tap is
            // dropped.
            ex.printStackTrace();
        }
    }

    @Override
    public void draw(Canvas canvas, Matrix matrix, float currentZoom) throws InterruptedException {
        canvas.save();
        // After this scale, a corner mapped to (200, 100) at zoom 2 is drawn at (100, 50), which
        // is (200, 100) on screen, while a width of 30 covers 60 pixels.
        canvas.scale(currentZoom, currentZoom);

        for (RoomObject obj : (ArrayList<RoomObject>) (ArrayList) rooms) {
            float[] pts = new float[]{obj.getxPos(), obj.getyPos()};
            matrix.mapPoints(pts);

            float postX = pts[0] / currentZoom;
            float postY = pts[1] / currentZoom;

            canvas.drawRect(postX, postY, postX + obj.getWidth(), postY + obj.getHeight(), paint);
        }

        canvas.restore();
    }


    /**
     * The given elements are copied into the layer's own list, so later changes to the caller's
     * list do not reach the layer.
     */
    public void setRooms(ArrayList<Object> rooms) {
        this.rooms.clear();
        this.rooms.addAll(rooms);
    }


    //--------------------------------- Interface -----------------------------------------------------------

    public interface MarkIsClickListener {
        void markIsClick(RoomObject object);
    }

    public void setMarkIsClickListener(MarkIsClickListener listener) {
        this.listener = listener;
    }

    /**
     * x and y are the room's top-left corner in map coordinates.
     */
    public void setRoomZoom(float x, float y, float room_width, float room_height, float duration) {
        mapView.getSaveMatrix().set(mapView.getCurrentMatrix());

        float[] pts = new float[]{x, y};
        mapView.getCurrentMatrix().mapPoints(pts);

        float postX = pts[0] / mapView.getCurrentZoom();
        float postY = pts[1] / mapView.getCurrentZoom();


        // ((postX * 2) + w) / 2 equals postX + w / 2, the rectangle's centre; for example, postX
        // 100 with width 40 gives 120, which becomes 240 on screen at zoom 2.
        float zoomPostX = ((postX * 2) + room_width) / 2;
        float zoomPostY = ((postY * 2) + room_height) / 2;

        mapView.zoomMapToPos(zoomPostX*mapView.getCurrentZoom(), zoomPostY*mapView.getCurrentZoom(), duration,.8f);
    }

}
