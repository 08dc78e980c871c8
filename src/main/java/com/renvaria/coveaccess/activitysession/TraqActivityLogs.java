/*
 * Holds one stretch of per-sample readings as parallel lists mapped by Gson. Index i of one list
 * lines up with index i of the others. Nothing here checks that the lists have equal lengths, and
 * a missing key leaves its list null. Getters and setters pass the stored lists through with no
 * copy, so edits through a returned list change this object.
 */
package com.renvaria.coveaccess.activitysession;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.List;

/** One stretch of samples of a segment: start time (UTC yyyy-MM-dd'T'HH:mm:ss), span in seconds and one value per sample. */
public class TraqActivityLogs {
    /**
     * Opaque string linking this stretch to its segment; nothing here checks it.
     */
    @SerializedName("segmentId")
    @Expose
    public String segmentId;
    /**
     * Kept as text and never parsed here, so a wrong format only surfaces where it is read.
     */
    @SerializedName("startTime")
    @Expose
    public String startTime;
    /**
     * Primitive int, so a missing key yields 0 rather than null, unlike the boxed lists.
     */
    @SerializedName("timeSpan")
    @Expose
    public int timeSpan;
    @SerializedName("stepValues")
    @Expose
    public List<Integer> stepValues;
    @SerializedName("hrValues")
    @Expose
    public List<Integer> hrValues;
    @SerializedName("distanceValues")
    @Expose
    public List<Integer> distanceValues;
    /**
     * Calories and speed are Float lists, so fractions survive; steps, heart rate and distance are
     * Integer lists and hold whole numbers only.
     */
    @SerializedName("calorieValues")
    @Expose
    public List<Float> calorieValues;
    @SerializedName("speedValues")
    @Expose
    public List<Float> speedValues;
    /**
     * Each inner list is one sample's tuple of Doubles; its length and order are not fixed by this
     * class.
     */
    @SerializedName("coordinateValues")
    @Expose
    public List<List<Double>> coordinateValues;

    public String getSegmentId() { return segmentId; }
    public void setSegmentId(String segmentId) { this.segmentId = segmentId; }

    public String getStartTime() { return startTime; }
    public void setStartTime(String startTime) { this.startTime = startTime; }

    public int getTimeSpan() { return timeSpan; }
    public void setTimeSpan(int timeSpan) { this.timeSpan = timeSpan; }

    public List<Integer> getStepValues() { return stepValues; }
    public void setStepValues(List<Integer> stepValues) { this.stepValues = stepValues; }

    public List<Integer> getHrValues() { return hrValues; }
    public void setHrValues(List<Integer> hrValues) { this.hrValues = hrValues; }

    public List<Integer> getDistanceValues() { return distanceValues; }
    public void setDistanceValues(List<Integer> distanceValues) { this.distanceValues = distanceValues; }

    public List<Float> getCalorieValues() { return calorieValues; }
    public void setCalorieValues(List<Float> calorieValues) { this.calorieValues = calorieValues; }

    public List<Float> getSpeedValues() { return speedValues; }
    public void setSpeedValues(List<Float> speedValues) { this.speedValues = speedValues; }

    public List<List<Double>> getCoordinateValues() { return coordinateValues; }
    public void setCoordinateValues(List<List<Double>> coordinateValues) { this.coordinateValues = coordinateValues; }
}
