/*
 * Gson model of the user's body data sent with a session. Every field is boxed, so unset values
 * are null and default Gson omits those keys. The numbers are whole, and a fractional value in a
 * reply fails Integer parsing.
 */
package com.renvaria.coveaccess.activitysession;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** The user's body data at the time of the session. */
public class OtherParams {
    @SerializedName("userAge")
    @Expose
    public Integer userAge;
    /**
     * This is free text; no set of allowed values is enforced here.
     */
    @SerializedName("userGender")
    @Expose
    public String userGender;
    @SerializedName("userHeight")
    @Expose
    public Integer userHeight;
    @SerializedName("userWeight")
    @Expose
    public Integer userWeight;
    /**
     * Maximum and resting heart rate travel as separate optional values, and neither is checked
     * against the other.
     */
    @SerializedName("userMaxHr")
    @Expose
    public Integer userMaxHr;
    @SerializedName("userRestHr")
    @Expose
    public Integer userRestHr;
    /**
     * Running and walking stride lengths are kept apart, while BaseUnits gives one strideLength
     * unit.
     */
    @SerializedName("userRunningStrideLength")
    @Expose
    public Integer userRunningStrideLength;
    @SerializedName("userWalkingStrideLength")
    @Expose
    public Integer userWalkingStrideLength;

    /**
     * These are accessors only; the setters store whatever they get, null included.
     */
    public Integer getUserAge() { return userAge; }
    public void setUserAge(Integer userAge) { this.userAge = userAge; }

    public String getUserGender() { return userGender; }
    public void setUserGender(String userGender) { this.userGender = userGender; }

    public Integer getUserHeight() { return userHeight; }
    public void setUserHeight(Integer userHeight) { this.userHeight = userHeight; }

    public Integer getUserWeight() { return userWeight; }
    public void setUserWeight(Integer userWeight) { this.userWeight = userWeight; }

    public Integer getUserMaxHr() { return userMaxHr; }
    public void setUserMaxHr(Integer userMaxHr) { this.userMaxHr = userMaxHr; }

    public Integer getUserRestHr() { return userRestHr; }
    public void setUserRestHr(Integer userRestHr) { this.userRestHr = userRestHr; }

    public Integer getUserRunningStrideLength() { return userRunningStrideLength; }
    public void setUserRunningStrideLength(Integer userRunningStrideLength) { this.userRunningStrideLength = userRunningStrideLength; }

    public Integer getUserWalkingStrideLength() { return userWalkingStrideLength; }
    public void setUserWalkingStrideLength(Integer userWalkingStrideLength) { this.userWalkingStrideLength = userWalkingStrideLength; }
}
