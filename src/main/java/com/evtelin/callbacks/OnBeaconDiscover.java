/*
 * Callback pair for the two beacon formats. Each call carries the device that was seen, together
 * with the iBeacon region or Eddystone namespace it matched.
 */
package com.evtelin.callbacks;

import com.kontakt.sdk.android.common.profile.IBeaconDevice;
import com.kontakt.sdk.android.common.profile.IBeaconRegion;
import com.kontakt.sdk.android.common.profile.IEddystoneDevice;
import com.kontakt.sdk.android.common.profile.IEddystoneNamespace;

/**
 * Receives the beacons that SearchBeaconService sees, registered with
 * AppController.addUIListener(OnBeaconDiscover.class, ...).
 */
public interface OnBeaconDiscover extends BaseUIListener {

    void onIBeaconDiscover(IBeaconDevice iBeaconDevice, IBeaconRegion iBeaconRegion);

    void onEBeaconDiscover(IEddystoneDevice iEddystoneDevice, IEddystoneNamespace iEddystoneNamespace);
}
