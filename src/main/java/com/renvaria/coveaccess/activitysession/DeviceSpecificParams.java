/*
 * Gson model of the recording device's averaging parameters: a magicCode and a count and time pair
 * for each of heart rate, speed, cadence and power.
 */
package com.renvaria.coveaccess.activitysession;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** Parameters of the recording device. */
public class DeviceSpecificParams {
    /**
     * Unlike the rest, this field is boxed, so it can be absent: null leaves the key out of the
     * JSON under default Gson.
     */
    @SerializedName("magicCode")
    @Expose
    public Long magicCode;
    /**
     * This is a primitive int, so an unset value is sent as 0, and a missing or null key in a
     * reply leaves 0; zero and absent therefore look the same.
     */
    @SerializedName("avgHrCount")
    @Expose
    public int avgHrCount;
    @SerializedName("avgHrTime")
    @Expose
    public int avgHrTime;
    @SerializedName("avgSpeedCount")
    @Expose
    public int avgSpeedCount;
    @SerializedName("avgSpeedTime")
    @Expose
    public int avgSpeedTime;
    @SerializedName("avgCadenceCount")
    @Expose
    public int avgCadenceCount;
    @SerializedName("avgCadenceTime")
    @Expose
    public int avgCadenceTime;
    @SerializedName("avgPowerCount")
    @Expose
    public int avgPowerCount;
    @SerializedName("avgPowerTime")
    @Expose
    public int avgPowerTime;

    /**
     * These are accessors over the public fields; the magicCode getter can return null, but the
     * int getters never do.
     */
    public Long getMagicCode() { return magicCode; }
    public void setMagicCode(Long magicCode) { this.magicCode = magicCode; }

    public int getAvgHrCount() { return avgHrCount; }
    public void setAvgHrCount(int avgHrCount) { this.avgHrCount = avgHrCount; }

    public int getAvgHrTime() { return avgHrTime; }
    public void setAvgHrTime(int avgHrTime) { this.avgHrTime = avgHrTime; }

    public int getAvgSpeedCount() { return avgSpeedCount; }
    public void setAvgSpeedCount(int avgSpeedCount) { this.avgSpeedCount = avgSpeedCount; }

    public int getAvgSpeedTime() { return avgSpeedTime; }
    public void setAvgSpeedTime(int avgSpeedTime) { this.avgSpeedTime = avgSpeedTime; }

    public int getAvgCadenceCount() { return avgCadenceCount; }
    public void setAvgCadenceCount(int avgCadenceCount) { this.avgCadenceCount = avgCadenceCount; }

    public int getAvgCadenceTime() { return avgCadenceTime; }
    public void setAvgCadenceTime(int avgCadenceTime) { this.avgCadenceTime = avgCadenceTime; }

    public int getAvgPowerCount() { return avgPowerCount; }
    public void setAvgPowerCount(int avgPowerCount) { this.avgPowerCount = avgPowerCount; }

    public int getAvgPowerTime() { return avgPowerTime; }
    public void setAvgPowerTime(int avgPowerTime) { this.avgPowerTime = avgPowerTime; }
}
