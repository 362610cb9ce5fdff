/*
 * Holds users keyed by id, draws each one's icon with a name label, hit-tests taps against those
 * icons, and zooms the map onto a user. Both draw and onTouch shift the user's point by (40, 30),
 * map it through the matrix, divide by zoom and centre the icon there, so the tappable box matches
 * the drawn icon. isVisible gates both drawing and touch handling, and the map view's ismapActive
 * flag further gates drawing. The listener is given the last matching user.
 */
package com.example.indoormapview.mapview.mapLayers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;
import android.view.MotionEvent;

import com.example.indoormapview.mapview.MapView;
import com.example.indoormapview.mapview.components.UsersObj;
import com.example.indoormapview.mapview.utils.SignatureHelper;
import com.example.indoormapview.mapview.utils.utils;

import java.util.HashMap;
import java.util.Map;

public class MapUserLayer extends MapBaseLayer {
    private Paint paint;
    private float radiusMark;
    private MarkIsClickListener listener;
    MapView mapView;
    /**
     * When false, draw and onTouch do nothing, but the stored users are kept.
     */
    boolean isVisible = true;
    /**
     * Values are cast to UsersObj wherever they are read.
     */
    Map<String, Object> users = new HashMap<>();
    SignatureHelper signatureHelperObject;
    Context con;

    public MapUserLayer(MapView mapview, Context con) {
        super(mapview);
        this.mapView = mapview;
        this.con = con;
        initLayer();
    }

    private void initLayer() {
        signatureHelperObject = new SignatureHelper();
        signatureHelperObject.setTypeFace(con,"fonts/Roboto-Regular.ttf");
        radiusMark = setValue(10);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    @Override
    public void onTouch(MotionEvent e) {
        if (isVisible) {
            try {
                // Holds the id of the last matching user in iteration order, so with overlapping
                // icons the HashMap's order decides which user is reported.
                String uuid = "";
                for (Map.Entry<String, Object> entry : users.entrySet()) {
                    UsersObj user = ((UsersObj) entry.getValue());
                    // The tap box is the drawn icon: shifted by (40, 30), then centred.
                    float[] pts = new float[]{user.getPoint().x + 40, user.getPoint().y + 30};
                    mapView.getCurrentMatrix().mapPoints(pts);
                    // getWidth() / 2 is integer division, so an icon 41 pixels wide is shifted
                    // left by 20.
                    float postX = pts[0] / mapView.getCurrentZoom() - user.getIcon().getWidth() / 2;
                    float postY = pts[1] / mapView.getCurrentZoom() - user.getIcon().getHeight() / 2;

                    if (utils.doTapPointLiesInObj(e.getX() / mapView.getCurrentZoom(), e.getY() / mapView.getCurrentZoom(), postX, postY, user.getIcon().getHeight(), user.getIcon().getWidth())) {
                        uuid = user.getId();
                    }
                }
                if (!uuid.isEmpty()) {
                    mapView.isListenerCalled = false;
                    Log.d("clickListener", "User Clicked");
                    if (listener != null) {
                        // The user is fetched again from the map by the id found in the loop.
                        Log.d("Server_test", ((UsersObj) users.get(uuid)).getUri());
                        listener.markIsClick(((UsersObj) users.get(uuid)));
                    }
                }

            } catch (Exception ex) {
                // Exceptions, such as a user with a null point or icon, are printed and the tap is
                // dropped.
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void draw(Canvas canvas, Matrix matrix, float currentZoom) {
        if (isVisible) {
            try {
                canvas.save();
                canvas.scale(currentZoom, currentZoom);
                for (Map.Entry<String, Object> entry : users.entrySet()) {
                    UsersObj user = ((UsersObj) entry.getValue());

                    float[] pts = new float[]{user.getPoint().x + 40, user.getPoint().y + 30};
                    matrix.mapPoints(pts);
                    // While this is false, no icons or labels are drawn, but the canvas is still
                    // saved and restored.
                    if (mapView.ismapActive) {
                        canvas.drawBitmap(user.getIcon(), (pts[0] / currentZoom) - user.getIcon().getWidth() / 2, (pts[1] / currentZoom) - user.getIcon().getHeight() / 2, paint);
                        // The mapped coordinates are passed without dividing by zoom, because
                        // drawLabeledBitmap does that division itself.
                        drawLabeledBitmap(user.getIcon(), user.getMarkerName(), canvas, pts[0], pts[1], user.isSelf(),currentZoom);
                    }
                }
                canvas.restore();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    /**
     * Replaces all stored users with copies of the given entries.
     */
    public void setUsers(Map<String, Object> users) {
        this.users.clear();
        this.users.putAll(users);
    }

    /**
     * Adds the user or replaces the entry with the same id; a null user throws on getId, which is
     * caught and printed, leaving the map unchanged.
     */
    public void updateUser(UsersObj newUser) {
        try {
            this.users.put(newUser.getId(), newUser);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }


    public interface MarkIsClickListener {
        void markIsClick(UsersObj object);
    }

    public void setMarkIsClickListener(MarkIsClickListener listener) {
        this.listener = listener;
    }

    /**
     * x and y give the top-left corner of the target; uid only selects whose icon size is used,
     * and an unknown id means no zoom. For example, postY 100 with an icon 48 high gives a centre
     * of 124, then 124 - 48 / 1.6 = 94; 1.6 is also passed as the last argument to zoomMapToPos.
     */
    public void setZoom(float x, float y, String uid, float duration) {
        UsersObj user = (UsersObj) users.get(uid);
        if (user != null) {
            mapView.getSaveMatrix().set(mapView.getCurrentMatrix());

            float[] pts = new float[]{x, y};
            mapView.getCurrentMatrix().mapPoints(pts);

            float postX = pts[0] / mapView.getCurrentZoom();
            float postY = pts[1] / mapView.getCurrentZoom();
            float diff = 1.6f;

            float zoomPostX = ((postX * 2) + user.getIcon().getWidth()) / 2;
            float zoomPostY = ((postY * 2) + user.getIcon().getHeight()) / 2;

            float zoomPostY2 = zoomPostY - user.getIcon().getHeight() / diff;

            mapView.zoomMapToPos(zoomPostX*mapView.getCurrentZoom(), zoomPostY2*mapView.getCurrentZoom(), duration, diff);
        }
    }

    /**
     * The same calculation as the id-based overload, with the target's height and width passed
     * explicitly (height first) instead of taken from an icon.
     */
    public void setZoom(float x, float y, float height, float width, float duration) {

        mapView.getSaveMatrix().set(mapView.getCurrentMatrix());

        float[] pts = new float[]{x, y};
        mapView.getCurrentMatrix().mapPoints(pts);

        float postX = pts[0] / mapView.getCurrentZoom();
        float postY = pts[1] / mapView.getCurrentZoom();

        float diff = 1.6f;
        float zoomPostX = ((postX * 2) + width) / 2;
        float zoomPostY = ((postY * 2) + height) / 2;

        float zoomPostY2 = zoomPostY - height / diff;

        mapView.zoomMapToPos(zoomPostX*mapView.getCurrentZoom(), zoomPostY2*mapView.getCurrentZoom(), duration, diff);
    }


    /**
     * Only users who are not self get a label, drawn at text size 20, anchored at the icon's
     * centre in canvas units and raised by 50 dp; the given bitmap is returned unchanged.
     */
    private Bitmap drawLabeledBitmap(Bitmap bitmap, String name, Canvas canvas, float postX, float postY, boolean isSelf,float currentZoom) {
        if (!isSelf) {
            signatureHelperObject.setStringSize(20);
            signatureHelperObject.drawSignatureLayer(canvas, (postX / currentZoom), (postY / currentZoom) - utils.getDp(50, mapView.getContext()), name, bitmap);
        }
        return bitmap;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setVisible(boolean visibility) {
        isVisible = visibility;
    }

    /**
     * Returns the layer's own map, so changes made through it affect what is drawn and tapped.
     */
    public Map<String, Object> getUsers() {
        return users;
    }

}
