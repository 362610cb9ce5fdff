package com.example.indoormapview.mapview.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;

public class MapUtils {

    /**
     * Records the bitmap into a Picture of its size; null for a null bitmap.
     */
    public static Picture getPictureFromBitmap(Bitmap bitmap) {
        if (bitmap == null) return null;
        Picture picture = new Picture();
        Canvas canvas = picture.beginRecording(bitmap.getWidth(), bitmap.getHeight());
        canvas.drawBitmap(bitmap, 0, 0, null);
        picture.endRecording();
        return picture;
    }
}
