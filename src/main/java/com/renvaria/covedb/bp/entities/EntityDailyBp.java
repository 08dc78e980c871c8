/*
 * Room entity for one band's daily blood pressure, in whole mmHg. The unique macAddress/date index
 * allows one row per band and day, so inserting the same day again replaces the row.
 */
package com.renvaria.covedb.bp.entities;

import androidx.room.Index;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** Blood pressure of a day (mmHg). */
@Entity(tableName = "daily_bp", indices = {@Index(value = {"macAddress", "date"}, unique = true)})
public class EntityDailyBp {
    // Left at 0, Room assigns the key, so a replaced day comes back with a new id.
    @PrimaryKey(autoGenerate = true)
    private long id;
    private String macAddress;
    private String date;
    // As an int it reads 0 when never set, the same value the hourly query treats as missing.
    private int systolicBp;
    private int diastolicBp;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }

    public String getMacAddress() { return macAddress; }
    public void setMacAddress(String macAddress) { this.macAddress = macAddress; }

    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }

    public int getSystolicBp() { return systolicBp; }
    public void setSystolicBp(int systolicBp) { this.systolicBp = systolicBp; }

    public int getDiastolicBp() { return diastolicBp; }
    public void setDiastolicBp(int diastolicBp) { this.diastolicBp = diastolicBp; }

}
