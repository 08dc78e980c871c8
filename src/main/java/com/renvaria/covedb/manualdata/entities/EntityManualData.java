/*
 * Room entity for one SpO2 reading. The index on macAddress and timeStamp is not unique and only
 * speeds lookups, so each insert adds a row. DaoManualData groups rows by the date text, orders
 * them by timeStamp and flips sentToServer once a row has been uploaded.
 */
package com.renvaria.covedb.manualdata.entities;

import androidx.room.Index;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** One SpO2 measurement taken on demand (date yyyy-MM-dd, epoch ms); levelInterpretation when the band reports a level instead of a percentage; sentToServer once uploaded. */
@Entity(tableName = "manual_data", indices = {@Index(value = {"macAddress", "timeStamp"})})
public class EntityManualData {
    // Returned by DaoManualData.insert and later passed to markSent to flag the row.
    @PrimaryKey(autoGenerate = true)
    private long id;
    private String macAddress;
    // The per-day queries group and filter on this text rather than on timeStamp, so the two must
    // agree for a reading to land on its day.
    private String date;
    // Used to order rows and to pick the last reading of each day.
    private long timeStamp;
    // Read as a percentage, or as a level when levelInterpretation is true.
    private double spo2;
    private boolean levelInterpretation;
    // Stored as 0/1; getUnsent reads rows at 0, and markSent sets them to 1.
    private boolean sentToServer;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }

    public String getMacAddress() { return macAddress; }
    public void setMacAddress(String macAddress) { this.macAddress = macAddress; }

    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }

    public long getTimeStamp() { return timeStamp; }
    public void setTimeStamp(long timeStamp) { this.timeStamp = timeStamp; }

    public double getSpo2() { return spo2; }
    public void setSpo2(double spo2) { this.spo2 = spo2; }

    public boolean isLevelInterpretation() { return levelInterpretation; }
    public void setLevelInterpretation(boolean levelInterpretation) { this.levelInterpretation = levelInterpretation; }

    public boolean isSentToServer() { return sentToServer; }
    public void setSentToServer(boolean sentToServer) { this.sentToServer = sentToServer; }

}
