/*
 * Holds a day's list of HeartRateHourData; it starts empty, and the getter returns the live list
 * for callers to add to.
 */
package com.renvaria.android.bleabstract.response;

import java.util.ArrayList;
import java.util.List;

/**
 * The hour entries of one day.
 */
public class HeartRateTimeLogBeanData {
    private List<HeartRateHourData> logBeans = new ArrayList<>();

    public List<HeartRateHourData> getLogBeans() {
        return logBeans;
    }

    public void setLogBeans(List<HeartRateHourData> logBeans) {
        this.logBeans = logBeans;
    }
}
