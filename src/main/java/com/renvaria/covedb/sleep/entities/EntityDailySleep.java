package com.renvaria.covedb.sleep.entities;

import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * A night's sleep totals (minutes; awake as the band gives it) of a band that keeps no per-minute
 * codes; date yyyy-MM-dd is the day the night ends on.
 */
@Entity(tableName = "daily_sleep", indices = {@Index(value = {"macAddress", "date"}, unique = true)})
public class EntityDailySleep {
    @PrimaryKey(autoGenerate = true)
    private long id;
    private String macAddress;
    private String date;
    private int totalSleep;
    private int deepSleep;
    private int lightSleep;
    private int awake;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }

    public String getMacAddress() { return macAddress; }
    public void setMacAddress(String macAddress) { this.macAddress = macAddress; }

    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }

    public int getTotalSleep() { return totalSleep; }
    public void setTotalSleep(int totalSleep) { this.totalSleep = totalSleep; }

    public int getDeepSleep() { return deepSleep; }
    public void setDeepSleep(int deepSleep) { this.deepSleep = deepSleep; }

    public int getLightSleep() { return lightSleep; }
    public void setLightSleep(int lightSleep) { this.lightSleep = lightSleep; }

    public int getAwake() { return awake; }
    public void setAwake(int awake) { this.awake = awake; }
}
