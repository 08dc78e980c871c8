package com.renvaria.android.leonardo.dashboard.health.model;

import java.io.Serializable;

/**
 * One step-history point behind a bar: steps, calories text, distance in metres (text), the
 * period's date value and its view type (Day/Week/Month). Callers both chain setType and assign
 * `type` directly, so type is a public field next to the chaining setter.
 */
public class WalkData implements Serializable {
    private final int steps;
    private final String calories;
    private final String distance;
    private final String dwmValue;
    public String type;

    public WalkData(int steps, String calories, String distance, String dwmValue) {
        this.steps = steps;
        this.calories = calories;
        this.distance = distance;
        this.dwmValue = dwmValue;
    }

    public int getSteps() { return steps; }
    public String getCalories() { return calories; }
    public String getDistance() { return distance; }
    public String getDwmValue() { return dwmValue; }

    public WalkData setType(String type) {
        this.type = type;
        return this;
    }
}
