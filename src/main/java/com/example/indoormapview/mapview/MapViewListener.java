/*
 * Receives MapView's map load result, called on its background loading thread.
 */
package com.example.indoormapview.mapview;

public interface MapViewListener {

    void onMapLoadSuccess();

    void onMapLoadFail();
}
