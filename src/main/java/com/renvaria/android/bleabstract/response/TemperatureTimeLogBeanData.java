/*
 * Holds one day's hourly temperature entries in a list that starts empty, so the getter never
 * returns null until set.
 */
package com.renvaria.android.bleabstract.response;

import java.util.ArrayList;
import java.util.List;

/**
 * The hour entries of one day.
 */
public class TemperatureTimeLogBeanData {
    private List<TemperatureHourData> logBeans = new ArrayList<>();

    public List<TemperatureHourData> getLogBeans() {
        return logBeans;
    }

    /**
     * Replaces the list itself; passing null makes the getter return null.
     */
    public void setLogBeans(List<TemperatureHourData> logBeans) {
        this.logBeans = logBeans;
    }
}
