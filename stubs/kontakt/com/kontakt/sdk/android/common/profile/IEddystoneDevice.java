/*
 * Stand-in of the Kontakt.io beacon SDK (com.kontakt.sdk.android), which is not served here.
 * Only the members the app calls; written from the app's calls.
 */
package com.kontakt.sdk.android.common.profile;

/**
 * One Eddystone beacon as seen by the scanner.
 */
public interface IEddystoneDevice {
}
