// Stand-in of the mobile-keys SDK (not served by any registry): written from its callers in this tree.
package com.assaabloy.mobilekeys.api;

/** Whether this device can hold keys and open readers. */
public class DeviceEligibility {

    private final boolean bluetoothLowEnergy;

    DeviceEligibility(boolean bluetoothLowEnergy) {
        this.bluetoothLowEnergy = bluetoothLowEnergy;
    }

    @Override
    public String toString() {
        return "DeviceEligibility{bluetoothLowEnergy=" + bluetoothLowEnergy + "}";
    }
}
