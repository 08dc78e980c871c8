/*
 * Room entity for one hour of a band's heart rate slots. ListConverters saves the slot list as a
 * JSON array, and the unique macAddress/date/startTime index keeps one row per hour.
 */
package com.renvaria.covedb.heartrate;

import androidx.room.Index;
import androidx.room.Entity;
import androidx.room.PrimaryKey;
import java.util.List;

/** One hour of heart rate slots (bpm, evenly spaced, 0 = none); date yyyy-MM-dd, startTime HH:mm. */
@Entity(tableName = "hourly_heart_rate", indices = {@Index(value = {"macAddress", "date", "startTime"}, unique = true)})
public class EntityHourlyHeartRateData {
    @PrimaryKey(autoGenerate = true)
    private long id;
    private String macAddress;
    private String date;
    // Kept as HH:mm, so date + ' ' + startTime gives the 16 characters (10 + 1 + 5) that
    // DaoHeartRate compares with the `from` bound cut to 16 characters.
    private String startTime;
    // Stored as a JSON array column through ListConverters. A null list becomes a null column, and
    // a slot value of 0 marks no reading.
    private List<Integer> codedValues;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }

    public String getMacAddress() { return macAddress; }
    public void setMacAddress(String macAddress) { this.macAddress = macAddress; }

    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }

    public String getStartTime() { return startTime; }
    public void setStartTime(String startTime) { this.startTime = startTime; }

    public List<Integer> getCodedValues() { return codedValues; }
    public void setCodedValues(List<Integer> codedValues) { this.codedValues = codedValues; }

}
