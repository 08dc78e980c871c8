/*
 * Adds per-hour min, max and average temperature as doubles to HourData, whose minute list here
 * holds Double readings rather than the Integer used for heart rate, steps and sleep. The three
 * figures are set by the producer, not computed from the minute list.
 */
package com.renvaria.android.bleabstract.response;

/**
 * Lowest, highest and average body temperature of one hour, with the reading of each minute.
 */
public class TemperatureHourData extends HourData<Double> {
    /**
     * Each defaults to 0.0 until set.
     */
    private double minTemperaturePerHour;
    private double maxTemperaturePerHour;
    private double avgTemperaturePerHour;

    public double getMinTemperaturePerHour() {
        return minTemperaturePerHour;
    }

    public void setMinTemperaturePerHour(double minTemperaturePerHour) {
        this.minTemperaturePerHour = minTemperaturePerHour;
    }

    public double getMaxTemperaturePerHour() {
        return maxTemperaturePerHour;
    }

    public void setMaxTemperaturePerHour(double maxTemperaturePerHour) {
        this.maxTemperaturePerHour = maxTemperaturePerHour;
    }

    public double getAvgTemperaturePerHour() {
        return avgTemperaturePerHour;
    }

    public void setAvgTemperaturePerHour(double avgTemperaturePerHour) {
        this.avgTemperaturePerHour = avgTemperaturePerHour;
    }
}
