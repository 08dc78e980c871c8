/*
 * Wraps a list of RrHourlyData records in a public field, reachable directly or through the
 * accessors.
 */
package com.renvaria.sdk.ble.model;

import java.util.List;

public class TimeLogBeansRr {


    public List<RrHourlyData> logs;

    public List<RrHourlyData> getLogBeans() {
        return logs;
    }

    public void setLogBeans(List<RrHourlyData> logBeans) {
        this.logs = logBeans;
    }
}
