package com.renvaria.android.bleabstract.response;

import java.util.ArrayList;
import java.util.List;

/**
 * Minutes of sleep in one hour by kind, with the coded sleep value of each minute.
 */
public class SleepHourData {
    private int totalSleepPerHour;
    private int deepSleepPerHour;
    private int lightSleepPerHour;
    private int awakePerHour;
    private int unSleepPerHour;
    private String date;
    private String startHour;
    private String endHour;
    public String mActivityType;
    public String mMacAddress;
    public List<Integer> mMinuteWiseData = new ArrayList<>();

    public int getTotalSleepPerHour() {
        return totalSleepPerHour;
    }

    public void setTotalSleepPerHour(int totalSleepPerHour) {
        this.totalSleepPerHour = totalSleepPerHour;
    }

    public int getDeepSleepPerHour() {
        return deepSleepPerHour;
    }

    public void setDeepSleepPerHour(int deepSleepPerHour) {
        this.deepSleepPerHour = deepSleepPerHour;
    }

    public int getLightSleepPerHour() {
        return lightSleepPerHour;
    }

    public void setLightSleepPerHour(int lightSleepPerHour) {
        this.lightSleepPerHour = lightSleepPerHour;
    }

    public int getAwakePerHour() {
        return awakePerHour;
    }

    public void setAwakePerHour(int awakePerHour) {
        this.awakePerHour = awakePerHour;
    }

    public int getUnSleepPerHour() {
        return unSleepPerHour;
    }

    public void setUnSleepPerHour(int unSleepPerHour) {
        this.unSleepPerHour = unSleepPerHour;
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
