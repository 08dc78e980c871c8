/*
 * A plain holder for one reading: time, position, distance, calories, heart rate and speed. Its
 * getter and setter pairs let Room fill it when a sample table embeds it, so each of its columns
 * appears directly in that sample's row.
 */
package com.renvaria.android.activitymodes.database.entities;

import androidx.room.ColumnInfo;

/**
 * One reading of a workout sample, embedded in every sample table. The time column is named
 * "timestamp" because the sample tables' primary keys use it.
 */
public class SampleData {

    /**
     * TennisActivityDetailsBuilder loads this value into Calendar.timeInMillis, so it holds epoch
     * milliseconds.
     */
    @ColumnInfo(name = "timestamp")
    private long timeStamp;
    /**
     * Each field without ColumnInfo becomes a column with exactly the field's name, underscores
     * included.
     */
    private double latitude;
    private double longitude;
    private int distance;
    private float calories;
    private int hr_value;
    private float speed_value;

    public long getTimeStamp() { return timeStamp; }
    public void setTimeStamp(long timeStamp) { this.timeStamp = timeStamp; }
    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public int getDistance() { return distance; }
    public void setDistance(int distance) { this.distance = distance; }
    public float getCalories() { return calories; }
    public void setCalories(float calories) { this.calories = calories; }
    /**
     * The accessor names keep the field's underscore, so they pair with hr_value.
     */
    public int getHr_value() { return hr_value; }
    public void setHr_value(int hr_value) { this.hr_value = hr_value; }
    public float getSpeed_value() { return speed_value; }
    public void setSpeed_value(float speed_value) { this.speed_value = speed_value; }
}
