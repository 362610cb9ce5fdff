/*
 * Stand-in of the Kontakt.io beacon SDK (com.kontakt.sdk.android), which is not served here.
 * Only the members the app calls; written from the app's calls.
 */
package com.kontakt.sdk.android.common.profile;

import java.util.UUID;

/**
 * One iBeacon as seen by the scanner.
 */
public interface IBeaconDevice {

    UUID getProximityUUID();

    int getMajor();

    int getMinor();

    String getAddress();

    int getRssi();

    int getTxPower();

    double getDistance();

    String getUniqueId();

    int getBatteryPower();
}
