/*
 * Mutable bean for one day of body temperature: three double summaries, the date, activity type
 * and band address, and an optional TemperatureTimeLogBeanData with the day's hour entries. The
 * summaries are stored as set and not derived from the hours, and nothing checks that min is at
 * most the average and the average at most max.
 */
package com.renvaria.android.bleabstract.response;

/**
 * Lowest, highest and average body temperature of one day.
 */
public class TemperatureDayData {
    /**
     * All three default to 0.0 when unset, which a reader cannot tell apart from a real reading.
     */
    private double maxTemperature;
    private double minTemperature;
    private double avgTemperature;
    public String mDate;
    public String mActivityType;
    public String mMacAddress;
    /**
     * Null until set; the hour entries inside hold Double minute readings.
     */
    private TemperatureTimeLogBeanData timeLogBean;

    public double getMaxTemperature() {
        return maxTemperature;
    }

    public void setMaxTemperature(double maxTemperature) {
        this.maxTemperature = maxTemperature;
    }

    public double getMinTemperature() {
        return minTemperature;
    }

    public void setMinTemperature(double minTemperature) {
        this.minTemperature = minTemperature;
    }

    public double getAvgTemperature() {
        return avgTemperature;
    }

    public void setAvgTemperature(double avgTemperature) {
        this.avgTemperature = avgTemperature;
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

    public TemperatureTimeLogBeanData getTimeLogBean() {
        return timeLogBean;
    }

    public void setTimeLogBean(TemperatureTimeLogBeanData timeLogBean) {
        this.timeLogBean = timeLogBean;
    }
}
