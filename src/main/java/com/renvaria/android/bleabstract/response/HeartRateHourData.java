/*
 * Adds per-hour min, max and average heart rate to HourData, whose minute list here holds Integer
 * readings. The three figures are stored as set and not derived from the minute list, so a caller
 * filling one should fill the other.
 */
package com.renvaria.android.bleabstract.response;

/**
 * Lowest, highest and average heart rate of one hour, with the reading of each minute.
 */
public class HeartRateHourData extends HourData<Integer> {
    /**
     * All three default to 0 when unset.
     */
    private int minHeartRatePerHour;
    private int maxHeartRatePerHour;
    private int avgHeartRatePerHour;

    public int getMinHeartRatePerHour() {
        return minHeartRatePerHour;
    }

    public void setMinHeartRatePerHour(int minHeartRatePerHour) {
        this.minHeartRatePerHour = minHeartRatePerHour;
    }

    public int getMaxHeartRatePerHour() {
        return maxHeartRatePerHour;
    }

    public void setMaxHeartRatePerHour(int maxHeartRatePerHour) {
        this.maxHeartRatePerHour = maxHeartRatePerHour;
    }

    public int getAvgHeartRatePerHour() {
        return avgHeartRatePerHour;
    }

    public void setAvgHeartRatePerHour(int avgHeartRatePerHour) {
        this.avgHeartRatePerHour = avgHeartRatePerHour;
    }
}
