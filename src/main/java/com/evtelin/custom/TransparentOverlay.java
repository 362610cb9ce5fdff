package com.evtelin.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * See-through view over the map above a bottom sheet. drawBitmap shows an icon (the tapped seat)
 * with its top-left corner at a point given in screen coordinates, so it stays over the same spot
 * of the map.
 */
public class TransparentOverlay extends View {

    private Bitmap bitmap;
    private float x;
    private float y;
    private final int[] location = new int[2];

    public TransparentOverlay(Context context) {
        super(context);
    }

    public TransparentOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TransparentOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void drawBitmap(float x, float y, Bitmap bitmap) {
        this.x = x;
        this.y = y;
        this.bitmap = bitmap;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null && !bitmap.isRecycled()) {
            getLocationOnScreen(location);
            canvas.drawBitmap(bitmap, x - location[0], y - location[1], null);
        }
    }
}
