package com.renvaria.android.bleabstract.response;

/**
 * One day of sleep history; isComplete marks the last day of an answer.
 */
public class SleepResponse {
    private SleepDayData sleepDayData;
    private boolean complete;

    public SleepDayData getSleepDayData() {
        return sleepDayData;
    }

    public void setSleepDayData(SleepDayData sleepDayData) {
        this.sleepDayData = sleepDayData;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }
}
