/*
 * A snapshot of one band's live step count with its calories and distance, stored as JSON by
 * UserDataManager under a per-band, per-day key.
 */
package com.renvaria.covepreferences.data;

/** Today's live step count of one band, with when it was taken (epoch ms), calories and metres. */
public class StepsDataModel {
    /**
     * Epoch milliseconds; UserDataManager's default uses the requested calendar's own time.
     */
    private long timeStamp;
    private int steps;
    private double calories;
    private double distance;

    /**
     * The no-argument constructor is what Gson uses when reading a saved snapshot back.
     */
    public StepsDataModel() {
    }

    public StepsDataModel(long timeStamp, int steps, double calories, double distance) {
        this.timeStamp = timeStamp;
        this.steps = steps;
        this.calories = calories;
        this.distance = distance;
    }

    public long getTimeStamp() { return timeStamp; }
    public void setTimeStamp(long timeStamp) { this.timeStamp = timeStamp; }
    public int getSteps() { return steps; }
    public void setSteps(int steps) { this.steps = steps; }
    public double getCalories() { return calories; }
    public void setCalories(double calories) { this.calories = calories; }
    public double getDistance() { return distance; }
    public void setDistance(double distance) { this.distance = distance; }
}
