/*
 * Holds a day's list of SleepHourData; it starts empty, and the getter returns the live list, so
 * callers append to it directly.
 */
package com.renvaria.android.bleabstract.response;

import java.util.ArrayList;
import java.util.List;

/**
 * The hour entries of one day.
 */
public class SleepTimeLogBeanData {
    private List<SleepHourData> logBeans = new ArrayList<>();

    public List<SleepHourData> getLogBeans() {
        return logBeans;
    }

    public void setLogBeans(List<SleepHourData> logBeans) {
        this.logBeans = logBeans;
    }
}
