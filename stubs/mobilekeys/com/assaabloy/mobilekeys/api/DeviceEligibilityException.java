// Stand-in of the mobile-keys SDK (not served by any registry): written from its callers in this tree.
package com.assaabloy.mobilekeys.api;

/** The device can't open readers. */
public class DeviceEligibilityException extends Exception {

    public DeviceEligibilityException(String message) {
        super(message);
    }
}
