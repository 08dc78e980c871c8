package com.renvaria.android.sleepalgorithm.filtering.model;

/** Minutes of each stage per hour of the night; index 0 is the hour from 12:00 of the day before. */
public class FilteredSleepData {
    private final int[] hourlyDeepSleep;
    private final int[] hourlyLightSleep;
    private final int[] hourlyAwake;

    public FilteredSleepData(int[] hourlyDeepSleep, int[] hourlyLightSleep, int[] hourlyAwake) {
        this.hourlyDeepSleep = hourlyDeepSleep;
        this.hourlyLightSleep = hourlyLightSleep;
        this.hourlyAwake = hourlyAwake;
    }

    public int[] getHourlyDeepSleep() { return hourlyDeepSleep; }
    public int[] getHourlyLightSleep() { return hourlyLightSleep; }
    public int[] getHourlyAwake() { return hourlyAwake; }
}
