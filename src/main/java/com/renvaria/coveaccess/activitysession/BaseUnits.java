/*
 * Gson model that pairs quantities in the session upload with unit strings, one string per
 * quantity. Several keys match fields elsewhere: activityDuration and sampleRate in
 * ActivitiesSampleDetails, and userAge, userHeight and userWeight in OtherParams. A null string
 * leaves its key out of the JSON under default Gson.
 */
package com.renvaria.coveaccess.activitysession;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** The unit of each quantity the session request carries. */
public class BaseUnits {
    @SerializedName("activityDuration")
    @Expose
    public String activityDuration;
    @SerializedName("userAge")
    @Expose
    public String userAge;
    @SerializedName("userHeight")
    @Expose
    public String userHeight;
    @SerializedName("userWeight")
    @Expose
    public String userWeight;
    /**
     * There is one entry here, while OtherParams sends separate running and walking stride
     * lengths.
     */
    @SerializedName("strideLength")
    @Expose
    public String strideLength;
    /**
     * strokeLength has no matching value among these session fields.
     */
    @SerializedName("strokeLength")
    @Expose
    public String strokeLength;
    /**
     * The key is a single word here, while the sample details send avgSpeed; likewise distance
     * stands against totalDistance and pace against avgPace.
     */
    @SerializedName("speed")
    @Expose
    public String speed;
    @SerializedName("sampleRate")
    @Expose
    public String sampleRate;
    @SerializedName("distance")
    @Expose
    public String distance;
    /**
     * The key is singular here, while ActivitiesSampleDetails sends the list under
     * hrZoneDurations.
     */
    @SerializedName("hrZoneDuration")
    @Expose
    public String hrZoneDuration;
    /**
     * Cadence and power appear in DeviceSpecificParams only as count and time pairs.
     */
    @SerializedName("cadence")
    @Expose
    public String cadence;
    @SerializedName("power")
    @Expose
    public String power;
    @SerializedName("pace")
    @Expose
    public String pace;

    /**
     * These are plain accessors over the public fields, with no conversion or validation of the
     * unit text.
     */
    public String getActivityDuration() { return activityDuration; }
    public void setActivityDuration(String activityDuration) { this.activityDuration = activityDuration; }

    public String getUserAge() { return userAge; }
    public void setUserAge(String userAge) { this.userAge = userAge; }

    public String getUserHeight() { return userHeight; }
    public void setUserHeight(String userHeight) { this.userHeight = userHeight; }

    public String getUserWeight() { return userWeight; }
    public void setUserWeight(String userWeight) { this.userWeight = userWeight; }

    public String getStrideLength() { return strideLength; }
    public void setStrideLength(String strideLength) { this.strideLength = strideLength; }

    public String getStrokeLength() { return strokeLength; }
    public void setStrokeLength(String strokeLength) { this.strokeLength = strokeLength; }

    public String getSpeed() { return speed; }
    public void setSpeed(String speed) { this.speed = speed; }

    public String getSampleRate() { return sampleRate; }
    public void setSampleRate(String sampleRate) { this.sampleRate = sampleRate; }

    public String getDistance() { return distance; }
    public void setDistance(String distance) { this.distance = distance; }

    public String getHrZoneDuration() { return hrZoneDuration; }
    public void setHrZoneDuration(String hrZoneDuration) { this.hrZoneDuration = hrZoneDuration; }

    public String getCadence() { return cadence; }
    public void setCadence(String cadence) { this.cadence = cadence; }

    public String getPower() { return power; }
    public void setPower(String power) { this.power = power; }

    public String getPace() { return pace; }
    public void setPace(String pace) { this.pace = pace; }
}
