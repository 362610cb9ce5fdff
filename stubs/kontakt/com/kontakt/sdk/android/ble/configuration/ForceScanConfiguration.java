/*
 * Stand-in of the Kontakt.io beacon SDK (com.kontakt.sdk.android), which is not served here.
 * Only the members the app calls; written from the app's calls.
 */
package com.kontakt.sdk.android.ble.configuration;

/**
 * Whether the scan is restarted periodically; DISABLED never restarts it.
 */
public final class ForceScanConfiguration {

    public static final ForceScanConfiguration DISABLED = new ForceScanConfiguration();

    private ForceScanConfiguration() {
    }
}
