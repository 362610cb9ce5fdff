// Stand-in of the mobile-keys SDK (not served by any registry): written from its callers in this tree.
package com.assaabloy.mobilekeys.api;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.Reader;
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionCallback;
import com.assaabloy.mobilekeys.api.ble.RssiSensitivity;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;

/**
 * Scans for door readers with the scan configuration given at initialization. There is no radio
 * here: a test tells the controller that a reader opened with {@link #simulateReaderOpened}, and
 * the registered {@link ReaderConnectionCallback}s hear of it on the main looper.
 */
public class ReaderConnectionController {

    private Context context;
    private ScanConfiguration scanConfiguration;
    private boolean scanning;

    ReaderConnectionController() {
    }

    synchronized void start(Context context, ScanConfiguration scanConfiguration) {
        this.context = context;
        this.scanConfiguration = scanConfiguration;
        this.scanning = false;
    }

    public synchronized ScanConfiguration getScanConfiguration() {
        return scanConfiguration;
    }

    public synchronized boolean isScanning() {
        return scanning;
    }

    public synchronized void startScanning() {
        if (scanConfiguration == null) {
            throw new IllegalStateException("The SDK is not initialized");
        }
        scanning = true;
    }

    public synchronized void stopScanning() {
        scanning = false;
    }

    /**
     * Test hook: a reader was reached with the given signal strength (dBm) and opened. It counts
     * only while scanning and when the signal is at least as strong as the configured sensitivity
     * asks (LOW -60, NORMAL -70, HIGH -80 dBm).
     *
     * @return whether the opening was reported to the registered callbacks
     */
    public boolean simulateReaderOpened(Reader reader, OpeningType openingType, int rssi) {
        Context target;
        synchronized (this) {
            if (!scanning || rssi < weakestRssi(scanConfiguration.getRssiSensitivity())) {
                return false;
            }
            target = context;
        }
        LocalBroadcastManager.getInstance(target).sendBroadcast(new Intent(ReaderConnectionCallback.ACTION_READER_OPENED)
                .putExtra(ReaderConnectionCallback.EXTRA_READER, reader)
                .putExtra(ReaderConnectionCallback.EXTRA_OPENING_TYPE, openingType));
        return true;
    }

    private static int weakestRssi(RssiSensitivity sensitivity) {
        switch (sensitivity) {
            case LOW:
                return -60;
            case HIGH:
                return -80;
            default:
                return -70;
        }
    }
}
