/*
 * Stand-in of the Kontakt.io beacon SDK (com.kontakt.sdk.android), which is not served here.
 * Only the members the app calls; written from the app's calls.
 */
package com.kontakt.sdk.android.ble.manager.listeners.simple;

import com.kontakt.sdk.android.ble.manager.listeners.ScanStatusListener;

/**
 * ScanStatusListener that ignores everything; override what is needed.
 */
public class SimpleScanStatusListener implements ScanStatusListener {

    @Override
    public void onScanStart() {
    }

    @Override
    public void onScanStop() {
    }
}
