/*
 * Room entity for one hour of a band's per-minute sleep codes, one row per macAddress, date and
 * start time through the unique index. DaoSleep reads the date, startTime and codevalue of these
 * rows into SleepDataModelForLastNight.
 */
package com.renvaria.covedb.sleep.entities;

import androidx.room.Index;
import androidx.room.Entity;
import androidx.room.PrimaryKey;
import java.util.List;

/** One hour of sleep codes, one per minute (null where the band had none); date yyyy-MM-dd, startTime HH:mm:ss. */
@Entity(tableName = "hourly_sleep", indices = {@Index(value = {"macAddress", "date", "startTime"}, unique = true)})
public class EntityHourlySleep {
    @PrimaryKey(autoGenerate = true)
    private long id;
    private String macAddress;
    private String date;
    // Kept as HH:mm:ss so that date + ' ' + startTime compares as text with DaoSleep's full
    // "yyyy-MM-dd HH:mm:ss" from/to bounds.
    private String startTime;
    // Stored as a JSON array through ListConverters. Null elements mark minutes without a code,
    // and the name matches the column DaoSleep selects into its model.
    private List<Integer> codevalue;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }

    public String getMacAddress() { return macAddress; }
    public void setMacAddress(String macAddress) { this.macAddress = macAddress; }

    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }

    public String getStartTime() { return startTime; }
    public void setStartTime(String startTime) { this.startTime = startTime; }

    public List<Integer> getCodevalue() { return codevalue; }
    public void setCodevalue(List<Integer> codevalue) { this.codevalue = codevalue; }

}
