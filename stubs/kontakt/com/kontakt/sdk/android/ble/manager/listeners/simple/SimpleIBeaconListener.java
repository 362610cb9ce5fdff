/*
 * Stand-in of the Kontakt.io beacon SDK (com.kontakt.sdk.android), which is not served here.
 * Only the members the app calls; written from the app's calls.
 */
package com.kontakt.sdk.android.ble.manager.listeners.simple;

import com.kontakt.sdk.android.ble.manager.listeners.IBeaconListener;
import com.kontakt.sdk.android.common.profile.IBeaconDevice;
import com.kontakt.sdk.android.common.profile.IBeaconRegion;

import java.util.List;

/**
 * IBeaconListener that ignores everything; override what is needed.
 */
public class SimpleIBeaconListener implements IBeaconListener {

    @Override
    public void onIBeaconDiscovered(IBeaconDevice ibeacon, IBeaconRegion region) {
    }

    @Override
    public void onIBeaconsUpdated(List<IBeaconDevice> ibeacons, IBeaconRegion region) {
    }
}
