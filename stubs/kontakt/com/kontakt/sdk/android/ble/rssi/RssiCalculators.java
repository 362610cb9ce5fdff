/*
 * Stand-in of the Kontakt.io beacon SDK (com.kontakt.sdk.android), which is not served here.
 * Only the members the app calls; written from the app's calls.
 */
package com.kontakt.sdk.android.ble.rssi;

public final class RssiCalculators {

    /**
     * Reports each reading as it is.
     */
    public static final RssiCalculator DEFAULT = new RssiCalculator() {
    };

    private RssiCalculators() {
    }
}
