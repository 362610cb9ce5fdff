/*
 * Stand-in of the Kontakt.io beacon SDK (com.kontakt.sdk.android), which is not served here.
 * Only the members the app calls; written from the app's calls.
 */
package com.kontakt.sdk.android.common.profile;

/**
 * The Eddystone namespace a beacon was seen in.
 */
public interface IEddystoneNamespace {
}
