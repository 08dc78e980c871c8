/*
 * Holds one workout summary as a mutable bean: every field has a getter and setter, and no field
 * is checked or derived from another. The times and the duration are stored separately, so nothing
 * keeps endDateTime minus startDateTime in step with activityDuration. For example, a start of
 * 1000 ms and an end of 61000 ms match a duration of 60 s only if whoever fills the bean sets it
 * so.
 */
package com.renvaria.android.bleabstract.response;

import java.util.ArrayList;
import java.util.List;

/**
 * One workout recorded on the band (times in epoch milliseconds, duration in seconds);
 * isComplete marks the last workout of an answer.
 */
public class ActivityModeSummaryResponse {
    private String date;
    private long startDateTime;
    private long endDateTime;
    private int totalSteps;
    private double totalDistance;
    private double totalCalories;
    private int activityDuration;
    private String activityMode;
    private int heartRate;
    private int paceInSeconds;
    private String sessionID;
    private String macAddress;
    /**
     * Both sample lists start empty rather than null, but their setters accept any list, null
     * included, so readers cannot count on a non-null list once a setter has run. The wildcard
     * type lets callers read elements only as Object and add nothing but null.
     */
    private List<?> stepsSampleList = new ArrayList<>();
    private List<?> heartRateSampleList = new ArrayList<>();
    /**
     * Stays false until setComplete(true) is called; a reader collecting an answer's workouts can
     * stop at the first entry that has it set.
     */
    private boolean complete;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public long getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(long startDateTime) {
        this.startDateTime = startDateTime;
    }

    public long getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(long endDateTime) {
        this.endDateTime = endDateTime;
    }

    public int getTotalSteps() {
        return totalSteps;
    }

    public void setTotalSteps(int totalSteps) {
        this.totalSteps = totalSteps;
    }

    public double getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(double totalDistance) {
        this.totalDistance = totalDistance;
    }

    public double getTotalCalories() {
        return totalCalories;
    }

    public void setTotalCalories(double totalCalories) {
        this.totalCalories = totalCalories;
    }

    public int getActivityDuration() {
        return activityDuration;
    }

    public void setActivityDuration(int activityDuration) {
        this.activityDuration = activityDuration;
    }

    public String getActivityMode() {
        return activityMode;
    }

    public void setActivityMode(String activityMode) {
        this.activityMode = activityMode;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public int getPaceInSeconds() {
        return paceInSeconds;
    }

    public void setPaceInSeconds(int paceInSeconds) {
        this.paceInSeconds = paceInSeconds;
    }

    public String getSessionID() {
        return sessionID;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    /**
     * Returns the stored list object itself, so any change made through it shows up in this
     * response.
     */
    public List<?> getStepsSampleList() {
        return stepsSampleList;
    }

    public void setStepsSampleList(List<?> stepsSampleList) {
        this.stepsSampleList = stepsSampleList;
    }

    public List<?> getHeartRateSampleList() {
        return heartRateSampleList;
    }

    public void setHeartRateSampleList(List<?> heartRateSampleList) {
        this.heartRateSampleList = heartRateSampleList;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }
}
