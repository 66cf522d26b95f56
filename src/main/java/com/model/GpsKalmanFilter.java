/*
 * Smooths position fixes with a simple Kalman filter that shares one variance between latitude and
 * longitude; update must be called before the getters mean anything.
 */
package com.model;

public class GpsKalmanFilter{

    private final float minVariance = 1;
    private long timestamp;
    private double latitude;
    private double longitude;
    private float variance;
    private float noiseScale;
    public int updateCount;

    public GpsKalmanFilter(float noiseAcceleration) {
        this.noiseScale = noiseAcceleration;
        // Negative variance marks that no fix has been seen yet, so the first update copies its
        // fix directly.
        variance = -1;
        updateCount = 0;
    }

    public double getLatitude() {
        return (latitude);
    }

    public double getLongitude() {
        return (longitude);
    }

    public void update(double latitude, double longitude, float accuracy, long timestamp, float noiseAcc) {

        this.noiseScale = noiseAcc;

        if (accuracy < minVariance) accuracy = minVariance;

        if (variance < 0) {

            this.timestamp = timestamp;
            this.latitude = latitude;
            this.longitude = longitude;
            variance =  accuracy*accuracy;

        } else {

            long TimeInc_milliseconds = timestamp - this.timestamp;

            if (TimeInc_milliseconds > 0) {
                variance += TimeInc_milliseconds * noiseScale * noiseScale / 1000.0f;
                this.timestamp = timestamp;
            }

            // Example: variance 100 after a fix of accuracy 10, then 2000 ms with noise 3 adds 18
            // to reach 118; a new accuracy-10 fix gives K = 118/218 ≈ 0.54, moving the position
            // about halfway and leaving variance ≈ 54.
            float K = variance / (variance + accuracy * accuracy);
            this.latitude += K * (latitude - this.latitude);
            this.longitude += K * (longitude - this.longitude);
            variance = (1 - K) * variance;
        }
    }
}
