/*
 * Draws a bitmap through a transform matrix and hit tests touches against the bitmap's opaque
 * pixels. Touch events go to a MatrixGestureDetector, which is built on the same matrix with this
 * object as its listener. Its onChange callback invalidates the parent view, and draw renders with
 * that matrix. contains maps a screen point back into bitmap space through the inverse matrix.
 */
package com.example.indoormapview.mapview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

public class TouchManager implements MatrixGestureDetector.OnMatrixChangeListener {
    View parent;
    Bitmap bitmap;
    RectF bounds;
    Matrix matrix = new Matrix();
    Matrix inverse = new Matrix();
    MatrixGestureDetector mgd = new MatrixGestureDetector(matrix, this);

    public TouchManager(Context context, View parent, Bitmap bitmap) {
        this.parent = parent;
        this.bitmap = bitmap;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        bounds = new RectF(0, 0, w, h);
        // Starts the bitmap at a random offset of 50 to 100 pixels on each axis.
        matrix.postTranslate((float) Math.random() * 50 + 50, (float) Math.random() * 50 + 50);
    }

    public boolean contains(MotionEvent event) {
        // The inverse is recomputed on each call so it follows the latest matrix.
        matrix.invert(inverse);
        float[] pts = new float[2];
        pts[0] = event.getX();
        pts[1] = event.getY();
        inverse.mapPoints(pts);
        // bounds spans 0 to width and 0 to height, with the upper edges excluded, so the truncated
        // ints given to getPixel stay in range; getPixel throws for points outside the bitmap.
        if (!bounds.contains(pts[0], pts[1])) return false;
        // Avoid transparent regions of the image being considered clickable

        // Since the coordinates now relative to the original image, it is safe to access pixels
        int pixel = bitmap.getPixel((int) pts[0], (int) pts[1]);
        return Color.alpha(pixel) != 0;
    }

    public boolean onTouchEvent(MotionEvent event) {
        mgd.onTouchEvent(event);
        // Always returns true so the view keeps receiving the rest of the gesture.
        return true;
    }

    @Override
    public void onChange(Matrix mmatrix) {
        parent.invalidate();
    }

    public void draw(Canvas canvas) {
        canvas.drawBitmap(bitmap, matrix, null);
    }
}
