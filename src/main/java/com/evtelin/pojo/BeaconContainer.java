/*
 * Collects readings of beacons and reduces them to one value each: Kalman-filtered RSSI, distance
 * or transmit power, or a plain average transmit power. Every filter method builds a fresh filter
 * with the same noise constants and feeds the readings in list order, so the result depends only
 * on the current list and its order. It returns the filter's output after the last reading. An
 * empty list yields 0 from every method.
 */
package com.evtelin.pojo;

import com.kontakt.sdk.android.common.profile.IBeaconDevice;
import com.evtelin.utils.KalmanFilter;

import java.util.ArrayList;
import java.util.List;

public class BeaconContainer {
    public static final float KALMAN_PROCESS_NOISE = 0.01f;
    public static final float KALMAN_MEASURE_NOISE = 3f;

    private List<IBeaconDevice> beaconData = new ArrayList<>();

    public List<IBeaconDevice> getBeaconData() {
        return beaconData;
    }

    /**
     * Null is replaced by an empty list. A non-null list is kept by reference, so later changes
     * made by the caller show up here.
     */
    public void setBeaconData(List<IBeaconDevice> beaconData) {
        if (beaconData == null) {
            this.beaconData = new ArrayList<>();
            return;
        }
        this.beaconData = beaconData;
    }

    public void addBeacon(IBeaconDevice beacon) {
        beaconData.add(beacon);
    }

    public int getRssiFilteredByKalman() {
        if (getBeaconData().isEmpty()) {
            return 0;
        }

        KalmanFilter kalmanFilter = new KalmanFilter(KALMAN_PROCESS_NOISE, KALMAN_MEASURE_NOISE);
        float filteredRSSI = 0;

        for (IBeaconDevice beaconDevice : beaconData) {
            filteredRSSI = kalmanFilter.filter(beaconDevice.getRssi());
        }
        // The cast truncates toward zero, e.g. a filtered -67.8 becomes -67.
        return (int) filteredRSSI;
    }

    public float getDistanceFilteredByKalman() {
        if (getBeaconData().isEmpty()) {
            return 0;
        }

        KalmanFilter kalmanFilter = new KalmanFilter(KALMAN_PROCESS_NOISE, KALMAN_MEASURE_NOISE);
        float distanceFiltered = 0;

        for (IBeaconDevice beaconDevice : beaconData) {
            distanceFiltered = kalmanFilter.filter((float) beaconDevice.getDistance());
        }
        return  distanceFiltered;
    }

    public int getAveragePower() {
        if (getBeaconData().isEmpty()) {
            return 0;
        }
        int averagePower = 0;
        for (IBeaconDevice beaconDevice : beaconData) {
            averagePower += beaconDevice.getTxPower();
        }
        // Integer division truncates toward zero: powers -4, -4, -3 sum to -11, and -11 / 3 gives
        // -3.
        return averagePower /  beaconData.size();

    }

    public float getTxPowerFilteredByKalman() {
        if (getBeaconData().isEmpty()) {
            return 0;
        }

        KalmanFilter kalmanFilter = new KalmanFilter(KALMAN_PROCESS_NOISE, KALMAN_MEASURE_NOISE);
        float transmitPowerFiltered = 0;

        for (IBeaconDevice beaconDevice : beaconData) {
            transmitPowerFiltered = kalmanFilter.filter(beaconDevice.getTxPower());
        }
        return transmitPowerFiltered;
    }
}
