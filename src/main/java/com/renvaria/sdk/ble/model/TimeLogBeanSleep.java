/*
 * Wraps a list of hourly sleep records; both accessors read and replace the same public list.
 */
package com.renvaria.sdk.ble.model;

import java.util.List;

public class TimeLogBeanSleep
{
    public List<SleepHourlyData> logs;

    public List<SleepHourlyData> getLogBeans() {
        return logs;
    }

    public void setLogBeans(List<SleepHourlyData> logBeans) {
        this.logs = logBeans;
    }
}
