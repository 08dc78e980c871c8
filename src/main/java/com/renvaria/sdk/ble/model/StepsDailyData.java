/*
 * Holds one band's totals for one day next to a TimeLogBeanSteps reference. The totals are
 * independent values set by the caller; nothing here computes them from timeLogBean or checks that
 * they agree with it. The numeric totals start at 0 and the strings and timeLogBean start as null.
 */
package com.renvaria.sdk.ble.model;

/**
 * A day's steps total and its hourly records.
 */
public class StepsDailyData {
    public String mMacAddress;
    public String mActivityType;
    public String mDate;
    /**
     * Stays 0 until setmSteps is called, so a day that was never filled cannot be told apart from
     * a day without steps.
     */
    public int mSteps;
    public double mCalories;
    public double mDistance;
    /**
     * Null until setTimeLogBean is called; callers reading the hourly detail have to allow for
     * that.
     */
    public TimeLogBeanSteps timeLogBean;

    public String getmMacAddress() {
        return mMacAddress;
    }

    public void setmMacAddress(String mMacAddress) {
        this.mMacAddress = mMacAddress;
    }

    public String getmActivityType() {
        return mActivityType;
    }

    public void setmActivityType(String mActivityType) {
        this.mActivityType = mActivityType;
    }

    public String getmDate() {
        return mDate;
    }

    public void setmDate(String mDate) {
        this.mDate = mDate;
    }

    public int getmSteps() {
        return mSteps;
    }

    public void setmSteps(int mSteps) {
        this.mSteps = mSteps;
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

    public TimeLogBeanSteps getTimeLogBean() {
        return timeLogBean;
    }

    public void setTimeLogBean(TimeLogBeanSteps timeLogBean) {
        this.timeLogBean = timeLogBean;
    }
}
