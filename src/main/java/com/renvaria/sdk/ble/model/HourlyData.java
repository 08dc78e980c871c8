/*
 * A plain mutable holder that the per-metric hourly classes extend for their shared fields. It
 * neither checks nor formats anything, so the date and hour formats hold only as long as the code
 * filling it keeps them. Every field is null until its setter is called.
 */
package com.renvaria.sdk.ble.model;

import java.util.ArrayList;

/**
 * One hour of a day's history for one band: date yyyy-MM-dd, hours "HH:00:00".
 */
public class HourlyData {
    public String date;
    public String macAddress;
    public String activityType;
    public String startHour;
    public String endHour;
    /**
     * The setter stores the list it is given and the getter returns that same list, so a change
     * made through either is visible through the other.
     */
    public ArrayList<Integer> minuteWiseData;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getActivityType() {
        return activityType;
    }

    public void setActivityType(String activityType) {
        this.activityType = activityType;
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

    public ArrayList<Integer> getMinuteWiseData() {
        return minuteWiseData;
    }

    public void setMinuteWiseData(ArrayList<Integer> minuteWiseData) {
        this.minuteWiseData = minuteWiseData;
    }
}
