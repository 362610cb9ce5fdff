// Stand-in of the mobile-keys SDK (not served by any registry): written from its callers in this tree.
package com.assaabloy.mobilekeys.api.ble;

/** How weak a reader's signal may be for an opening; HIGH reaches the farthest. */
public enum RssiSensitivity {
    LOW,
    NORMAL,
    HIGH
}
