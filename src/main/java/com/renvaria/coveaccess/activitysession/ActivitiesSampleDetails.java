/*
 * Gson model of one session's sample details, used unchanged by the sport subclasses; Retrofit's
 * GsonConverterFactory writes it into the session upload and reads it back from the session list.
 * Every field is boxed or a list, so an unset value is null and default Gson leaves its key out of
 * the JSON. The @Expose marks take effect only with a Gson built to require them, and the plain
 * converter set up in CoveApi is not built that way.
 */
package com.renvaria.coveaccess.activitysession;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.List;

/** Summary and per-segment logs of one activity session, as the server takes and returns them. */
public class ActivitiesSampleDetails {
    @SerializedName("activitySite")
    @Expose
    public String activitySite;
    /**
     * BaseUnits carries the unit string for this value under the same key, as it does for
     * activityDuration.
     */
    @SerializedName("sampleRate")
    @Expose
    public Integer sampleRate;
    @SerializedName("sampleCount")
    @Expose
    public Integer sampleCount;
    @SerializedName("activityDuration")
    @Expose
    public Integer activityDuration;
    @SerializedName("totalSteps")
    @Expose
    public Integer totalSteps;
    @SerializedName("totalCalories")
    @Expose
    public Integer totalCalories;
    /**
     * This is an Integer, so a fractional distance in a reply fails Gson parsing; BaseUnits names
     * its unit under distance.
     */
    @SerializedName("totalDistance")
    @Expose
    public Integer totalDistance;
    @SerializedName("avgHr")
    @Expose
    public Integer avgHr;
    @SerializedName("maxHr")
    @Expose
    public Integer maxHr;
    @SerializedName("minHr")
    @Expose
    public Integer minHr;
    /**
     * This is the only fractional value here; the speed and pace units sit under the speed and
     * pace keys of BaseUnits.
     */
    @SerializedName("avgSpeed")
    @Expose
    public Float avgSpeed;
    @SerializedName("avgPace")
    @Expose
    public Integer avgPace;
    @SerializedName("targets")
    @Expose
    public List<Target> targets;
    /**
     * This is a list; BaseUnits gives its unit under the singular hrZoneDuration key.
     */
    @SerializedName("hrZoneDurations")
    @Expose
    public List<Integer> hrZoneDurations;
    @SerializedName("traqActivityLogs")
    @Expose
    public List<TraqActivityLogs> traqActivityLogs;

    /**
     * The getters and setters read and write the public fields directly, so Gson and callers see
     * the same values.
     */
    public String getActivitySite() { return activitySite; }
    public void setActivitySite(String activitySite) { this.activitySite = activitySite; }

    public Integer getSampleRate() { return sampleRate; }
    public void setSampleRate(Integer sampleRate) { this.sampleRate = sampleRate; }

    public Integer getSampleCount() { return sampleCount; }
    public void setSampleCount(Integer sampleCount) { this.sampleCount = sampleCount; }

    public Integer getActivityDuration() { return activityDuration; }
    public void setActivityDuration(Integer activityDuration) { this.activityDuration = activityDuration; }

    public Integer getTotalSteps() { return totalSteps; }
    public void setTotalSteps(Integer totalSteps) { this.totalSteps = totalSteps; }

    public Integer getTotalCalories() { return totalCalories; }
    public void setTotalCalories(Integer totalCalories) { this.totalCalories = totalCalories; }

    public Integer getTotalDistance() { return totalDistance; }
    public void setTotalDistance(Integer totalDistance) { this.totalDistance = totalDistance; }

    public Integer getAvgHr() { return avgHr; }
    public void setAvgHr(Integer avgHr) { this.avgHr = avgHr; }

    public Integer getMaxHr() { return maxHr; }
    public void setMaxHr(Integer maxHr) { this.maxHr = maxHr; }

    public Integer getMinHr() { return minHr; }
    public void setMinHr(Integer minHr) { this.minHr = minHr; }

    public Float getAvgSpeed() { return avgSpeed; }
    public void setAvgSpeed(Float avgSpeed) { this.avgSpeed = avgSpeed; }

    public Integer getAvgPace() { return avgPace; }
    public void setAvgPace(Integer avgPace) { this.avgPace = avgPace; }

    public List<Target> getTargets() { return targets; }
    public void setTargets(List<Target> targets) { this.targets = targets; }

    public List<Integer> getHrZoneDurations() { return hrZoneDurations; }
    public void setHrZoneDurations(List<Integer> hrZoneDurations) { this.hrZoneDurations = hrZoneDurations; }

    public List<TraqActivityLogs> getTraqActivityLogs() { return traqActivityLogs; }
    public void setTraqActivityLogs(List<TraqActivityLogs> traqActivityLogs) { this.traqActivityLogs = traqActivityLogs; }
}
