/*
 * Keeps chair objects keyed by id and draws the icons of those whose map id matches utils.mapId.
 * Each icon's top-left corner sits on the chair point mapped through the view's current matrix.
 * onTouch repeats the same mapping to find the touched chair, overlays it on a new shaded layer
 * and notifies the listener. zoomChairToPosition aims the view at the chair's table. setChairs
 * replaces the whole set, while updateChair adds or replaces one entry.
 */
package com.example.indoormapview.mapview.mapLayers;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.example.indoormapview.mapview.MapView;
import com.example.indoormapview.mapview.components.ChairObj;
import com.example.indoormapview.mapview.utils.math.Screen;
import com.example.indoormapview.mapview.utils.utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MapChairLayer extends MapBaseLayer {
    private MarkIsClickListener listener;
    private int num = -1;
    private boolean isClickMark = false;
    private float radiusMark;
    private Paint paint;
    MapView mapView;
    /**
     * Values are cast to ChairObj when read, so any other type throws ClassCastException in
     * onTouch or draw, where it is caught and logged and the rest of that pass is skipped.
     */
    Map<String, Object> chairs = new HashMap<>();

    public MapChairLayer(MapView mapView) {
        super(mapView);
        this.mapView = mapView;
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
            Iterator iterator = chairs.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry keyValue = (Map.Entry) iterator.next();
                ChairObj chairObj = (ChairObj) keyValue.getValue();
                if (chairObj.getIcon() == null)
                    continue;
                // Like draw, only chairs whose map id matches utils.mapId are hit tested.
                if (!chairObj.getCurrentMapId().equalsIgnoreCase(utils.mapId))
                    continue;
                float _x = chairObj.getPoint().x;
                float _y = chairObj.getPoint().y;
                float[] pt = new float[2];
                pt[0] = _x;
                pt[1] = _y;
                // No icon offset is subtracted, so the chair point is the icon's top-left corner,
                // matching draw.
                mapView.getCurrentMatrix().mapPoints(pt);
                float x = pt[0] / mapView.getCurrentZoom();
                float y = pt[1] / mapView.getCurrentZoom();
                float touchX = event.getX() / mapView.getCurrentZoom();
                float touchY = event.getY() / mapView.getCurrentZoom();

                if (utils.doTapPointLiesInObj(touchX, touchY, x, y, chairObj.getIcon().getHeight(), chairObj.getIcon().getWidth())) {
                    // A hit adds a new shaded layer showing the chair's icon, keeps the icon's
                    // spot on screen as the touched point and refreshes the view. It also clears
                    // ismapActive and isListenerCalled before notifying the listener.
                    MapShadedLayer shadedLayer = new MapShadedLayer(mapView);
                    shadedLayer.drawBitmap(chairObj.getIcon(), chairObj.getPoint().x, chairObj.getPoint().y);
                    mapView.addShadedLayer(shadedLayer);
                    // pt still holds the mapped coordinates from before the division by zoom, so
                    // the stored touch point is in view pixels.
                    chairObj.setTouchedX(pt[0]);
                    chairObj.setTouchedY(pt[1]);
                    mapView.refresh();
                    mapView.ismapActive = false;
                    mapView.isListenerCalled = false;
                    if (listener != null) {
                        listener.markIsClick(chairObj);
                    }
                    // Only the first hit in HashMap iteration order is handled; that order is
                    // unspecified, so overlapping chairs have no fixed priority.
                    break;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void draw(Canvas canvas, Matrix currentMatrix, float currentZoom) throws InterruptedException {
        canvas.save();

        // Scaling the canvas by zoom while dividing mapped points by it keeps positions on screen
        // and makes icons grow with zoom.
        canvas.scale(currentZoom, currentZoom);
        Iterator iterator = chairs.entrySet().iterator();

        try {

            while (iterator.hasNext()) {

                Map.Entry keyValue = (Map.Entry) iterator.next();
                ChairObj chairObj = (ChairObj) keyValue.getValue();
                if (chairObj.getIcon() == null)
                    continue;

                if (chairObj.getCurrentMapId().equalsIgnoreCase(utils.mapId)) {
                    float _x = chairObj.getPoint().x;
                    float _y = chairObj.getPoint().y;
                    float[] pt = new float[2];
                    pt[0] = _x;
                    pt[1] = _y;
                    currentMatrix.mapPoints(pt);
                    float x = pt[0] / currentZoom;
                    float y = pt[1] / currentZoom;
                    canvas.drawBitmap(chairObj.getIcon(), x, y, paint);

                }
            }
        }catch (Exception e){
            // An exception stops drawing the remaining chairs, but restore below still runs, so
            // save and restore stay balanced.
            e.printStackTrace();
        }

        canvas.restore();
    }

    public void setChairs(Map<String, Object> markObjectHashMap) {
        // Clearing and then copying means later changes to the caller's map don't reach this
        // layer.
        this.chairs.clear();
        this.chairs.putAll(markObjectHashMap);
    }

    public void updateChair(Object o) {
        if (chairs != null) {
            ChairObj chairObj = (ChairObj) o;
            // An entry with the same id is replaced; a new id is added.
            chairs.put(chairObj.getId(), chairObj);
        }
    }

    public void setMarkIsClickListener(MarkIsClickListener listener) {
        this.listener = listener;
    }

    public interface MarkIsClickListener {
        public void markIsClick(ChairObj markObject);
    }

    /**
     * Targets the table, not the chair. The table corner is mapped and divided by zoom, then half
     * the table width and half the table height are added, and a quarter of the table height
     * divided by the screen zoom level is subtracted. For a table 100 high at level 2, middleY =
     * _y + 50 - 12.5. The same level is passed to zoomMapToPos together with currentWidth.
     */
    public void zoomChairToPosition(ChairObj chairObj, float currentWidth) {
        mapView.getSaveMatrix().set(mapView.getCurrentMatrix());
        float[] curPt = new float[2];
        curPt[0] = chairObj.getTableX();
        curPt[1] = chairObj.getTableY();
        mapView.getCurrentMatrix().mapPoints(curPt);
        float _x = curPt[0] / mapView.getCurrentZoom();
        float _y = curPt[1] / mapView.getCurrentZoom();

        float middleX = (_x * 2 + chairObj.getTableWidth()) / 2;
        float middleY = (_y * 2 + chairObj.getTableHeight()) / 2 - (chairObj.getTableHeight() / 4 / Screen.getScreenZoomLevel(mapView.getWidth()));
        mapView.zoomMapToPos(middleX * mapView.getCurrentZoom(), middleY * mapView.getCurrentZoom(), currentWidth, Screen.getScreenZoomLevel(mapView.getWidth()));

    }

}
