package com.renvaria.android.bleabstract.response;

/**
 * One day of heart-rate history; isComplete marks the last day of an answer.
 */
public class HeartRateResponse {
    private HeartRateDayData heartRateData;
    private boolean complete;

    public HeartRateDayData getHeartRateData() {
        return heartRateData;
    }

    public void setHeartRateData(HeartRateDayData heartRateData) {
        this.heartRateData = heartRateData;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }
}
