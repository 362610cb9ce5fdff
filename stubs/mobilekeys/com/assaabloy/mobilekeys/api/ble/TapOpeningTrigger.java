// Stand-in of the mobile-keys SDK (not served by any registry): written from its callers in this tree.
package com.assaabloy.mobilekeys.api.ble;

import android.content.Context;

/** Opening by tapping the phone near a reader. */
public class TapOpeningTrigger implements OpeningTrigger {

    public TapOpeningTrigger(Context context) {
    }
}
