package com.renvaria.android.bleabstract.response;

import java.util.ArrayList;
import java.util.List;

/**
 * Steps, calories (kcal) and distance of one hour, with the steps of its minute slots.
 */
public class StepsHourData {
    public int mStepsPerHour;
    public double mCaloriesPerHour;
    public double mDistancePerHour;
    private String date;
    private String startHour;
    private String endHour;
    public String mActivityType;
    public String mMacAddress;
    public List<Integer> mMinuteWiseData = new ArrayList<>();

    public int getStepsPerHour() {
        return mStepsPerHour;
    }

    public void setStepsPerHour(int mStepsPerHour) {
        this.mStepsPerHour = mStepsPerHour;
    }

    public double getCaloriesPerHour() {
        return mCaloriesPerHour;
    }

    public void setCaloriesPerHour(double mCaloriesPerHour) {
        this.mCaloriesPerHour = mCaloriesPerHour;
    }

    public double getmistancePerHour() {
        return mDistancePerHour;
    }

    public void setDistancePerHour(double mDistancePerHour) {
        this.mDistancePerHour = mDistancePerHour;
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
