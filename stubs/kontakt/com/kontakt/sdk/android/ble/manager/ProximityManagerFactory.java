/*
 * Stand-in of the Kontakt.io beacon SDK (com.kontakt.sdk.android), which is not served here.
 * Only the members the app calls; written from the app's calls.
 */
package com.kontakt.sdk.android.ble.manager;

import android.content.Context;

public final class ProximityManagerFactory {

    private ProximityManagerFactory() {
    }

    public static ProximityManager create(Context context) {
        return new ProximityManager(context);
    }
}
