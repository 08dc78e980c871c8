/*
 * Room entity for one hour of a band's temperature readings. ListConverters stores the readings as
 * a JSON array of doubles, and the unique index allows one row per macAddress, mDate and
 * startTime.
 */
package com.renvaria.covedb.temperature.entity;

import androidx.room.Index;
import androidx.room.Entity;
import androidx.room.PrimaryKey;
import java.util.List;

/** One hour of body temperature readings (deg C, evenly spaced, 0 = none); mDate yyyy-MM-dd, startTime HH:mm:ss. */
@Entity(tableName = "hourly_temperature", indices = {@Index(value = {"macAddress", "mDate", "startTime"}, unique = true)})
public class HourlyTemperature {
    @PrimaryKey(autoGenerate = true)
    private long id;
    private String macAddress;
    public String mDate;
    // Kept as HH:mm:ss. getHourlyFrom compares mDate + ' ' + startTime with a bound cut to
    // "yyyy-MM-dd HH:mm", and the longer row string sorts after its own 16-character prefix, so an
    // hour starting at the bound's minute, such as 10:00:00 against 10:00, is included.
    private String startTime;
    // Double readings in deg C, with 0 marking a slot without a reading.
    private List<Double> codevalue;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }

    public String getMacAddress() { return macAddress; }
    public void setMacAddress(String macAddress) { this.macAddress = macAddress; }

    public String getmDate() { return mDate; }
    public void setmDate(String mDate) { this.mDate = mDate; }

    public String getStartTime() { return startTime; }
    public void setStartTime(String startTime) { this.startTime = startTime; }

    public List<Double> getCodevalue() { return codevalue; }
    public void setCodevalue(List<Double> codevalue) { this.codevalue = codevalue; }

}
