/*
 * Stand-in of the Kontakt.io beacon SDK (com.kontakt.sdk.android), which is not served here.
 * Only the members the app calls; written from the app's calls.
 */
package com.kontakt.sdk.android.ble.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.kontakt.sdk.android.ble.configuration.ActivityCheckConfiguration;
import com.kontakt.sdk.android.ble.configuration.ForceScanConfiguration;
import com.kontakt.sdk.android.ble.configuration.ScanMode;
import com.kontakt.sdk.android.ble.configuration.ScanPeriod;
import com.kontakt.sdk.android.ble.connection.OnServiceReadyListener;
import com.kontakt.sdk.android.ble.manager.listeners.IBeaconListener;
import com.kontakt.sdk.android.ble.manager.listeners.ScanStatusListener;
import com.kontakt.sdk.android.ble.rssi.RssiCalculator;
import com.kontakt.sdk.android.common.profile.IBeaconDevice;
import com.kontakt.sdk.android.common.profile.IBeaconRegion;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The beacon scanner. This stand-in has no radio: connect() becomes ready on the main looper,
 * startScanning() reports the scan start, and the beacons handed to deliverIBeacons(...) go to the
 * IBeaconListener of every manager that is scanning: each beacon not seen before through
 * onIBeaconDiscovered, then the whole batch through onIBeaconsUpdated. disconnect() stops the scan
 * (reporting it) and drops a pending connect.
 */
public class ProximityManager {

    private static final List<ProximityManager> SCANNING = new CopyOnWriteArrayList<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Configuration configuration = new Configuration();
    private final Set<String> seenBeacons = new HashSet<>();
    private IBeaconListener iBeaconListener;
    private ScanStatusListener scanStatusListener;
    private Runnable pendingConnect;
    private volatile boolean connected;
    private volatile boolean scanning;

    ProximityManager(Context context) {
    }

    /**
     * The scan settings. The stand-in has no radio to tune, so they change nothing in what it
     * delivers.
     */
    public Configuration configuration() {
        return configuration;
    }

    public void setIBeaconListener(IBeaconListener listener) {
        this.iBeaconListener = listener;
    }

    public void setScanStatusListener(ScanStatusListener listener) {
        this.scanStatusListener = listener;
    }

    public void connect(final OnServiceReadyListener listener) {
        if (pendingConnect != null) {
            mainHandler.removeCallbacks(pendingConnect);
        }
        pendingConnect = new Runnable() {
            @Override
            public void run() {
                pendingConnect = null;
                connected = true;
                if (listener != null) {
                    listener.onServiceReady();
                }
            }
        };
        mainHandler.post(pendingConnect);
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isScanning() {
        return scanning;
    }

    /**
     * Starts scanning once connected; before that it does nothing.
     */
    public void startScanning() {
        if (!connected || scanning) {
            return;
        }
        scanning = true;
        SCANNING.add(this);
        if (scanStatusListener != null) {
            scanStatusListener.onScanStart();
        }
    }

    public void disconnect() {
        if (pendingConnect != null) {
            mainHandler.removeCallbacks(pendingConnect);
            pendingConnect = null;
        }
        if (scanning) {
            scanning = false;
            SCANNING.remove(this);
            if (scanStatusListener != null) {
                scanStatusListener.onScanStop();
            }
        }
        connected = false;
        seenBeacons.clear();
    }

    /**
     * Hands a batch of beacons seen in a region to every scanning manager, on the main thread.
     */
    public static void deliverIBeacons(final List<IBeaconDevice> beacons, final IBeaconRegion region) {
        Runnable delivery = new Runnable() {
            @Override
            public void run() {
                for (ProximityManager manager : SCANNING) {
                    manager.onBeacons(new ArrayList<>(beacons), region);
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            delivery.run();
        } else {
            new Handler(Looper.getMainLooper()).post(delivery);
        }
    }

    private void onBeacons(List<IBeaconDevice> beacons, IBeaconRegion region) {
        IBeaconListener listener = iBeaconListener;
        if (!scanning || listener == null) {
            return;
        }
        for (IBeaconDevice beacon : beacons) {
            if (seenBeacons.add(beacon.getProximityUUID() + ":" + beacon.getMajor() + ":" + beacon.getMinor())) {
                listener.onIBeaconDiscovered(beacon, region);
            }
        }
        listener.onIBeaconsUpdated(beacons, region);
    }

    /**
     * Chained scan settings, see configuration().
     */
    public static class Configuration {

        Configuration() {
        }

        public Configuration scanMode(ScanMode scanMode) {
            return this;
        }

        public Configuration scanPeriod(ScanPeriod scanPeriod) {
            return this;
        }

        public Configuration activityCheckConfiguration(ActivityCheckConfiguration activityCheckConfiguration) {
            return this;
        }

        public Configuration forceScanConfiguration(ForceScanConfiguration forceScanConfiguration) {
            return this;
        }

        public Configuration deviceUpdateCallbackInterval(long intervalMillis) {
            return this;
        }

        public Configuration rssiCalculator(RssiCalculator rssiCalculator) {
            return this;
        }

        public Configuration resolveShuffledInterval(int seconds) {
            return this;
        }

        public Configuration monitoringEnabled(boolean enabled) {
            return this;
        }

        public Configuration monitoringSyncInterval(int seconds) {
            return this;
        }
    }
}
