package com.renvaria.utils.eventmodels;

/**
 * Today's total read from the band: steps, distance (metres) and calories (kcal).
 */
public class CurrentStepsValue {
    private final int steps;
    private final int distance;
    private final float calories;

    public CurrentStepsValue(int steps, int distance, float calories) {
        this.steps = steps;
        this.distance = distance;
        this.calories = calories;
    }

    public int getSteps() {
        return steps;
    }

    public int getDistance() {
        return distance;
    }

    public float getCalories() {
        return calories;
    }
}
