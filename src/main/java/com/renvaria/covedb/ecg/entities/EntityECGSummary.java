package com.renvaria.covedb.ecg.entities;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** Result of one ECG measurement: heart rate, HRV, systolic (high_bp) / diastolic (low_bp) estimate, stress level and the uploaded report's URL. */
@Entity(tableName = "ecg_summary")
public class EntityECGSummary {
    /**
     * Grows with each insert, which is why it serves as the tie-breaker after timeStamp.
     */
    @PrimaryKey(autoGenerate = true)
    private long id;
    /**
     * Stored with the row, but DaoECG's query does not filter on it.
     */
    private String macAddress;
    /**
     * Primary sort key of DaoECG.getLast; the larger value counts as newer.
     */
    private long timeStamp;
    private int heart_rate;
    private int hrv_value;
    /**
     * Paired with low_bp as the systolic and diastolic estimate; both read 0 when never set.
     */
    private int high_bp;
    private int low_bp;
    private int stress;
    /**
     * Null unless set; nothing in the entity requires it.
     */
    private String mediaURL;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }

    public String getMacAddress() { return macAddress; }
    public void setMacAddress(String macAddress) { this.macAddress = macAddress; }

    public long getTimeStamp() { return timeStamp; }
    public void setTimeStamp(long timeStamp) { this.timeStamp = timeStamp; }

    public int getHeart_rate() { return heart_rate; }
    public void setHeart_rate(int heart_rate) { this.heart_rate = heart_rate; }

    public int getHrv_value() { return hrv_value; }
    public void setHrv_value(int hrv_value) { this.hrv_value = hrv_value; }

    public int getHigh_bp() { return high_bp; }
    public void setHigh_bp(int high_bp) { this.high_bp = high_bp; }

    public int getLow_bp() { return low_bp; }
    public void setLow_bp(int low_bp) { this.low_bp = low_bp; }

    public int getStress() { return stress; }
    public void setStress(int stress) { this.stress = stress; }

    public String getMediaURL() { return mediaURL; }
    public void setMediaURL(String mediaURL) { this.mediaURL = mediaURL; }

}
