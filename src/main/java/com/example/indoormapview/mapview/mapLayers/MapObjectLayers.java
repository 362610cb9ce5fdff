/*
 * Holds custom objects keyed by id, draws each one's icon centered on its point mapped through the
 * view's current matrix, and reports taps on them. onTouch repeats draw's mapping and centering to
 * hit test, stopping at the first match. setZoom and setZoomWithUser first copy the current matrix
 * into the save matrix and then ask the view to zoom. setZoom targets one object; setZoomWithUser
 * targets a point between two positions, using a factor picked from their distance.
 */
package com.example.indoormapview.mapview.mapLayers;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;
import android.view.MotionEvent;

import com.example.indoormapview.mapview.MapView;
import com.example.indoormapview.mapview.components.CustomObjects;
import com.example.indoormapview.mapview.utils.math.Screen;
import com.example.indoormapview.mapview.utils.utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MapObjectLayers extends MapBaseLayer {

    private MarkIsClickListener listener;
    private Paint paint;
    private float radiusMark;


    Map<String, Object> objects = new HashMap<>();

    public MapObjectLayers(MapView mapView) {
        super(mapView);
        initLayer();
    }

    private void initLayer() {
        radiusMark = setValue(10);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    @Override
    public void onTouch(MotionEvent event) {
        try {
            Iterator iterator = objects.entrySet().iterator();
            while (iterator.hasNext()) {

                Map.Entry keyValue = (Map.Entry) iterator.next();
                CustomObjects customObject = (CustomObjects) keyValue.getValue();
                // Objects without an icon are neither drawn nor clickable.
                if (customObject.getIcon() == null)
                    continue;

                float _x = customObject.getPoint().x;
                float _y = customObject.getPoint().y;
                float[] pt = new float[2];
                pt[0] = _x;
                pt[1] = _y;
                mapView.getCurrentMatrix().mapPoints(pt);
                // Subtracting half the icon size matches draw, so the hit area is centered on the
                // mapped point.
                float x = (pt[0] / mapView.getCurrentZoom() - customObject.getIcon().getWidth() / 2);
                float y = (pt[1] / mapView.getCurrentZoom() - customObject.getIcon().getHeight() / 2);
                Log.d("clicked", "object is clicked");
                float touchX = event.getX() / mapView.getCurrentZoom();
                float touchY = event.getY() / mapView.getCurrentZoom();
                if (utils.doTapPointLiesInObj(touchX, touchY, x, y, customObject.getIcon().getHeight(), customObject.getIcon().getWidth())) {
                    mapView.isListenerCalled = false;
                    Log.d("clickListener", "object Clicked");
                    if (listener != null) {
                        listener.markIsClick(customObject);
                    }
                    // Stops at the first hit; HashMap order is unspecified, so which of several
                    // overlapping icons gets reported is not fixed.
                    break;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void draw(Canvas canvas, Matrix currentMatrix, float currentZoom) {
        canvas.save();
        // Mapped points divided by zoom on a canvas scaled by zoom land back at their screen
        // positions, while icons grow with zoom.
        canvas.scale(currentZoom, currentZoom);
        Iterator iterator = objects.entrySet().iterator();
        while (iterator.hasNext()) {

            Map.Entry keyValue = (Map.Entry) iterator.next();
            CustomObjects customObjects = (CustomObjects) keyValue.getValue();

            if (customObjects.getIcon() != null) {
                float _x = customObjects.getPoint().x;
                float _y = customObjects.getPoint().y;
                float[] pt = new float[2];
                pt[0] = _x;
                pt[1] = _y;
                currentMatrix.mapPoints(pt);
                float x = (pt[0] / currentZoom) - customObjects.getIcon().getWidth() / 2;
                float y = (pt[1] / currentZoom) - customObjects.getIcon().getHeight() / 2;
                canvas.drawBitmap(customObjects.getIcon(), x, y, paint);
            }
        }
        canvas.restore();
    }

    /**
     * Returns the layer's own map, so changes made through it show on the next draw.
     */
    public Map<String, Object> getObjects() {
        return objects;
    }


    public void setObjects(Map<String, Object> objectHashMap) {
        // Copying the entries keeps later changes to the caller's map out of this layer.
        this.objects.clear();
        this.objects.putAll(objectHashMap);
    }

    public void updateObject(Object o) {
        try {
            if (objects != null) {
                // Replaces any object with the same id; a value that isn't CustomObjects throws at
                // the cast, is logged, and leaves the map unchanged.
                CustomObjects updateObject = (CustomObjects) o;
                objects.put(updateObject.getId(), updateObject);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setMarkIsClickListener(MarkIsClickListener listener) {
        this.listener = listener;
    }

    public interface MarkIsClickListener {
        public void markIsClick(CustomObjects markObject);
    }

    /**
     * The object is looked up only for its icon height; an id missing from the map leaves it null
     * and the call throws NullPointerException. x reaches zoomMapToPos as its mapped screen value,
     * because dividing and multiplying by zoom cancel out. y becomes the mapped y plus half the
     * icon height times zoom. The view height is used both as the third argument and for the
     * screen zoom level.
     */
    public void setZoom(float x, float y, String currentObjectId) {
        CustomObjects customObjects = (CustomObjects) objects.get(currentObjectId);
        mapView.getSaveMatrix().set(mapView.getCurrentMatrix());
        float[] curPt = new float[2];
        curPt[0] = x;
        curPt[1] = y;
        mapView.getCurrentMatrix().mapPoints(curPt);
        float _x = curPt[0] / mapView.getCurrentZoom();
        float _y = curPt[1] / mapView.getCurrentZoom();
        mapView.zoomMapToPos(_x * mapView.getCurrentZoom(), (_y * 2 + customObjects.getIcon().getHeight()) / 2 * mapView.getCurrentZoom(), mapView.getHeight(), Screen.getScreenZoomLevel(mapView.getHeight()));

    }

    /**
     * Both points are mapped and divided by zoom. The target lies halfway from the first point to
     * the second point shifted by controleProperty and controlWidth. With _x1 100, _x2 300 and
     * controleProperty 40, m = (300 + 40 - 100) / 2 + 100 = 220.
     */
    public void setZoomWithUser(float x1, float y1, float x2, float y2, float controleProperty, float controlWidth) {
        mapView.getSaveMatrix().set(mapView.getCurrentMatrix());
        float[] curPt = new float[2];
        curPt[0] = x1;
        curPt[1] = y1;
        float[] curPt2 = new float[2];
        curPt2[0] = x2;
        curPt2[1] = y2;
        mapView.getCurrentMatrix().mapPoints(curPt);
        mapView.getCurrentMatrix().mapPoints(curPt2);

        float _x1 = curPt[0] / mapView.getCurrentZoom();
        float _y1 = curPt[1] / mapView.getCurrentZoom();
        float _x2 = curPt2[0] / mapView.getCurrentZoom();
        float _y2 = curPt2[1] / mapView.getCurrentZoom();

        float m = (_x2 + controleProperty - _x1) / 2 + _x1;
        float n = (_y2 + controlWidth - _y1) / 2 + _y1;
        int angle = 0;
        if (controleProperty > controlWidth)
            angle = 1;
        else if (controleProperty == controlWidth)
            angle = 0;
        else angle = -1;

        float viewWidth = mapView.getWidth();
        float zoomLevel = mapView.getCurrentZoom();
        // The distance between the two points, in unzoomed screen units, picks the zoom factor
        // below.
        double distannce = Math.sqrt(Math.pow((_x2 - _x1), 2) + Math.pow((_y2 - _y1), 2));
        Log.d("distance", distannce + " " + Screen.getScreenZoomLevel((int) (distannce * 2)));

        // 0.26 stays for distances of 2250 or more. Below that, the factor starts at 0.8 under 250
        // and falls by 0.05 every 250 units, so a distance of 600 gives 0.7.
        float min = (float) 0.26;
        double dist = distannce;
        if (dist < 250)
            min = (float) 0.8;
        else if (dist >= 250 && dist < 500)
            min = (float) 0.75;
        else if (dist >= 500 && dist < 750)
            min = (float) 0.7;
        else if (dist >= 750 && dist < 1000)
            min = (float) 0.65;
        else if (dist >= 1000 && dist < 1250)
            min = (float) 0.6;
        else if (dist >= 1250 && dist < 1500)
            min = (float) 0.55;
        else if (dist >= 1500 && dist < 1750)
            min = (float) 0.5;
        else if (dist >= 1750 && dist < 2000)
            min = (float) 0.45;
        else if (dist >= 2000 && dist < 2250)
            min = (float) 0.4;
        // The chosen factor is passed as the last argument, with the view height as the third.
        mapView.zoomMapToPos(m * mapView.getCurrentZoom(), n * mapView.getCurrentZoom(), mapView.getHeight(), min);

    }
}
