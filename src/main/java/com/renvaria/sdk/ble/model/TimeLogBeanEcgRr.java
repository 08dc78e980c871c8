/*
 * Holds one log's hourly ECG RR records in a public list that the getter and setter share.
 */
package com.renvaria.sdk.ble.model;

import java.util.List;

public class TimeLogBeanEcgRr {

    public List<EcgRrHourlyData> logs;

    public List<EcgRrHourlyData> getLogs() {
        return logs;
    }

    public void setLogs( List<EcgRrHourlyData> logs ) {
        this.logs = logs;
    }
}
