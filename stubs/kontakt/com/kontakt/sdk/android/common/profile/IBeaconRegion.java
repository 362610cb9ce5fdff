/*
 * Stand-in of the Kontakt.io beacon SDK (com.kontakt.sdk.android), which is not served here.
 * Only the members the app calls; written from the app's calls.
 */
package com.kontakt.sdk.android.common.profile;

/**
 * The iBeacon region a batch of beacons was seen in.
 */
public interface IBeaconRegion {
}
