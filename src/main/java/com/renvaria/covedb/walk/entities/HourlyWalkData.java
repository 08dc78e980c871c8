/*
 * Room entity for one hour of a band's steps, calories and distance, one row per macAddress, mDate
 * and startTime. DaoWalk lists a day's rows ordered by startTime.
 */
package com.renvaria.covedb.walk.entities;

import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/** Steps, calories (kcal) and distance (m) of one hour of a band; mDate yyyy-MM-dd, startTime HH:mm[:ss]. */
@Entity(tableName = "hourly_walk", indices = {@Index(value = {"macAddress", "mDate", "startTime"}, unique = true)})
public class HourlyWalkData {
    @PrimaryKey(autoGenerate = true)
    private long id;
    private String macAddress;
    // Public, and also the column DaoWalk filters on, so a rename must follow into the queries.
    public String mDate;
    // May be HH:mm or HH:mm:ss. Text order keeps a mix in time order, since 10:00 < 10:00:00 <
    // 10:01, but 10:00 and 10:00:00 are different keys, so both could be stored for one hour.
    private String startTime;
    // The hour's step count; it reads 0 when never set.
    private int steps;
    private double calories;
    private int meters;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }

    public String getMacAddress() { return macAddress; }
    public void setMacAddress(String macAddress) { this.macAddress = macAddress; }

    public String getmDate() { return mDate; }
    public void setmDate(String mDate) { this.mDate = mDate; }

    public String getStartTime() { return startTime; }
    public void setStartTime(String startTime) { this.startTime = startTime; }

    public int getSteps() { return steps; }
    public void setSteps(int steps) { this.steps = steps; }

    public double getCalories() { return calories; }
    public void setCalories(double calories) { this.calories = calories; }

    public int getMeters() { return meters; }
    public void setMeters(int meters) { this.meters = meters; }
}
