/*
 * Carries one activity session as a Gson-mapped bean. Each public field is bound to the JSON key
 * in its @SerializedName, so renaming a Java field leaves the wire format unchanged, while editing
 * the annotation string changes it. Scalar header fields come first, then nested parameter
 * objects, then one details slot per activity kind, each typed to its own details class. Every
 * field has a plain getter and setter that read and write that same public field, so code may use
 * either path. PostActivitySessionHeaderResponse also nests this class as the copy the server
 * sends back.
 */
package com.renvaria.coveaccess.activitysession;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.List;

/** One activity session as it is uploaded to (and downloaded from) the server: header, units, user and device parameters, and the details of its activity type. */
public class PostActivitySessionDataRequest {
    /**
     * Opaque client-side reference string; nothing here builds, checks or deduplicates it.
     */
    @SerializedName("clientRefId")
    @Expose
    public String clientRefId;
    /**
     * Identifier of the source device, kept as text with no format enforced here.
     */
    @SerializedName("userDeviceId")
    @Expose
    public String userDeviceId;
    /**
     * Held as a plain String rather than an enum, so a type value unknown to the app still
     * deserializes. Nothing here ties it to which details field is filled.
     */
    @SerializedName("sessionType")
    @Expose
    public String sessionType;
    /**
     * Start and end are strings that this class neither parses nor compares, so an end before the
     * start passes through as given.
     */
    @SerializedName("sessionStartDate")
    @Expose
    public String sessionStartDate;
    @SerializedName("sessionEndDate")
    @Expose
    public String sessionEndDate;
    /**
     * Boxed Integer, so a key absent from the JSON stays null instead of becoming 0. Unboxing it
     * without a null check throws NullPointerException.
     */
    @SerializedName("totalActivityDuration")
    @Expose
    public Integer totalActivityDuration;
    /**
     * Boxed for the same reason as the duration. The duration's unit and what counts as a sample
     * are not fixed by this class.
     */
    @SerializedName("totalSampleCount")
    @Expose
    public Integer totalSampleCount;
    /**
     * Ordered integers kept exactly as given; neither the list's length nor the meaning of each
     * position is checked here. Gson leaves it null when the key is missing.
     */
    @SerializedName("hrZoneRanges")
    @Expose
    public List<Integer> hrZoneRanges;
    /**
     * Nested parameter objects are each null when their key is absent, so null-check them before
     * reading inside.
     */
    @SerializedName("baseUnits")
    @Expose
    public BaseUnits baseUnits;
    @SerializedName("otherParams")
    @Expose
    public OtherParams otherParams;
    @SerializedName("deviceSpecificParams")
    @Expose
    public DeviceSpecificParams deviceSpecificParams;
    /**
     * Feedback, mood and place are free text; nothing here limits their values or length.
     */
    @SerializedName("feedback")
    @Expose
    public String feedback;
    @SerializedName("moodAfterSession")
    @Expose
    public String moodAfterSession;
    @SerializedName("sessionPlace")
    @Expose
    public String sessionPlace;
    /**
     * Walk and run share RunWalkActivityDetails, so only the field a value sits in tells the
     * server which activity it describes.
     */
    @SerializedName("walkDetails")
    @Expose
    public RunWalkActivityDetails walkDetails;
    @SerializedName("runDetails")
    @Expose
    public RunWalkActivityDetails runDetails;
    /**
     * One slot per activity kind. Nothing here stops more than one slot from being set, or
     * requires the slot to match sessionType.
     */
    @SerializedName("cycleDetails")
    @Expose
    public CycleActivityDetails cycleDetails;
    /**
     * Tennis, workout and yoga details declare no fields of their own, so their JSON holds only
     * what ActivitiesSampleDetails declares.
     */
    @SerializedName("tennisDetails")
    @Expose
    public TennisActivityDetails tennisDetails;
    @SerializedName("badmintonDetails")
    @Expose
    public BadmintonActivityDetails badmintonDetails;
    @SerializedName("footballDetails")
    @Expose
    public FootBallActivityDetails footballDetails;
    @SerializedName("basketballDetails")
    @Expose
    public BasketBallActivityDetails basketballDetails;
    @SerializedName("danceDetails")
    @Expose
    public DanceActivityDetails danceDetails;
    @SerializedName("yogaDetails")
    @Expose
    public YogaActivityDetails yogaDetails;
    @SerializedName("meditationDetails")
    @Expose
    public MeditationActivityDetails meditationDetails;
    @SerializedName("workoutDetails")
    @Expose
    public WorkoutActivityDetails workoutDetails;
    @SerializedName("hikingDetails")
    @Expose
    public HikingActivityDetails hikingDetails;

    /**
     * The accessors below only read or write the matching public field; they add no checks,
     * defaults or copies.
     */
    public String getClientRefId() { return clientRefId; }
    public void setClientRefId(String clientRefId) { this.clientRefId = clientRefId; }

    public String getUserDeviceId() { return userDeviceId; }
    public void setUserDeviceId(String userDeviceId) { this.userDeviceId = userDeviceId; }

    public String getSessionType() { return sessionType; }
    public void setSessionType(String sessionType) { this.sessionType = sessionType; }

    public String getSessionStartDate() { return sessionStartDate; }
    public void setSessionStartDate(String sessionStartDate) { this.sessionStartDate = sessionStartDate; }

    public String getSessionEndDate() { return sessionEndDate; }
    public void setSessionEndDate(String sessionEndDate) { this.sessionEndDate = sessionEndDate; }

    public Integer getTotalActivityDuration() { return totalActivityDuration; }
    public void setTotalActivityDuration(Integer totalActivityDuration) { this.totalActivityDuration = totalActivityDuration; }

    public Integer getTotalSampleCount() { return totalSampleCount; }
    public void setTotalSampleCount(Integer totalSampleCount) { this.totalSampleCount = totalSampleCount; }

    /**
     * Returns the stored list itself, not a copy, so changes made through it show up in this
     * request.
     */
    public List<Integer> getHrZoneRanges() { return hrZoneRanges; }
    public void setHrZoneRanges(List<Integer> hrZoneRanges) { this.hrZoneRanges = hrZoneRanges; }

    public BaseUnits getBaseUnits() { return baseUnits; }
    public void setBaseUnits(BaseUnits baseUnits) { this.baseUnits = baseUnits; }

    public OtherParams getOtherParams() { return otherParams; }
    public void setOtherParams(OtherParams otherParams) { this.otherParams = otherParams; }

    public DeviceSpecificParams getDeviceSpecificParams() { return deviceSpecificParams; }
    public void setDeviceSpecificParams(DeviceSpecificParams deviceSpecificParams) { this.deviceSpecificParams = deviceSpecificParams; }

    public String getFeedback() { return feedback; }
    public void setFeedback(String feedback) { this.feedback = feedback; }

    public String getMoodAfterSession() { return moodAfterSession; }
    public void setMoodAfterSession(String moodAfterSession) { this.moodAfterSession = moodAfterSession; }

    public String getSessionPlace() { return sessionPlace; }
    public void setSessionPlace(String sessionPlace) { this.sessionPlace = sessionPlace; }

    /**
     * Walk and run accessors share a type, so swapping one call for the other still compiles but
     * moves the data to the other JSON key.
     */
    public RunWalkActivityDetails getWalkDetails() { return walkDetails; }
    public void setWalkDetails(RunWalkActivityDetails walkDetails) { this.walkDetails = walkDetails; }

    public RunWalkActivityDetails getRunDetails() { return runDetails; }
    public void setRunDetails(RunWalkActivityDetails runDetails) { this.runDetails = runDetails; }

    public CycleActivityDetails getCycleDetails() { return cycleDetails; }
    public void setCycleDetails(CycleActivityDetails cycleDetails) { this.cycleDetails = cycleDetails; }

    public TennisActivityDetails getTennisDetails() { return tennisDetails; }
    public void setTennisDetails(TennisActivityDetails tennisDetails) { this.tennisDetails = tennisDetails; }

    public BadmintonActivityDetails getBadmintonDetails() { return badmintonDetails; }
    public void setBadmintonDetails(BadmintonActivityDetails badmintonDetails) { this.badmintonDetails = badmintonDetails; }

    public FootBallActivityDetails getFootballDetails() { return footballDetails; }
    public void setFootballDetails(FootBallActivityDetails footballDetails) { this.footballDetails = footballDetails; }

    public BasketBallActivityDetails getBasketballDetails() { return basketballDetails; }
    public void setBasketballDetails(BasketBallActivityDetails basketballDetails) { this.basketballDetails = basketballDetails; }

    public DanceActivityDetails getDanceDetails() { return danceDetails; }
    public void setDanceDetails(DanceActivityDetails danceDetails) { this.danceDetails = danceDetails; }

    public YogaActivityDetails getYogaDetails() { return yogaDetails; }
    public void setYogaDetails(YogaActivityDetails yogaDetails) { this.yogaDetails = yogaDetails; }

    public MeditationActivityDetails getMeditationDetails() { return meditationDetails; }
    public void setMeditationDetails(MeditationActivityDetails meditationDetails) { this.meditationDetails = meditationDetails; }

    public WorkoutActivityDetails getWorkoutDetails() { return workoutDetails; }
    public void setWorkoutDetails(WorkoutActivityDetails workoutDetails) { this.workoutDetails = workoutDetails; }

    public HikingActivityDetails getHikingDetails() { return hikingDetails; }
    public void setHikingDetails(HikingActivityDetails hikingDetails) { this.hikingDetails = hikingDetails; }
}
