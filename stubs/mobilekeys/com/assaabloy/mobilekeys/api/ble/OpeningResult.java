// Stand-in of the mobile-keys SDK (not served by any registry): written from its callers in this tree.
package com.assaabloy.mobilekeys.api.ble;

/** The outcome of a closed reader connection (the stand-in reports none). */
public class OpeningResult {
}
