/*
 * Dims the whole view with semi-transparent black and draws one bitmap above it at a map position
 * set through drawBitmap. draw maps the stored point through the matrix and divides by zoom to
 * cancel the canvas scale, so the bitmap's corner lands on the mapped screen point while its size
 * grows with zoom. Taps are ignored.
 */
package com.example.indoormapview.mapview.mapLayers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.example.indoormapview.mapview.MapView;

public class MapShadedLayer extends MapBaseLayer {

    Bitmap bitmap;
    Paint paint;
    float x, y;

    MapView mapview;

    public MapShadedLayer(MapView mapview) {
        super(mapview);
        this.mapview = mapview;
        paint = new Paint();
    }

    @Override
    public void onTouch(MotionEvent e) {
    }

    @Override
    public void draw(Canvas canvas, Matrix matrix, float currentZoom) throws InterruptedException {
        canvas.save();
        canvas.scale(currentZoom, currentZoom);

        paint.setColor(Color.parseColor("#80000000"));
        float[] pts = new float[]{x, y};
        matrix.mapPoints(pts);

        float[] origin = new float[]{0, 0};
        matrix.mapPoints(origin);

        // Dividing the view size by zoom makes the rectangle exactly cover the view once the
        // canvas is scaled.
        canvas.drawRect(0, 0, mapview.getWidth()/currentZoom, mapview.getHeight()/currentZoom, paint);

        float postX = pts[0] / currentZoom;
        float postY = pts[1] / currentZoom;

        paint.setColor(Color.WHITE);
        // Until drawBitmap is called, only the shade is drawn.
        if (bitmap != null)
            canvas.drawBitmap(bitmap, postX, postY, paint);

        canvas.restore();
    }

    /**
     * Only stores the values; they take effect on the next draw pass.
     */
    void drawBitmap(Bitmap bitmap, float x, float y) {
        this.bitmap = bitmap;
        this.x = x;
        this.y = y;
    }

}
