/*
 * Mutable bean for one day of sleep: an id, the date, five integer sleep totals, activity type,
 * band address and an optional SleepTimeLogBeanData with the day's hour entries. Most fields are
 * public and can be set directly or through their getm and setm accessors. The totals are stored
 * as set; nothing here checks that the total equals light plus deep or that they match the hour
 * entries.
 */
package com.renvaria.android.bleabstract.response;

/**
 * Minutes of sleep of one day by kind.
 */
public class SleepDayData {
    /**
     * The id is the only private string and is null until setId is called.
     */
    private String id;
    public String mDate;
    /**
     * Each total defaults to 0, so a day with no data reads as zero sleep rather than as missing.
     */
    public int mAwakeTime;
    public int mLightSleep;
    public int mDeepSleep;
    public int mTotalSleep;
    public int mUnSleep;
    public String mActivityType;
    public String mMacAddress;
    /**
     * Null until set; callers must check it before reading hour entries.
     */
    private SleepTimeLogBeanData timeLogBean;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getmDate() {
        return mDate;
    }

    public void setmDate(String mDate) {
        this.mDate = mDate;
    }

    public int getmAwakeTime() {
        return mAwakeTime;
    }

    public void setmAwakeTime(int mAwakeTime) {
        this.mAwakeTime = mAwakeTime;
    }

    public int getmLightSleep() {
        return mLightSleep;
    }

    public void setmLightSleep(int mLightSleep) {
        this.mLightSleep = mLightSleep;
    }

    public int getmDeepSleep() {
        return mDeepSleep;
    }

    public void setmDeepSleep(int mDeepSleep) {
        this.mDeepSleep = mDeepSleep;
    }

    public int getmTotalSleep() {
        return mTotalSleep;
    }

    public void setmTotalSleep(int mTotalSleep) {
        this.mTotalSleep = mTotalSleep;
    }

    public int getmUnSleep() {
        return mUnSleep;
    }

    public void setmUnSleep(int mUnSleep) {
        this.mUnSleep = mUnSleep;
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

    public SleepTimeLogBeanData getTimeLogBean() {
        return timeLogBean;
    }

    public void setTimeLogBean(SleepTimeLogBeanData timeLogBean) {
        this.timeLogBean = timeLogBean;
    }
}
