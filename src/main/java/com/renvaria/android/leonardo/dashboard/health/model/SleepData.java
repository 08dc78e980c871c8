package com.renvaria.android.leonardo.dashboard.health.model;

import com.renvaria.covedb.sleep.model.SleepDataModelForLastNight;

import java.util.List;

/**
 * One sleep-history point behind a bar: deep, light and awake minutes, the period's date value,
 * its view type (Day/Week/Month) and, for a day, that night's per-hour records.
 */
public class SleepData {
    private final int deep_sleep;
    private final int light_sleep;
    private final int awake;
    private final String dwmValue;
    private String type;
    private List<SleepDataModelForLastNight> sleepDataModelForLastNights;

    public SleepData(int deep_sleep, int light_sleep, int awake, String dwmValue) {
        this.deep_sleep = deep_sleep;
        this.light_sleep = light_sleep;
        this.awake = awake;
        this.dwmValue = dwmValue;
    }

    public int getDeep_sleep() { return deep_sleep; }
    public int getLight_sleep() { return light_sleep; }
    public int getAwake() { return awake; }
    public String getDwmValue() { return dwmValue; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public List<SleepDataModelForLastNight> getSleepDataModelForLastNights() { return sleepDataModelForLastNights; }
    public void setSleepDataModelForLastNights(List<SleepDataModelForLastNight> nights) { sleepDataModelForLastNights = nights; }
}
