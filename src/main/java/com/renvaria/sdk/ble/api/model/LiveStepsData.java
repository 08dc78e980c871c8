/*
 * Carries three live readings, an int step count, double calories and int meters, as public fields
 * with getters and setters that defaults leave at zero.
 */
package com.renvaria.sdk.ble.api.model;

public class LiveStepsData {

    public int liveSteps;
    /**
     * Calories is the only double field, so it keeps fractions while steps and meters stay whole
     * numbers.
     */
    public double calories;
    public int meters;

    public double getCalories() {
        return calories;
    }

    public int getLiveSteps() {
        return liveSteps;
    }

    public int getMeters() {
        return meters;
    }

    public void setCalories(double calories) {
        this.calories = calories;
    }

    public void setLiveSteps(int liveSteps) {
        this.liveSteps = liveSteps;
    }

    public void setMeters(int meters) {
        this.meters = meters;
    }

}
