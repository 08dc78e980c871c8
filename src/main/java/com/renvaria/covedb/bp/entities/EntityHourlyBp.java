/*
 * Room entity for a band's blood pressure over one hour. The unique index on MAC address, date and
 * start time allows one row per hour slot, so re-inserting an hour overwrites it rather than
 * adding a duplicate.
 */
package com.renvaria.covedb.bp.entities;

import androidx.room.Index;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** Blood pressure of one hour (mmHg). */
@Entity(tableName = "hourly_bp", indices = {@Index(value = {"macAddress", "date", "startTime"}, unique = true)})
public class EntityHourlyBp {
    @PrimaryKey(autoGenerate = true)
    private long id;
    private String macAddress;
    private String date;
    // Part of the unique key and the sort key of DaoBp's hourly reads, which compare it as text.
    private String startTime;
    // DaoBp.getLatestHourly skips hours where this or diastolicBp is 0 or less, so 0 stands for
    // "no reading" there.
    private int systolicBp;
    private int diastolicBp;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }

    public String getMacAddress() { return macAddress; }
    public void setMacAddress(String macAddress) { this.macAddress = macAddress; }

    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }

    public String getStartTime() { return startTime; }
    public void setStartTime(String startTime) { this.startTime = startTime; }

    public int getSystolicBp() { return systolicBp; }
    public void setSystolicBp(int systolicBp) { this.systolicBp = systolicBp; }

    public int getDiastolicBp() { return diastolicBp; }
    public void setDiastolicBp(int diastolicBp) { this.diastolicBp = diastolicBp; }

}
