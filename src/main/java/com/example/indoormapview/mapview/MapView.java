/*
 * Shows an indoor floor plan on a SurfaceView as a stack of layers keyed 0 to 6, drawn in key
 * order through one transform matrix. loadMap builds the base MapLayer on a background thread,
 * reports to MapViewListener, then enables touch and redraws. onTouchEvent turns one-finger drags
 * into clamped translations and two-finger gestures into clamped scaling, each rebuilt from
 * saveMatrix, the snapshot taken when the gesture began. Short releases count as taps and are
 * passed to the layers from top to bottom. refresh draws only after surfaceCreated has supplied
 * the holder, and several matrix helpers leave redrawing to the caller.
 */
package com.example.indoormapview.mapview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Picture;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.example.indoormapview.mapview.mapLayers.MapBaseLayer;
import com.example.indoormapview.mapview.mapLayers.MapLayer;
import com.example.indoormapview.mapview.utils.MapMath;
import com.example.indoormapview.mapview.utils.MapUtils;

import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class MapView extends SurfaceView implements SurfaceHolder.Callback {

    public interface MessageChanger {

        void onMessageChange(String isScroll);
    }


    /**
     * Layer keys in mapLayers; lower keys are drawn first and receive taps last, so key 0 holds
     * the base floor image underneath the others.
     */
    private final int MAP_LAYER = 0;
    private final int MAP_OBJECT_LAYER = 1;
    private final int MAP_CHAIR_LAYER = 2;
    private final int MAP_ROOM_LAYER = 3;
    private final int MAP_CURRENT_USER_LAYER = 4;
    private final int MAP_USER_LAYER = 5;
    //This is shaded layer use to show shaded polygon on floor
    private final int MAP_SHADED_LAYER = 6;
    /**
     * Set true before each tap dispatch and checked before every layer call, so a layer that
     * clears it stops delivery to the layers below it.
     */
    public boolean isListenerCalled;
    /**
     * Written by loadMap's background thread as well as the UI thread, hence a concurrent map.
     */
    ConcurrentHashMap<Integer, MapBaseLayer> mapLayers;
    private MapLayer mapLayer;
    /**
     * Last canvas locked by refresh; it has already been posted before refresh returns.
     */
    private Canvas canvas;
    private SurfaceHolder holder;
    /**
     * False while loading or after a failed load; onTouchEvent ignores every touch then.
     */
    private boolean isMapLoaded = false;
    /**
     * Snapshot of currentMatrix taken at touch down or second-finger down; each move rebuilds from
     * it so offsets are not compounded.
     */
    private Matrix saveMatrix = new Matrix();
    /**
     * Maps map coordinates to screen coordinates; every layer draws with it.
     */
    private Matrix currentMatrix = new Matrix();
    //DraggingMode
    private PointF startTouch = new PointF();
    /**
     * Midpoint of the two fingers at second-finger down, used as the scale pivot.
     */
    private PointF mid = new PointF();
    private int currentTouchState = TOUCH_STATE_NO;
    /**
     * currentZoom at the start of a two-finger gesture; the scale factor is applied to it.
     */
    private float saveZoom = 0;
    /**
     * Cumulative scale kept in step with currentMatrix; starts at 1 and gestures clamp it to the
     * range minZoom to maxZoom.
     */
    private float currentZoom = 1;
    private float minZoom = 0.1f;
    private float maxZoom = 2;
    /**
     * Distance from the first finger to mid at gesture start; later distances are divided by it to
     * get the scale factor.
     */
    private float oldDist = 0;
    private MessageChanger messageChanger;
    private MapViewListener mapViewListener = null;
    private boolean isDragable;

    public boolean ismapActive = true;

    /**
     * Last offset accepted during a drag that began on the image; tempDX and tempDY are reused
     * when a new position would uncover the view centre, and reset to 0 on each touch down.
     */
    float dx, dy, tempDX, tempDY;

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initMap();
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMap();
    }

    public MapView(Context context) {
        super(context);
        initMap();
    }

    public Matrix getCurrentMatrix() {
        return currentMatrix;
    }

    /**
     * Returns the live map itself, so changes made through it affect drawing and touch dispatch.
     */
    public ConcurrentHashMap<Integer, MapBaseLayer> getLayers() {
        return mapLayers;

    }

    public Canvas getCanvas() {
        return canvas;
    }

    public Matrix getSaveMatrix() {
        return saveMatrix;
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        holder = surfaceHolder;
        refresh();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i2, int i3) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

    }

    /**
     * Converts the bitmap to a Picture with MapUtils and loads it asynchronously like the overload
     * below.
     */
    void loadMap(Bitmap image) {
        loadMap(MapUtils.getPictureFromBitmap(image));

    }

    void loadMap(final Picture picture) {
        // Cleared first so touches are ignored until the new picture is in place.
        isMapLoaded = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (picture != null) {
                    // The base layer is created once and kept; later loads only replace its
                    // picture.
                    if (mapLayer == null) {
                        mapLayer = new MapLayer(MapView.this);
                        mapLayers.put(MAP_LAYER, mapLayer);
                    }

                    mapLayer.setImage(picture);
                    // The listener runs on the loading thread, before isMapLoaded is set and
                    // before the first draw.
                    if (mapViewListener != null)
                        mapViewListener.onMapLoadSuccess();
                    isMapLoaded = true;
                    // SurfaceView allows drawing from this worker thread; refresh does nothing
                    // until surfaceCreated has run.
                    refresh();
                } else {
                    // A null picture reports failure and leaves isMapLoaded false, so the view
                    // keeps ignoring touches.
                    if (mapViewListener != null)
                        mapViewListener.onMapLoadFail();
                }

            }
        }).start();

    }

    private void initMap() {
        // The view is its own surface callback, so surfaceCreated supplies the holder that refresh
        // draws into.
        getHolder().addCallback(this);
        mapLayers = new ConcurrentHashMap<Integer, MapBaseLayer>();

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (!isMapLoaded) {

            return false;
        }

        // Masking strips the pointer index so secondary-finger events match ACTION_POINTER_DOWN
        // and ACTION_POINTER_UP.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                Log.d("states", "action down " + event.getX() + " " + event.getY());
                // touchState 0 marks a touch with no move yet; ACTION_MOVE sets it to 2, and
                // ACTION_UP treats 0 as a tap.
                touchState=0;
                tempDX = 0;
                tempDY = 0;

                // Snapshot so every scroll move is applied to the matrix as it was at touch down.
                saveMatrix.set(currentMatrix);
                startTouch.set(event.getX(), event.getY());
                 currentTouchState = TOUCH_STATE_SCROLL;
                return true;

            case MotionEvent.ACTION_UP:
                isDragable = true;
                Log.d("states", "action up " + event.getX() + " " + event.getY());
                // Taps are only considered when the release point falls on the floor image.
                if (withFloorPlan(event.getX(), event.getY())) {
                    float x = startTouch.x - event.getX();
                    float y = startTouch.y - event.getY();

                    float xFloat = x;
                    float yFloat = y;

                    // Absolute displacement between touch down and release.
                    if (xFloat < 0) {
                        xFloat = x * -1;
                    }
                    if (yFloat < 0) {
                        yFloat = y * -1;
                    }
                    // A tap is a touch with no move, or one that ended within 50 px of its start
                    // on both axes; e.g. down at (100,100) and up at (130,80) gives 30 and 20, so
                    // the layers get the event.
                    if (touchState == 0 || (xFloat < 50 && yFloat < 50)) {
                        Log.d("touchhh", "Screen " + event.getX() + " " + event.getY());
                        isListenerCalled = true;
                        // Top layers first: keys from size-1 down to 0.
                        for (int i = mapLayers.size() - 1; i >= 0; i--) {
                            if (isListenerCalled && mapLayers.get(i) != null)
                                mapLayers.get(i).onTouch(event);
                        }
                    }
                }
                currentTouchState = TOUCH_STATE_NO;

                return true;

            case MotionEvent.ACTION_POINTER_DOWN:
                Log.d("states", "action pointer down " + event.getX() + " " + event.getY());
                // Only the second finger starts a pinch; a third finger changes nothing.
                if (event.getPointerCount() == 2) {
                    saveMatrix.set(currentMatrix);
                    saveZoom = currentZoom;
                    // startTouch and oldDist use the first finger, since event.getX() without an
                    // index reads pointer 0, so oldDist is half the finger spacing.
                    startTouch.set(event.getX(0), event.getY(0));
                    currentTouchState = TOUCH_STATE_TWO_POINTED;
                    mid = midPoint(event);
                    oldDist = distance(event.getX(), event.getY(), mid);
                    return true;
                }
                return true;

            case MotionEvent.ACTION_POINTER_UP:
                Log.d("states", "action pointer up " + event.getX() + " " + event.getY());
                // Lifting any finger ends the gesture; moves are ignored until a new touch down or
                // a new second finger.
                currentTouchState = TOUCH_STATE_NO;
                return true;
            case MotionEvent.ACTION_MOVE:
                Log.d("states", "action move " + event.getX() + " " + event.getY());
                // Any move rules out the no-move tap case; the 50 px rule in ACTION_UP still
                // applies.
                touchState = 2;
                switch (currentTouchState) {
                    case TOUCH_STATE_SCROLL:
                        // Restarting from the touch-down matrix makes the offset below the total
                        // since touch down.
                        currentMatrix.set(saveMatrix);

                        float[] f = new float[9];
                        // Values 2 and 5 are the translation and 0 and 4 the scale, so widthMatrix
                        // and heightMatrix are the image's on-screen size.
                        currentMatrix.getValues(f);
                        float xMatrix = f[2];
                        float yMatrix = f[5];
                        float widthMatrix = mapLayer.getImage().getWidth() * (f[0]);
                        float heightMatrix = mapLayer.getImage().getHeight() * (f[4]);
                        Log.d("matrixDimension", event.getX() - startTouch.x + xMatrix + " " + yMatrix + (event.getY() - startTouch.y) + " " + widthMatrix + " " + heightMatrix);

                        // Drags starting on the image keep the view centre covered; drags starting
                        // off it use the per-axis rules in the else branch.
                        if (withFloorPlan(startTouch.x, startTouch.y)) {
                            // Panning is only allowed once zoomed in past the layer's defaultZoom.
                            if (mapLayer.defaultZoom < currentZoom) {
                                // Accept the move only if the image's left and top edges stay at
                                // or before the view centre and its right and bottom edges at or
                                // beyond it; e.g. width 1000, xMatrix -200, on-screen width 1500:
                                // a drag of +600 puts the left edge at 400 and the right at 1900
                                // and is accepted, while +800 puts the left edge at 600 and is
                                // rejected.
                                if ((event.getX() - startTouch.x + xMatrix <= getWidth() * 0.5
                                        && xMatrix + (event.getX() - startTouch.x) + widthMatrix >= getWidth() - getWidth() * 0.5) &&
                                        (event.getY() - startTouch.y + yMatrix <= getHeight() * 0.5
                                                && yMatrix + (event.getY() - startTouch.y) + heightMatrix >= getHeight() - getHeight() * 0.5)) {
                                    dx = event.getX() - startTouch.x;
                                    dy = event.getY() - startTouch.y;
                                    tempDX = dx;
                                    tempDY = dy;
                                } else {
                                    // Rejected: fall back to the last accepted offset, and drop an
                                    // axis whose offset points toward the half of the view the
                                    // touch started in.
                                    dy = tempDY;
                                    dx = tempDX;
                                    if (dx > 0) {
                                        if (startTouch.x > getWidth() * 0.5) {
                                            dx = 0;
                                        }
                                    } else {
                                        if (startTouch.x < getWidth() * 0.5) {
                                            dx = 0;
                                        }
                                    }

                                    if (dy > 0) {
                                        if (startTouch.y > getHeight() * 0.5) {
                                            dy = 0;
                                        }
                                    } else {
                                        if (startTouch.y < getHeight() * 0.5) {
                                            dy = 0;
                                        }
                                    }
                                }
                                currentMatrix.postTranslate(dx, dy); // image translation
                            }
                        } else {
                            if (mapLayer.defaultZoom < currentZoom) {
                                // Touch began off the image: start from the raw offset and clamp
                                // per axis so an edge moving toward the centre stops there.
                                float moveX = event.getX() - startTouch.x;
                                float moveY = event.getY() - startTouch.y;

                                if (moveX > 0) {
                                    Log.d("directionsForMapView", "Left to Right " + (moveX + xMatrix));
                                    // Moving right would push the left edge past the centre; if
                                    // the touch began left of the image, the edge stops at the
                                    // centre, e.g. width 1000, xMatrix 300 and a drag of 400 from
                                    // x 100 gives moveX 200. getWidth() / 2 is integer division.
                                    if (moveX + xMatrix > (getWidth() / 2)) {
                                        Log.d("directionsForMapView", "1");
                                        if (startTouch.x < xMatrix) {
                                            Log.d("directionsForMapView", "2");
                                            moveX = getWidth() / 2 - xMatrix;
                                        } else {
                                            if (startTouch.x > widthMatrix) {
                                                Log.d("directionsForMapView", "3");
                                                moveX = event.getX() - startTouch.x;
                                            }
                                        }
                                    } else {
                                        Log.d("directionsForMapView", "4");
                                        moveX = event.getX() - startTouch.x;
                                    }
                                } else {
                                    // Moving left: if the touch began right of the image and the
                                    // finger is left of the centre, the offset puts the right edge
                                    // exactly on the centre.
                                    if (startTouch.x < xMatrix) {
                                        moveX = event.getX() - startTouch.x;
                                    } else if (startTouch.x > xMatrix + widthMatrix) {
                                        if (event.getX() > (getWidth() / 2)) {
                                            if (xMatrix + (event.getX() - startTouch.x) + widthMatrix <= (getWidth() / 2)) {
                                                moveX = 0;
                                            } else {
                                                moveX = event.getX() - startTouch.x;
                                            }
                                        } else {
                                            moveX = (getWidth() / 2) - (xMatrix + widthMatrix);
                                        }
                                    } else {
                                        moveX = event.getX() - startTouch.x;
                                    }
                                }

                                // Vertical counterpart of the horizontal rules above.
                                if (moveY > 0) {

                                    if (moveY + yMatrix > (getHeight() / 2)) {
                                        if (startTouch.y < yMatrix) {
                                            moveY = getHeight() / 2 - yMatrix;
                                        } else {
                                            if (startTouch.y > heightMatrix) {
                                                moveY = event.getY() - startTouch.y;
                                            } else {
                                                // no vertical movement when the touch started inside the map height
                                                moveY = 0;
                                            }
                                        }
                                    } else {

                                        moveY = event.getY() - startTouch.y;
                                    }
                                } else {

                                    if (startTouch.y < yMatrix) {
                                        moveY = event.getY() - startTouch.y;
                                    } else if (startTouch.y > yMatrix + heightMatrix) {
                                        if (event.getY() > (getHeight() / 2)) {
                                            if (yMatrix + (event.getY() - startTouch.y) + heightMatrix <= (getHeight() / 2)) {
                                                moveY = 0;

                                            } else {
                                                moveY = event.getY() - startTouch.y;
                                            }
                                        } else {
                                            moveY = (getHeight() / 2) - (yMatrix + heightMatrix);
                                        }
                                    } else {
                                        moveY = event.getY() - startTouch.y;
                                    }
                                }

                                currentMatrix.postTranslate(moveX, moveY);
                            }
                        }

                        // Redraws on each scroll move.
                        refresh();
                        return true;

                    case TOUCH_STATE_SCALE:

                        currentMatrix.set(saveMatrix);
                        float currentDist = distance(event.getX(), event.getY(), mid);
                        float s = currentDist / oldDist;
                        if (saveZoom * s < (minZoom)) {
                            s = (minZoom) / saveZoom;
                        } else if (saveZoom * s > (maxZoom)) {
                            s = maxZoom / saveZoom;
                        }
                        currentZoom = saveZoom * s;
                        Log.d("currentZoomScale", s + " " + currentZoom);
                        if (currentZoom >= 0.18f) {

                            currentMatrix.postScale(s, s, mid.x, mid.y);
                        } else {
                            mapLayer.initMapLayer(getContext());
                        }
                        return true;

                    case TOUCH_STATE_TWO_POINTED:
                        // Passes the first finger's position; statePointed scales and redraws.
                        statePointed(event.getX(), event.getY());
                        break;
                }
                break;
        }

        return true;
    }

    /**
     * Rebuilds the matrix from the snapshot and scales it about mid by the ratio of the first
     * finger's current to starting distance from mid, clamped so saveZoom * s stays between
     * minZoom and maxZoom; e.g. saveZoom 1, oldDist 100 and a current distance of 150 give s 1.5,
     * while 250 would give 2.5 and is cut to 2.
     */
    private void statePointed(float x, float y) {
        currentMatrix.set(saveMatrix);
        float currentDist = distance(x, y, mid);
        float s = currentDist / oldDist;
        if (saveZoom * s < (minZoom)) {
            s = (minZoom) / saveZoom;
        } else if (saveZoom * s > (maxZoom)) {
            s = maxZoom / saveZoom;
        }
        currentZoom = saveZoom * s;
        // At or below the layer's defaultZoom the matrix is not scaled and initMapLayer runs
        // instead, though currentZoom still takes the clamped value.
        if (currentZoom > mapLayer.defaultZoom)
            currentMatrix.postScale(s, s, mid.x, mid.y);

        else
            mapLayer.initMapLayer(getContext());

        refresh();
    }

    private PointF midPoint(MotionEvent event) {
        return MapMath.getMidPointBetweenTwoPoints(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
    }

    private float distance(float x, float y, PointF mid) {
        return MapMath.getDistanceBetweenTwoPoints(x, y, mid.x, mid.y);
    }

    /**
     * Maps a point through the inverse of currentMatrix, turning screen coordinates into map
     * coordinates; if the matrix cannot be inverted the inverse stays identity and the point comes
     * back unchanged.
     */
    public float[] convertMapXYToScreenXY(float mapX, float mapY) {
        Matrix inverseMatrix = new Matrix();
        float[] floats = new float[2];
        floats[0] = mapX;
        floats[1] = mapY;
        currentMatrix.invert(inverseMatrix);
        inverseMatrix.mapPoints(floats);

        return floats;
    }

    public void refresh() {

        if (holder != null) {
            // lockCanvas returns null when the surface is not ready, and nothing is drawn then.
            canvas = holder.lockCanvas();

            if (canvas != null) {
                // Clears to white so the previous frame does not show through.
                canvas.drawColor(Color.WHITE);

                if (mapLayer != null) {
                    // Puts the base layer back at key 0 if it was removed.
                    if (!mapLayers.containsKey(MAP_LAYER)) {
                        mapLayers.put(MAP_LAYER, mapLayer);
                    }
                    if (isMapLoaded) {
                        // Draws keys 0 up to one less than the entry count in ascending order, so
                        // later keys paint over earlier ones; missing keys are skipped by the null
                        // check.
                        for (int i = 0; i < mapLayers.size(); i++) {
                            MapBaseLayer layer = mapLayers.get(i);
                            if (layer != null && layer.isVisible) {
                                // A failing layer is logged and skipped, so the other layers still
                                // draw and the canvas still gets posted.
                                try {
                                    layer.draw(canvas, currentMatrix, currentZoom);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }

                holder.unlockCanvasAndPost(canvas);

            }

        }

    }

    /**
     * True when the screen point, mapped into map coordinates, lies strictly inside the image
     * bounds; points on an edge count as outside.
     */
    public boolean withFloorPlan(float x, float y) {
        float[] floats = convertMapXYToScreenXY(x, y);
        if (floats[0] > 0 && floats[0] < mapLayer.getImage().getWidth() && floats[1] > 0 && floats[1] < mapLayer.getImage().getHeight()) {
            return true;
        }
        return false;
    }

    /**
     * Scales by the ratio to the current zoom about the given pivot, so the matrix's total scale
     * follows zoom; e.g. going from 1.5 to 3 scales by 2. No redraw.
     */
    public void setCurrentZoom(float zoom, float transX, float transY) {
        this.getCurrentMatrix().postScale(zoom/this.currentZoom, zoom/this.currentZoom, transX, transY);
        this.currentZoom = zoom;
    }

    /**
     * Adds a screen-space offset without redrawing.
     */
    public void translate(float transX, float transY) {
        this.getCurrentMatrix().postTranslate(transX, transY);
    }

    /**
     * Each add method stores its layer under a fixed key, replacing any layer already there.
     */
    void addLayer(MapBaseLayer l) {
        addObjects(l, layerType.MAP_LAYER);
    }

    void addChairLayer(MapBaseLayer l) {
        addObjects(l, layerType.MAP_CHAIR_LAYER);
    }

    void setMapViewListener(MapViewListener mapViewListener) {
        this.mapViewListener = mapViewListener;
    }

    void addObjectLayer(MapBaseLayer l) {
        addObjects(l, layerType.MAP_OBJECT_LAYER);
    }

    void addCurrentUserLayer(MapBaseLayer l) {
        addObjects(l, layerType.MAP_CURRENT_USER_LAYER);
    }

    void addRoomLayer(MapBaseLayer l) {
        if (l != null) {
            addObjects(l, layerType.MAP_ROOM_LAYER);
        }
    }

    void addUserLayer(MapBaseLayer l) {
        addObjects(l, layerType.MAP_USER_LAYER);
    }

    public void addShadedLayer(MapBaseLayer l) {
        addObjects(l, layerType.MAP_SHADED_LAYER);
    }

    /**
     * Removes only the shaded overlay, then redraws.
     */
    void removeShadedLayer() {
        mapLayers.remove(MAP_SHADED_LAYER);
        refresh();
    }

    void clear() {
        if (mapLayers != null) {
            // Removes keys 1 to 6, keeping the base map layer at key 0, then redraws.
            for (int i = 1; i <= MAP_SHADED_LAYER; i++) {
                mapLayers.remove(i);
            }
        }
        refresh();
    }

    public float getCurrentZoom() {
        return currentZoom;
    }

    /**
     * Starts from saveMatrix, moves (transX, transY) to (getWidth() / 2, W / 2), then scales about
     * that point by zoom / currentZoom, redrawing after each step; e.g. a 1000-wide view with W
     * 800 and target (700, 300) translates by (-200, 100).
     */
    public void zoomMapToPos(final float transX, final float transY, final float W, final float zoom) {
        getCurrentMatrix().set(saveMatrix);
        getCurrentMatrix().postTranslate(this.getWidth() / 2 - transX, W / 2 - transY);
        refresh();
        getCurrentMatrix().postScale(zoom / this.getCurrentZoom(), zoom / this.getCurrentZoom(), this.getWidth() / 2, W / 2);
        this.currentZoom = zoom;
        refresh();
    }

    /**
     * Shifts the matrix so an image wider than the view leaves no gap at either side, and one no
     * wider than the view has its left edge on the view's left; the vertical axis works the same
     * with top and bottom. E.g. view width 1000 with the image mapped to left 50, right 1550 gives
     * delta.x -50. No redraw.
     */
    public void rebound() {
        RectF imageRect = new RectF(0, 0, mapLayer.getImage().getWidth(), mapLayer.getImage().getHeight());
        getCurrentMatrix().mapRect(imageRect);
        RectF viewRect = new RectF(0, 0, getWidth(), getHeight());

        PointF delta = new PointF(0f, 0f);

        if (imageRect.width() > viewRect.width()) {
            if (imageRect.left > viewRect.left) {
                delta.x = viewRect.left - imageRect.left;
            }
            if (imageRect.right < viewRect.right) {
                delta.x = viewRect.right - imageRect.right;
            }

        } else {
            delta.x = viewRect.left - imageRect.left;
        }

        if (imageRect.height() > viewRect.height()) {
            if (imageRect.top > viewRect.top) {
                delta.y = viewRect.top - imageRect.top;
            }
            if (imageRect.bottom < viewRect.bottom) {
                delta.y = viewRect.bottom - imageRect.bottom;
            }
        } else {
            delta.y = viewRect.top - imageRect.top;
        }

        getCurrentMatrix().postTranslate(delta.x, delta.y);
    }

    /**
     * Ignores null, maps the enum to its int key and stores the layer there, replacing any
     * existing one.
     */
    public void addObjects(MapBaseLayer l, layerType m) {
        if (l == null)
            return;
        int layertype = -1;
        switch (m) {
            case MAP_SHADED_LAYER:
                layertype = MAP_SHADED_LAYER;
                break;
            case MAP_CHAIR_LAYER:
                layertype = MAP_CHAIR_LAYER;
                break;
            case MAP_LAYER:
                layertype = MAP_LAYER;
                break;
            case MAP_CURRENT_USER_LAYER:
                layertype = MAP_CURRENT_USER_LAYER;
                break;
            case MAP_OBJECT_LAYER:
                layertype = MAP_OBJECT_LAYER;
                break;
            case MAP_ROOM_LAYER:
                layertype = MAP_ROOM_LAYER;
                break;
            case MAP_USER_LAYER:
                layertype = MAP_USER_LAYER;
                break;
        }
        if (layertype != -1)
            mapLayers.put(layertype, l);
        sortbykey();
    }


    /**
     * Reinserts all entries in ascending key order. Entries in the snapshot are never removed, so
     * a refresh or touch on another thread always finds them.
     */
    public void sortbykey() {
        TreeMap<Integer, MapBaseLayer> sorted = new TreeMap<Integer, MapBaseLayer>();

        // The TreeMap iterates its keys in ascending numeric order.
        sorted.putAll(mapLayers);
        mapLayers.putAll(sorted);
    }


    /**
     * Mirrors the int layer keys; addObjects maps each constant explicitly, so the declaration
     * order is not relied on.
     */
    private enum layerType {
        MAP_LAYER, MAP_OBJECT_LAYER, MAP_CHAIR_LAYER, MAP_ROOM_LAYER, MAP_CURRENT_USER_LAYER, MAP_USER_LAYER, MAP_SHADED_LAYER;

    }

    /**
     * A touch point in map coordinates: the inverse of currentMatrix, as in convertMapXYToScreenXY.
     * For example, scale 2 and translate (100, 0) turn the touch (300, 50) into (100, 25).
     */
    public float[] convertTouchEventToMapCoOrdinate(float x, float y) {
        return convertMapXYToScreenXY(x, y);
    }


    public void onScrollChange(MessageChanger messageChanger) {
        this.messageChanger = messageChanger;
    }

    //Touch mode for Map
    private final static int TOUCH_STATE_NO = 0;
    /**
     * Gesture modes held in currentTouchState.
     */
    private final static int TOUCH_STATE_SCROLL = 1;
    private final static int TOUCH_STATE_SCALE = 2;
    private final static int TOUCH_STATE_TWO_POINTED = 4;
    /**
     * -1 before the first touch, 0 after touch down, 2 after any move.
     */
    int touchState = -1;

}
