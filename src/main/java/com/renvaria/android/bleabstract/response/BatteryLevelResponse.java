/*
 * Holds one battery reading as a plain int bean; the value is stored as given, with no range
 * check.
 */
package com.renvaria.android.bleabstract.response;

/**
 * The band's battery level in percent.
 */
public class BatteryLevelResponse {
    private int batteryLevel;

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }
}
