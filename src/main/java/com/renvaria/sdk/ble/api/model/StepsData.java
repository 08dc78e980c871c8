/*
 * Holds one StepsDailyData reference in a public field with accessors; it stays null until the
 * setter runs.
 */
package com.renvaria.sdk.ble.api.model;

import com.renvaria.sdk.ble.model.StepsDailyData;

public class StepsData {

    public StepsDailyData dailyData;

    public StepsDailyData getDailyData() {
        return dailyData;
    }

    public void setDailyData(StepsDailyData dailyData) {
        this.dailyData = dailyData;
    }

}
