/*
 * Holds cycling power and cadence figures on top of the shared activity sample details, mapped to
 * and from JSON keys of the same names by Gson, with plain getters and setters over public fields.
 */
package com.renvaria.coveaccess.activitysession;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CycleActivityDetails extends ActivitiesSampleDetails
{
    /**
     * Boxed Integer, so a key missing from the JSON leaves null rather than 0; callers must
     * null-check before unboxing.
     */
    @SerializedName("avgPower")
    @Expose
    public Integer avgPower;
    @SerializedName("maxPower")
    @Expose
    public Integer maxPower;
    @SerializedName("avgCadence")
    @Expose
    public Integer avgCadence;
    @SerializedName("maxCadence")
    @Expose
    public Integer maxCadence;

    public Integer getAvgCadence() {
        return avgCadence;
    }

    public Integer getAvgPower() {
        return avgPower;
    }

    public Integer getMaxCadence() {
        return maxCadence;
    }

    public Integer getMaxPower() {
        return maxPower;
    }

    public void setAvgCadence(Integer avgCadence) {
        this.avgCadence = avgCadence;
    }

    public void setAvgPower(Integer avgPower) {
        this.avgPower = avgPower;
    }

    public void setMaxCadence(Integer maxCadence) {
        this.maxCadence = maxCadence;
    }

    public void setMaxPower(Integer maxPower) {
        this.maxPower = maxPower;
    }
}
