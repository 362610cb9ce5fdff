/*
 * Stand-in of the Kontakt.io beacon SDK (com.kontakt.sdk.android), which is not served here.
 * Only the members the app calls; written from the app's calls.
 */
package com.kontakt.sdk.android.ble.configuration;

/**
 * How hard the scanner works; the stand-in only records it.
 */
public enum ScanMode {
    BALANCED
}
