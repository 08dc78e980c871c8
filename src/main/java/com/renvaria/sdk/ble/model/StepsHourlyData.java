/*
 * Adds step, calorie and distance fields to the HourlyData fields. All three are only stored:
 * nothing here derives calories or distance from the steps, so they can disagree if the caller
 * sets them apart.
 */
package com.renvaria.sdk.ble.model;

/**
 * Steps of one hour, with the calories and meters they make.
 */
public class StepsHourlyData extends HourlyData {
    /**
     * Starts at 0, like both double fields below.
     */
    public int stepsPerHour;
    public double caloriesPerHour;
    public double distancePerHour;

    public int getStepsPerHour() {
        return stepsPerHour;
    }

    public void setStepsPerHour(int stepsPerHour) {
        this.stepsPerHour = stepsPerHour;
    }

    public double getCaloriesPerHour() {
        return caloriesPerHour;
    }

    public void setCaloriesPerHour(double caloriesPerHour) {
        this.caloriesPerHour = caloriesPerHour;
    }

    public double getDistancePerHour() {
        return distancePerHour;
    }

    public void setDistancePerHour(double distancePerHour) {
        this.distancePerHour = distancePerHour;
    }
}
