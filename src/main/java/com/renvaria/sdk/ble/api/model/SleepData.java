/*
 * Wraps one SleepDailyData reference in a public field with a getter and setter; null until
 * assigned.
 */
package com.renvaria.sdk.ble.api.model;

import com.renvaria.sdk.ble.model.SleepDailyData;

public class SleepData {

    public SleepDailyData dailyData;

    public SleepDailyData getDailyData() {
        return dailyData;
    }

    public void setDailyData(SleepDailyData dailyData) {
        this.dailyData = dailyData;
    }
}
