/*
 * Mutable bean for one day of steps of one band: an id, calories and distance as doubles, a step
 * count, date, activity type, band address and an optional StepsTimeLogBeanData with hour entries.
 * The day totals are stored as set and are not summed from the hour entries. Most fields are
 * public, so they can be changed without the setters.
 */
package com.renvaria.android.bleabstract.response;

/**
 * Steps, calories (kcal) and distance of one day (mDate, yyyy-MM-dd) of one band (mMacAddress).
 */
public class StepsDayData {
    private String id;
    public double mCalories;
    /**
     * The distance unit is not fixed by this class; it depends on what the producer stores.
     */
    public double mDistance;
    public int mSteps;
    public String mDate;
    public String mActivityType;
    public String mMacAddress;
    /**
     * Null until set; read its list only after a null check.
     */
    private StepsTimeLogBeanData timeLogBean;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public double getmCalories() {
        return mCalories;
    }

    public void setmCalories(double mCalories) {
        this.mCalories = mCalories;
    }

    public double getmDistance() {
        return mDistance;
    }

    public void setmDistance(double mDistance) {
        this.mDistance = mDistance;
    }

    public int getmSteps() {
        return mSteps;
    }

    public void setmSteps(int mSteps) {
        this.mSteps = mSteps;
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

    public StepsTimeLogBeanData getTimeLogBean() {
        return timeLogBean;
    }

    public void setTimeLogBean(StepsTimeLogBeanData timeLogBean) {
        this.timeLogBean = timeLogBean;
    }
}
