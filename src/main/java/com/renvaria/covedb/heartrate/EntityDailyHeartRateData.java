/*
 * Room entity holding one band's heart rate summary for a date. The unique macAddress/date index
 * keeps one row per day, so a later insert of the same day replaces it.
 */
package com.renvaria.covedb.heartrate;

import androidx.room.Index;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** Heart rate summary of a day (bpm). */
@Entity(tableName = "daily_heart_rate", indices = {@Index(value = {"macAddress", "date"}, unique = true)})
public class EntityDailyHeartRateData {
    // Assigned by Room when left at 0; a replaced day gets a new value.
    @PrimaryKey(autoGenerate = true)
    private long id;
    private String macAddress;
    private String date;
    // Whole bpm values; like maxHr, minHr and restingHr, it reads 0 when never set.
    private int avgHr;
    private int maxHr;
    private int minHr;
    // Saved per day alongside the three other values; nothing here ties it to the profile's
    // restingHr.
    private int restingHr;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }

    public String getMacAddress() { return macAddress; }
    public void setMacAddress(String macAddress) { this.macAddress = macAddress; }

    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }

    public int getAvgHr() { return avgHr; }
    public void setAvgHr(int avgHr) { this.avgHr = avgHr; }

    public int getMaxHr() { return maxHr; }
    public void setMaxHr(int maxHr) { this.maxHr = maxHr; }

    public int getMinHr() { return minHr; }
    public void setMinHr(int minHr) { this.minHr = minHr; }

    public int getRestingHr() { return restingHr; }
    public void setRestingHr(int restingHr) { this.restingHr = restingHr; }

}
