/*
 * Stand-in of the Kontakt.io beacon SDK (com.kontakt.sdk.android), which is not served here.
 * Only the members the app calls; written from the app's calls.
 */
package com.kontakt.sdk.android.ble.configuration;

/**
 * How the scanner splits its time into scanning and pausing; RANGING scans without pause.
 */
public final class ScanPeriod {

    public static final ScanPeriod RANGING = new ScanPeriod();

    private ScanPeriod() {
    }
}
