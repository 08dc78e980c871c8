/*
 * Holds one body-temperature reading as a double, stored as given; it defaults to 0.0 until set.
 */
package com.renvaria.android.bleabstract.response;

/**
 * One live body-temperature reading.
 */
public class LiveTemperatureData {
    private double temperature;

    public double getTemperature() {
        return temperature;
    }

    public void setTemperature(double temperature) {
        this.temperature = temperature;
    }
}
