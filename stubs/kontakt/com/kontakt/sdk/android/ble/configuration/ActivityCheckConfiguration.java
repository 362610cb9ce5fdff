/*
 * Stand-in of the Kontakt.io beacon SDK (com.kontakt.sdk.android), which is not served here.
 * Only the members the app calls; written from the app's calls.
 */
package com.kontakt.sdk.android.ble.configuration;

/**
 * Whether beacons not seen for a while are reported as gone; DISABLED reports none.
 */
public final class ActivityCheckConfiguration {

    public static final ActivityCheckConfiguration DISABLED = new ActivityCheckConfiguration();

    private ActivityCheckConfiguration() {
    }
}
