package com.evtelin.utils;

/**
 * One-dimensional Kalman filter for a value that is expected to stay constant between readings
 * (a beacon's RSSI, distance or transmit power). The first reading becomes the estimate; each
 * later reading moves it by the Kalman gain.
 */
public class KalmanFilter {

    /**
     * How much the true value may drift between two readings (Q).
     */
    private final float processNoise;
    /**
     * How noisy one reading is (R).
     */
    private final float measurementNoise;

    private float estimate;
    private float errorCovariance;
    private boolean initialised;

    public KalmanFilter(float processNoise, float measurementNoise) {
        this.processNoise = processNoise;
        this.measurementNoise = measurementNoise;
    }

    /**
     * Feeds one reading and returns the filtered value after it.
     */
    public float filter(float measurement) {
        if (!initialised) {
            estimate = measurement;
            errorCovariance = measurementNoise;
            initialised = true;
            return estimate;
        }
        float predictedCovariance = errorCovariance + processNoise;
        float gain = predictedCovariance / (predictedCovariance + measurementNoise);
        estimate = estimate + gain * (measurement - estimate);
        errorCovariance = (1 - gain) * predictedCovariance;
        return estimate;
    }
}
