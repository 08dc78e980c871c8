/*
 * Wraps a list of hourly temperature records in a public field that the getter and setter both
 * use.
 */
package com.renvaria.sdk.ble.model;

import java.util.List;

public class TimeLogBeanTemperature {

    public List<TemperatureHourlyData> logs;

    public List<TemperatureHourlyData> getLogBeans() {
        return logs;
    }

    public void setLogBeans(List<TemperatureHourlyData> logBeans) {
        this.logs = logBeans;
    }
}
