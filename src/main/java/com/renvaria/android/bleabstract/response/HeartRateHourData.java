package com.renvaria.android.bleabstract.response;

import java.util.ArrayList;
import java.util.List;

/**
 * Lowest, highest and average heart rate of one hour, with the reading of each minute.
 */
public class HeartRateHourData {
    private int minHeartRatePerHour;
    private int maxHeartRatePerHour;
    private int avgHeartRatePerHour;
    private String date;
    private String startHour;
    private String endHour;
    public String mActivityType;
    public String mMacAddress;
    public List<Integer> mMinuteWiseData = new ArrayList<>();

    public int getMinHeartRatePerHour() {
        return minHeartRatePerHour;
    }

    public void setMinHeartRatePerHour(int minHeartRatePerHour) {
        this.minHeartRatePerHour = minHeartRatePerHour;
    }

    public int getMaxHeartRatePerHour() {
        return maxHeartRatePerHour;
    }

    public void setMaxHeartRatePerHour(int maxHeartRatePerHour) {
        this.maxHeartRatePerHour = maxHeartRatePerHour;
    }

    public int getAvgHeartRatePerHour() {
        return avgHeartRatePerHour;
    }

    public void setAvgHeartRatePerHour(int avgHeartRatePerHour) {
        this.avgHeartRatePerHour = avgHeartRatePerHour;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getStartHour() {
        return startHour;
    }

    public void setStartHour(String startHour) {
        this.startHour = startHour;
    }

    public String getEndHour() {
        return endHour;
    }

    public void setEndHour(String endHour) {
        this.endHour = endHour;
    }

    public String getmActivityType() {
        return mActivityType;
    }

    public void setActivityType(String mActivityType) {
        this.mActivityType = mActivityType;
    }

    public String getmMacAddress() {
        return mMacAddress;
    }

    public void setMacAddress(String mMacAddress) {
        this.mMacAddress = mMacAddress;
    }

    public List<Integer> getmMinuteWiseData() {
        return mMinuteWiseData;
    }

    public void setMinuteWiseData(List<Integer> mMinuteWiseData) {
        this.mMinuteWiseData = mMinuteWiseData;
    }
}
