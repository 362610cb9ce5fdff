// Stand-in of the mobile-keys SDK (not served by any registry): written from its callers in this tree.
package com.assaabloy.mobilekeys.api.ble;

/** How to scan for readers: the opening triggers, lock service code, background scanning and RSSI sensitivity. */
public class ScanConfiguration {

    private final OpeningTrigger[] openingTriggers;
    private final int lockServiceCode;
    private final boolean allowBackgroundScanning;
    private RssiSensitivity rssiSensitivity = RssiSensitivity.NORMAL;

    private ScanConfiguration(Builder builder) {
        this.openingTriggers = builder.openingTriggers.clone();
        this.lockServiceCode = builder.lockServiceCode;
        this.allowBackgroundScanning = builder.allowBackgroundScanning;
    }

    public void setRssiSensitivity(RssiSensitivity rssiSensitivity) {
        this.rssiSensitivity = rssiSensitivity;
    }

    public RssiSensitivity getRssiSensitivity() {
        return rssiSensitivity;
    }

    public static class Builder {
        private final OpeningTrigger[] openingTriggers;
        private final int lockServiceCode;
        private boolean allowBackgroundScanning;

        public Builder(OpeningTrigger[] openingTriggers, int lockServiceCode) {
            this.openingTriggers = openingTriggers;
            this.lockServiceCode = lockServiceCode;
        }

        public Builder setAllowBackgroundScanning(boolean allowBackgroundScanning) {
            this.allowBackgroundScanning = allowBackgroundScanning;
            return this;
        }

        public ScanConfiguration build() {
            return new ScanConfiguration(this);
        }
    }
}
