package com.renvaria.android.bleabstract.response;

import java.util.ArrayList;
import java.util.List;

/**
 * What every per-hour record of a band shares: its day, its hour, the band it came from and the
 * reading of each minute (T is the minute reading's type).
 */
public abstract class HourData<T> {
    private String date;
    private String startHour;
    private String endHour;
    public String mActivityType;
    public String mMacAddress;
    public List<T> mMinuteWiseData = new ArrayList<>();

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

    public List<T> getmMinuteWiseData() {
        return mMinuteWiseData;
    }

    public void setMinuteWiseData(List<T> mMinuteWiseData) {
        this.mMinuteWiseData = mMinuteWiseData;
    }
}
