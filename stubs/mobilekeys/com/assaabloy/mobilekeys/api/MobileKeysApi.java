// Stand-in of the mobile-keys SDK (not served by any registry): written from its callers in this tree.
package com.assaabloy.mobilekeys.api;

import android.content.Context;
import android.content.pm.PackageManager;

import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;

/** Entry point of the SDK: one instance per process, usable once initialized. */
public class MobileKeysApi {

    private static MobileKeysApi instance;

    private final StandInMobileKeys mobileKeys = new StandInMobileKeys();
    private final ReaderConnectionController readerConnectionController = new ReaderConnectionController();
    private boolean initialized;

    MobileKeysApi() {
    }

    public static synchronized MobileKeysApi getInstance() {
        if (instance == null) {
            instance = new MobileKeysApi();
        }
        return instance;
    }

    /** Like {@link #defaultEligibility}, but throws when the device can't open readers. */
    public static DeviceEligibility checkEligibility(Context context) throws DeviceEligibilityException {
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            throw new DeviceEligibilityException("Bluetooth Low Energy is not available");
        }
        return new DeviceEligibility(true);
    }

    public static DeviceEligibility defaultEligibility(Context context) {
        return new DeviceEligibility(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE));
    }

    public synchronized boolean isInitialized() {
        return initialized;
    }

    /** Binds the SDK to the application; a second call starts it afresh (no scan, no transaction pending). */
    public synchronized void initialize(Context context, ApiConfiguration apiConfiguration, ScanConfiguration scanConfiguration) {
        Context application = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mobileKeys.start(application);
        readerConnectionController.start(application, scanConfiguration);
        initialized = true;
    }

    public ReaderConnectionController getReaderConnectionController() {
        return readerConnectionController;
    }

    public MobileKeys getMobileKeys() {
        return mobileKeys;
    }
}
