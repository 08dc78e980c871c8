/*
 * Wraps one HrBpDailyData reference in a public field with a getter and setter; it stays null
 * until set.
 */
package com.renvaria.sdk.ble.api.model;

import com.renvaria.sdk.ble.model.HrBpDailyData;

public class HrBpData {

    public HrBpDailyData dailyData;

    public HrBpDailyData getDailyData() {
        return dailyData;
    }

    public void setDailyData(HrBpDailyData dailyData) {
        this.dailyData = dailyData;
    }
}
