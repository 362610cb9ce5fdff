package com.example.indoormapview.mapview.utils.math;

public class Screen {
    public final static float SCALE = 0.7f;
    public final static int SMALLEST_SCREEN_SIZE = 540;

    /**
     * Get the screen zoom based on a config screen width
     * @param screenWidth screen Width
     * @return zoom level for the given screen width
     */
    public static float getScreenZoomLevel(int screenWidth){


        // A width of 1080 gives 1080 * 0.7 / 540 = 1.4, and 540 gives 0.7.
        return screenWidth * SCALE / SMALLEST_SCREEN_SIZE;
    }
}
