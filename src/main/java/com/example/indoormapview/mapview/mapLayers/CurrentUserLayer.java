/*
 * Draws one marker for the current beacon and reports taps on it. getBitmap builds the marker by
 * stamping a picture, passed through utils.getCircularBitmap and scaled by density, onto a
 * background. It records the background's size in iconWidth and iconHeight, which draw and onTouch
 * use to shift the marker so its center sits on the beacon point. Both methods map that corner
 * through the view's current matrix and divide by zoom, working in the space left after
 * canvas.scale. setBeacon swaps the beacon and may call setZoom; a hit switches to the selected
 * marker until releaseSelectedIcon restores the normal one.
 */
package com.example.indoormapview.mapview.mapLayers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;
import android.view.MotionEvent;

import com.example.indoormapview.R;
import com.example.indoormapview.mapview.MapView;
import com.example.indoormapview.mapview.components.BeaconObject;
import com.example.indoormapview.mapview.utils.utils;

public class CurrentUserLayer extends MapBaseLayer {
    BeaconClick listener;
    Paint paint = new Paint();
    Context context;
    boolean isZoomRequest;
    private float iconWidth;
    private float iconHeight;
    BeaconObject oldBeacon = null;
    BeaconObject currentBeacon;
    Bitmap icon;

    public CurrentUserLayer(MapView mapView, Context context) {
        super(mapView);
        this.context = context;
        icon = getBitmap(context, false);
    }

    /**
     * Any exception is caught and ignored, including one from a null currentBeacon before
     * setBeacon has run, so such a touch does nothing.
     */
    @Override
    public void onTouch(MotionEvent event) {
        try {
            float _x = currentBeacon.getPoint().x - iconWidth / 2;
            float _y = currentBeacon.getPoint().y - iconHeight / 2;
            float[] pt = new float[2];
            pt[0] = _x;
            pt[1] = _y;
            // The icon corner, offset as in draw, is mapped to the screen, then both it and the
            // touch are divided by zoom. The hit test then works in the same unzoomed space that
            // draw uses after canvas.scale.
            mapView.getCurrentMatrix().mapPoints(pt);
            float x = pt[0] / mapView.getCurrentZoom();
            float y = pt[1] / mapView.getCurrentZoom();
            float touchX = event.getX() / mapView.getCurrentZoom();
            float touchY = event.getY() / mapView.getCurrentZoom();

            if (utils.doTapPointLiesInObj(touchX, touchY, x, y, icon.getHeight(), icon.getWidth())) {
                // The marker keeps its selected form until releaseSelectedIcon is called.
                icon = getBitmap(context, true);
                mapView.isListenerCalled = false;
                Log.d("clickListener","User Clicked");
                if (listener != null) {
                    listener.onBeaconClick(currentBeacon);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void draw(Canvas canvas, Matrix currentMatrix, float currentZoom) throws InterruptedException {
        canvas.save();
        canvas.scale(currentZoom, currentZoom);
        // Nothing is drawn until setBeacon has supplied a beacon with a point.
        if (currentBeacon!=null && currentBeacon.getPoint() != null) {
            float _x = currentBeacon.getPoint().x - iconWidth / 2;
            float _y = currentBeacon.getPoint().y - iconHeight / 2;
            float[] pt = new float[2];
            pt[0] = _x;
            pt[1] = _y;
            currentMatrix.mapPoints(pt);
            float x = pt[0] / currentZoom;
            float y = pt[1] / currentZoom;
            // Drawing at x,y on a canvas scaled by currentZoom puts the marker back at its mapped
            // screen position, while the bitmap itself is enlarged by the zoom.
            canvas.drawBitmap(icon, x, y, paint);
        }
        canvas.restore();
    }

    public void setBeacon(BeaconObject beacon, boolean isZoomRequest, float duration) {

        // oldBeacon keeps the first beacon ever set; later calls replace only currentBeacon.
        if (oldBeacon == null)
            this.oldBeacon = beacon;
        this.currentBeacon = beacon;

        // duration is passed as setZoom's third argument, which goes on to zoomMapToPos.
        if (isZoomRequest)
            setZoom(beacon.getPoint().x, beacon.getPoint().y, duration);
    }

    public void onClick(BeaconClick listener) {
        this.listener = listener;
    }

    public interface BeaconClick {
        public void onBeaconClick(BeaconObject beaconObject);
    }

    /**
     * state false gives the normal marker and true the selected one; only the background resource
     * differs. The constructor calls this, so iconWidth and iconHeight are set before the first
     * draw or touch.
     */
    private Bitmap getBitmap(Context context, boolean state) {
        Bitmap bgBitmap = null;
        Bitmap urlBitmap = null;
        if (!state) {
            bgBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.white_cir);
            urlBitmap = utils.getBitmapFromVectorDrawable(context, R.drawable.ic_yota_guy_round_blue);
        } else {
            bgBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.blue_cir);
            urlBitmap = utils.getBitmapFromVectorDrawable(context, R.drawable.ic_yota_guy_round_blue);
        }
        int bgWidth = bgBitmap.getWidth();
        int bgHeight = bgBitmap.getHeight();
        iconHeight = bgHeight;
        iconWidth = bgWidth;
        // Scales the background to its own size, so its dimensions stay as decoded.
        bgBitmap = Bitmap.createScaledBitmap(bgBitmap, bgWidth, bgHeight, true);
        return mergeBitmaps(bgBitmap, urlBitmap, context);
    }

    private Bitmap mergeBitmaps(Bitmap overlay, Bitmap bitmap, Context context) {
        Bitmap combined = null;
        try {
            if (bitmap != null) {
                Resources resources = context.getResources();
                float scale = resources.getDisplayMetrics().densityDpi;
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                options.outHeight = bitmap.getHeight();
                options.outWidth = bitmap.getWidth();
                options.inJustDecodeBounds = false;
                // deci is densityDpi / 420. At 420 dpi, deci is 1, and the picture is scaled to 80
                // by 80 and placed at 16.7, 11.7. At 560 dpi, deci is about 1.33, giving 106
                // pixels.
                float deci = scale / 420;
                bitmap = utils.getCircularBitmap(bitmap);
                int resize = (int) ((40) * deci * 2);
                bitmap = Bitmap.createScaledBitmap(bitmap, resize, resize, true);
                // combined takes the background's size and config; if the picture is null or any
                // step throws, null is returned.
                combined = Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), overlay.getConfig());
                Canvas canvas = new Canvas(combined);
                Matrix matrix = new Matrix();
                canvas.drawBitmap(overlay, matrix, null);
                canvas.drawBitmap(bitmap, (16.7f * deci), (11.7f * deci), new Paint());
                bitmap.recycle();

            }

        } catch (Exception e) {
            e.printStackTrace();

        }
        return combined;


    }

    public void releaseSelectedIcon() {
        icon = getBitmap(context, false);
    }


    /**
     * Copies the current matrix into the save matrix, then maps the point to the screen and
     * divides by zoom. middleX adds half the icon width. middleY adds half the icon height and
     * subtracts height / 1.6, so with an 80 pixel icon, middleY = _y + 40 - 50 = _y - 10. Both
     * values are multiplied back by zoom before zoomMapToPos.
     */
    public void setZoom(float x, float y, float currZoom) {
        try {
            mapView.getSaveMatrix().set(mapView.getCurrentMatrix());
            float[] curPt = new float[2];
            curPt[0] = x;
            curPt[1] = y;
            mapView.getCurrentMatrix().mapPoints(curPt);
            float _x = curPt[0] / mapView.getCurrentZoom();
            float _y = curPt[1] / mapView.getCurrentZoom();
            float middleX = (_x * 2 + icon.getWidth()) / 2;
            float middleY = (_y * 2 + icon.getHeight()) / 2 - icon.getHeight() / 1.6f;
            mapView.zoomMapToPos(middleX * mapView.getCurrentZoom(), middleY * mapView.getCurrentZoom(), currZoom, 1.6f);
        } catch (NullPointerException n) {
            n.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
