/*
 * Room entity for a band's activity totals on one date, one row per macAddress and mDate through
 * the unique index, so re-inserting a day replaces it.
 */
package com.renvaria.covedb.walk.entities;

import androidx.room.Index;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** Steps (value), calories (kcal) and distance (m) of a day. */
@Entity(tableName = "daily_walk", indices = {@Index(value = {"macAddress", "mDate"}, unique = true)})
public class DailyWalkData {
    @PrimaryKey(autoGenerate = true)
    private long id;
    private String macAddress;
    // Public, and also the column name used by DaoWalk's queries, which sort the history on it as
    // text.
    public String mDate;
    // The day's step count, stored in a column named value; like meters, it reads 0 when never
    // set.
    private int value;
    private double calories;
    private int meters;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }

    public String getMacAddress() { return macAddress; }
    public void setMacAddress(String macAddress) { this.macAddress = macAddress; }

    public String getmDate() { return mDate; }
    public void setmDate(String mDate) { this.mDate = mDate; }

    public int getValue() { return value; }
    public void setValue(int value) { this.value = value; }

    public double getCalories() { return calories; }
    public void setCalories(double calories) { this.calories = calories; }

    public int getMeters() { return meters; }
    public void setMeters(int meters) { this.meters = meters; }

}
