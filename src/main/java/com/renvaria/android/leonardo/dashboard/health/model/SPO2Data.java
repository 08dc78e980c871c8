package com.renvaria.android.leonardo.dashboard.health.model;

import java.io.Serializable;

/** One SpO2 reading behind a chart point: the value, when it was measured, and the view it belongs to (Day). */
public class SPO2Data implements Serializable {
    private final double lastMeasuredValue;
    private final long timestamp;
    private String type;

    public SPO2Data(double lastMeasuredValue, long timestamp) {
        this.lastMeasuredValue = lastMeasuredValue;
        this.timestamp = timestamp;
    }

    public double getLastMeasuredValue() { return lastMeasuredValue; }
    public long getTimestamp() { return timestamp; }
    public String getType() { return type; }

    public SPO2Data setType(String type) {
        this.type = type;
        return this;
    }
}
