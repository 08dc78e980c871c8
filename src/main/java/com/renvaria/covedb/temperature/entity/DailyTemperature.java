/*
 * Room entity with a band's lowest and highest body temperature for one date. The unique
 * macAddress/mDate index makes a re-insert of the same day replace the row.
 */
package com.renvaria.covedb.temperature.entity;

import androidx.room.Index;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** Lowest and highest body temperature (deg C) of a day. */
@Entity(tableName = "daily_temperature", indices = {@Index(value = {"macAddress", "mDate"}, unique = true)})
public class DailyTemperature {
    @PrimaryKey(autoGenerate = true)
    private long id;
    private String macAddress;
    // Public, and also the column name. DaoTemperature filters and sorts on mDate by name, so a
    // rename must be carried into its query strings.
    public String mDate;
    // Degrees Celsius like temperature_high; both read 0.0 when never set.
    private double temperature_low;
    private double temperature_high;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }

    public String getMacAddress() { return macAddress; }
    public void setMacAddress(String macAddress) { this.macAddress = macAddress; }

    public String getmDate() { return mDate; }
    public void setmDate(String mDate) { this.mDate = mDate; }

    public double getTemperature_low() { return temperature_low; }
    public void setTemperature_low(double temperature_low) { this.temperature_low = temperature_low; }

    public double getTemperature_high() { return temperature_high; }
    public void setTemperature_high(double temperature_high) { this.temperature_high = temperature_high; }

}
