// Stand-in of the mobile-keys SDK (not served by any registry): written from its callers in this tree.
package com.assaabloy.mobilekeys.api.ble;

/** A gesture that opens a reader in range. */
public interface OpeningTrigger {
}
