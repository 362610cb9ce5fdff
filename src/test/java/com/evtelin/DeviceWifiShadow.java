package com.evtelin;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.ArrayList;
import java.util.List;

/** A device answers an empty scan list before its first Wi-Fi scan; Robolectric answers null. */
@Implements(WifiManager.class)
public class DeviceWifiShadow extends ShadowWifiManager {
    @Implementation
    @Override
    protected List<ScanResult> getScanResults() {
        List<ScanResult> results = super.getScanResults();
        return results == null ? new ArrayList<ScanResult>() : results;
    }
}
