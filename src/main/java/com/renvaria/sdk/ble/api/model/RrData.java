/*
 * Wraps a single RrDailyData reference in a public field with accessors; it is null until the
 * setter runs.
 */
package com.renvaria.sdk.ble.api.model;

import com.renvaria.sdk.ble.model.RrDailyData;

public class RrData {

    public RrDailyData dailyData;

    public RrDailyData getDailyData() {
        return dailyData;
    }

    public void setDailyData(RrDailyData dailyData) {
        this.dailyData = dailyData;
    }
}
