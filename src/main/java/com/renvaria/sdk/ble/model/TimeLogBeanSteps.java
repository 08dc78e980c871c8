/*
 * Wraps the hourly step records that ProcessHourlyData builds and attaches to a day's
 * StepsDailyData.
 */
package com.renvaria.sdk.ble.model;

import java.util.List;

public class TimeLogBeanSteps {


    public List<StepsHourlyData> logs;

    public List<StepsHourlyData> getLogBeans() {
        return logs;
    }

    public void setLogBeans(List<StepsHourlyData> logBeans) {
        this.logs = logBeans;
    }
}
