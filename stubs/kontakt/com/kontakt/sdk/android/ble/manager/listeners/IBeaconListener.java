/*
 * Stand-in of the Kontakt.io beacon SDK (com.kontakt.sdk.android), which is not served here.
 * Only the members the app calls; written from the app's calls.
 */
package com.kontakt.sdk.android.ble.manager.listeners;

import com.kontakt.sdk.android.common.profile.IBeaconDevice;
import com.kontakt.sdk.android.common.profile.IBeaconRegion;

import java.util.List;

/**
 * Receives the iBeacons a scanning ProximityManager sees: each new one once, then every batch.
 */
public interface IBeaconListener {

    void onIBeaconDiscovered(IBeaconDevice ibeacon, IBeaconRegion region);

    void onIBeaconsUpdated(List<IBeaconDevice> ibeacons, IBeaconRegion region);
}
