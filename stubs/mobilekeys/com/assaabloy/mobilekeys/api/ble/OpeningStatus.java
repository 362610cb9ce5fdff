// Stand-in of the mobile-keys SDK (not served by any registry): written from its callers in this tree.
package com.assaabloy.mobilekeys.api.ble;

/** Why a reader connection failed (the stand-in reports none). */
public class OpeningStatus {
}
