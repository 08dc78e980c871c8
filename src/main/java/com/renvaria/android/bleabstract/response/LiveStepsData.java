package com.renvaria.android.bleabstract.response;

/**
 * Steps, metres and calories (kcal) counted so far today, as the band streams them.
 */
public class LiveStepsData {
    private int liveSteps;
    private int meters;
    private double calories;

    public int getLiveSteps() {
        return liveSteps;
    }

    public void setLiveSteps(int liveSteps) {
        this.liveSteps = liveSteps;
    }

    public int getMeters() {
        return meters;
    }

    public void setMeters(int meters) {
        this.meters = meters;
    }

    public double getCalories() {
        return calories;
    }

    public void setCalories(double calories) {
        this.calories = calories;
    }
}
