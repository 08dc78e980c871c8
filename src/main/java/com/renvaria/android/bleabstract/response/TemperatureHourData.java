package com.renvaria.android.bleabstract.response;

import java.util.ArrayList;
import java.util.List;

/**
 * Lowest, highest and average body temperature of one hour, with the reading of each minute.
 */
public class TemperatureHourData {
    private double minTemperaturePerHour;
    private double maxTemperaturePerHour;
    private double avgTemperaturePerHour;
    private String date;
    private String startHour;
    private String endHour;
    public String mActivityType;
    public String mMacAddress;
    public List<Double> mMinuteWiseData = new ArrayList<>();

    public double getMinTemperaturePerHour() {
        return minTemperaturePerHour;
    }

    public void setMinTemperaturePerHour(double minTemperaturePerHour) {
        this.minTemperaturePerHour = minTemperaturePerHour;
    }

    public double getMaxTemperaturePerHour() {
        return maxTemperaturePerHour;
    }

    public void setMaxTemperaturePerHour(double maxTemperaturePerHour) {
        this.maxTemperaturePerHour = maxTemperaturePerHour;
    }

    public double getAvgTemperaturePerHour() {
        return avgTemperaturePerHour;
    }

    public void setAvgTemperaturePerHour(double avgTemperaturePerHour) {
        this.avgTemperaturePerHour = avgTemperaturePerHour;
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

    public List<Double> getmMinuteWiseData() {
        return mMinuteWiseData;
    }

    public void setMinuteWiseData(List<Double> mMinuteWiseData) {
        this.mMinuteWiseData = mMinuteWiseData;
    }
}
