/*
 * Holds one hourly pair of maximum and minimum heart rate, exposed both as public fields and
 * through accessors.
 */
package com.renvaria.sdk.ble.model;

public class HeartRateHourlyData {
    public int maxHeartRate;
    public int minHeartRate;

    public HeartRateHourlyData() {
    }

    public int getMaxHeartRate() {
        return maxHeartRate;
    }

    public int getMinHeartRate() {
        return minHeartRate;
    }

    /**
     * Stores the value as given; nothing keeps the maximum at or above the minimum.
     */
    public void setMaxHeartRate(int maxHeartRate) {
        this.maxHeartRate = maxHeartRate;
    }

    public void setMinHeartRate(int minHeartRate) {
        this.minHeartRate = minHeartRate;
    }
}
