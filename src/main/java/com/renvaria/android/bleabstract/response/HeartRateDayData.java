/*
 * Mutable bean for one day of heart rate: three integer summaries, the date, activity type and
 * band address as strings, and an optional HeartRateTimeLogBeanData holding the day's hour
 * entries. The summaries are stored as set and are not recomputed from the hour entries, so the
 * two can disagree if only one is updated.
 */
package com.renvaria.android.bleabstract.response;

/**
 * Lowest, highest and average heart rate of one day.
 */
public class HeartRateDayData {
    private int maxHeartRate;
    private int minHeartRate;
    private int avgHeartRate;
    /**
     * These three strings are public and can be written directly as well as through the setters;
     * both paths change the same field.
     */
    public String mDate;
    public String mActivityType;
    public String mMacAddress;
    /**
     * Null until set, unlike the list inside it, which starts empty.
     */
    private HeartRateTimeLogBeanData timeLogBean;

    public int getMaxHeartRate() {
        return maxHeartRate;
    }

    public void setMaxHeartRate(int maxHeartRate) {
        this.maxHeartRate = maxHeartRate;
    }

    public int getMinHeartRate() {
        return minHeartRate;
    }

    public void setMinHeartRate(int minHeartRate) {
        this.minHeartRate = minHeartRate;
    }

    public int getAvgHeartRate() {
        return avgHeartRate;
    }

    public void setAvgHeartRate(int avgHeartRate) {
        this.avgHeartRate = avgHeartRate;
    }

    public String getmDate() {
        return mDate;
    }

    public void setmDate(String mDate) {
        this.mDate = mDate;
    }

    public String getmActivityType() {
        return mActivityType;
    }

    public void setmActivityType(String mActivityType) {
        this.mActivityType = mActivityType;
    }

    public String getmMacAddress() {
        return mMacAddress;
    }

    public void setmMacAddress(String mMacAddress) {
        this.mMacAddress = mMacAddress;
    }

    public HeartRateTimeLogBeanData getTimeLogBean() {
        return timeLogBean;
    }

    public void setTimeLogBean(HeartRateTimeLogBeanData timeLogBean) {
        this.timeLogBean = timeLogBean;
    }
}
