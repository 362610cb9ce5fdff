/*
 * Stand-in of the Kontakt.io beacon SDK (com.kontakt.sdk.android), which is not served here.
 * Only the members the app calls; written from the app's calls.
 */
package com.kontakt.sdk.android.ble.manager.listeners;

/**
 * Told when a ProximityManager starts and stops scanning.
 */
public interface ScanStatusListener {

    void onScanStart();

    void onScanStop();
}
