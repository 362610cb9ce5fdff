package com.evtelin.callbacks;

/**
 * Marker for the listeners that AppController keeps per listener type (addUIListener,
 * getUIListeners, removeUIListener).
 */
public interface BaseUIListener {
}
