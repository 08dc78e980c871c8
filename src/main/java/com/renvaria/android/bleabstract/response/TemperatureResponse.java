package com.renvaria.android.bleabstract.response;

/**
 * One day of temperature history; isComplete marks the last day of an answer.
 */
public class TemperatureResponse {
    private TemperatureDayData temperatureData;
    private boolean complete;

    public TemperatureDayData getTemperatureData() {
        return temperatureData;
    }

    public void setTemperatureData(TemperatureDayData temperatureData) {
        this.temperatureData = temperatureData;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }
}
