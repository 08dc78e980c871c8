/*
 * Wraps a list of HrBpHourlyData records; the setter stores the given list reference itself rather
 * than a copy.
 */
package com.renvaria.sdk.ble.model;

import java.util.List;

public class TimeLogBeansHrBp {


    public List<HrBpHourlyData> logs;

    public List<HrBpHourlyData> getLogBeans() {
        return logs;
    }

    public void setLogBeans(List<HrBpHourlyData> logBeans) {
        this.logs = logBeans;
    }
}
