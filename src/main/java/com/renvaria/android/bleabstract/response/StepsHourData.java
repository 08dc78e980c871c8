/*
 * Adds steps, calories and distance of one hour to HourData, whose Integer minute list holds the
 * step count of each slot. The three public totals are set by the producer and not summed from the
 * slots.
 */
package com.renvaria.android.bleabstract.response;

/**
 * Steps, calories (kcal) and distance of one hour, with the steps of its minute slots.
 */
public class StepsHourData extends HourData<Integer> {
    public int mStepsPerHour;
    public double mCaloriesPerHour;
    public double mDistancePerHour;

    public int getStepsPerHour() {
        return mStepsPerHour;
    }

    public void setStepsPerHour(int mStepsPerHour) {
        this.mStepsPerHour = mStepsPerHour;
    }

    public double getCaloriesPerHour() {
        return mCaloriesPerHour;
    }

    public void setCaloriesPerHour(double mCaloriesPerHour) {
        this.mCaloriesPerHour = mCaloriesPerHour;
    }

    /**
     * Returns the same field that setDistancePerHour writes.
     */
    public double getmistancePerHour() {
        return mDistancePerHour;
    }

    public void setDistancePerHour(double mDistancePerHour) {
        this.mDistancePerHour = mDistancePerHour;
    }
}
