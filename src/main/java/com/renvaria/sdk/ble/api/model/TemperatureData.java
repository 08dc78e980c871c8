/*
 * Wraps a single TemperatureDailyData reference in a public field with a getter and setter; it is
 * null until assigned.
 */
package com.renvaria.sdk.ble.api.model;

import com.renvaria.sdk.ble.model.TemperatureDailyData;

public class TemperatureData {

    public TemperatureDailyData dailyData;

    public TemperatureDailyData getDailyData() {
        return dailyData;
    }

    public void setDailyData(TemperatureDailyData dailyData) {
        this.dailyData = dailyData;
    }
}
