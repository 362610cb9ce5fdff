/*
 * Draws a text label on a canvas as a white rounded box with a grey drop shadow and black text
 * centred in it, below a point. setTypeFace stores the Context that drawSignatureLayer passes to
 * utils.getDp, so it must be called before drawing.
 */
package com.example.indoormapview.mapview.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;

public class SignatureHelper {

    Paint paint;
    TextPaint text_Paint;
    RectF rectf;
    Context context;
    Rect rec;

    public SignatureHelper() {
        init();
    }

    public void init() {
        paint = new Paint();
        paint.setColor(Color.WHITE);
        text_Paint = new TextPaint();
        text_Paint.setColor(Color.BLACK);
        text_Paint.bgColor = Color.RED;
        text_Paint.setTextAlign(Paint.Align.CENTER);
        rec = new Rect();
    }

    public void setStringSize(float size) {
        text_Paint.setTextSize(size);
    }

    public void setTypeFace(Context context, String assetPath) {
        Typeface font = Typeface.createFromAsset(context.getAssets(), assetPath);
        text_Paint.setTypeface(font);
        this.context = context;
    }

    public void drawSignatureLayer(Canvas canvas, float x, float y, String text, Bitmap image) {
        text_Paint.getTextBounds(text, 0, text.length(), rec);

        // The shadow is blurred by 10 px and shifted 2 px down, so the box seems to float above
        // the map.
        paint.setShadowLayer(10.0f, 0.0f, 2.0f, 0xffcccccc);
        // offset from the vertical center to the text baseline
        float height =  (text_Paint.descent()-text_Paint.ascent())/2-text_Paint.descent();
        // The box is the text width plus 5 dp on each side around x, and its top is 1.5 bitmap
        // heights plus 3 dp below y. For example, a 40 px bitmap with y = 100 gives a top of 160
        // px plus 3 dp, and the box is the text height plus 10 dp tall.
        RectF background = new RectF(x - rec.width() / 2 - utils.getDp(5, context), y + (image.getHeight()) + image.getHeight() / 2 + utils.getDp(3, context),
                x - rec.width() / 2 + rec.width()
                        + utils.getDp(5, context),
                y +(image.getHeight()) + image.getHeight() / 2 + utils.getDp(3, context) + rec.height() + utils.getDp(10, context)
        );
        canvas.drawRoundRect(background, 110, 110, paint);
        // Centre alignment sets x, and the baseline offset centres the glyphs vertically in the
        // box.
        canvas.drawText(text, background.centerX(), background.centerY() + height, text_Paint);
    }
}
