package com.evtelin.custom;

import com.evtelin.server_request.CustomObjectDictionaryData;

/**
 * Told when a custom object on the map is tapped.
 */
public interface OnCustomClickListener {
    void onObjectsClick(CustomObjectDictionaryData customObject);
}
