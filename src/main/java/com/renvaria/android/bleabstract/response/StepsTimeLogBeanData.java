/*
 * Holds a day's list of StepsHourData; it starts empty, and the getter returns the live list, so
 * callers append to it directly.
 */
package com.renvaria.android.bleabstract.response;

import java.util.ArrayList;
import java.util.List;

/**
 * The hour entries of one day.
 */
public class StepsTimeLogBeanData {
    private List<StepsHourData> logBeans = new ArrayList<>();

    public List<StepsHourData> getLogBeans() {
        return logBeans;
    }

    public void setLogBeans(List<StepsHourData> logBeans) {
        this.logBeans = logBeans;
    }
}
