package com.example.indoormapview.mapview.mapLayers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Picture;
import android.view.MotionEvent;

import com.example.indoormapview.mapview.MapView;

/**
 * The floor plan, drawn under every other layer. defaultZoom is the zoom at which the whole plan
 * fits the view.
 */
public class MapLayer extends MapBaseLayer {
    private Picture image;
    public float defaultZoom = 1;

    public MapLayer(MapView mapView) {
        super(mapView);
    }

    public void setImage(Picture image) {
        this.image = image;
        initMapLayer(mapView.getContext());
    }

    public Picture getImage() {
        return image;
    }

    /**
     * Fits the plan into the view and centres it; the view's zoom becomes defaultZoom.
     */
    public void initMapLayer(Context context) {
        if (image == null || image.getWidth() <= 0 || image.getHeight() <= 0) return;
        float viewWidth = mapView.getWidth();
        float viewHeight = mapView.getHeight();
        if (viewWidth > 0 && viewHeight > 0) {
            defaultZoom = Math.min(viewWidth / image.getWidth(), viewHeight / image.getHeight());
        }
        mapView.getCurrentMatrix().setScale(mapView.getCurrentZoom(), mapView.getCurrentZoom());
        mapView.setCurrentZoom(defaultZoom, 0, 0);
        mapView.translate((viewWidth - image.getWidth() * defaultZoom) / 2,
                (viewHeight - image.getHeight() * defaultZoom) / 2);
    }

    @Override
    public void onTouch(MotionEvent event) {
    }

    @Override
    public void draw(Canvas canvas, Matrix currentMatrix, float currentZoom) {
        if (image == null) return;
        canvas.save();
        canvas.concat(currentMatrix);
        canvas.drawPicture(image);
        canvas.restore();
    }
}
