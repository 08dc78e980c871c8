package com.renvaria.android.bleabstract.response;

/**
 * One day of step history. The two flags tell that calories and distance come from the band,
 * distance already in metres, so they need not be worked out from the steps.
 */
public class StepsResponse {
    private boolean complete;
    private StepsDayData stepsDayData;
    private boolean caloriesDistanceCalculatedFromBand;
    private boolean distanceIsInMetresFromBand;

    public boolean getComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public StepsDayData getStepsDayData() {
        return stepsDayData;
    }

    public void setStepsDayData(StepsDayData stepsDayData) {
        this.stepsDayData = stepsDayData;
    }

    public boolean isCaloriesDistanceCalculatedFromBand() {
        return caloriesDistanceCalculatedFromBand;
    }

    public void setCaloriesDistanceCalculatedFromBand(boolean caloriesDistanceCalculatedFromBand) {
        this.caloriesDistanceCalculatedFromBand = caloriesDistanceCalculatedFromBand;
    }

    public boolean isDistanceIsInMetresFromBand() {
        return distanceIsInMetresFromBand;
    }

    public void setDistanceIsInMetresFromBand(boolean distanceIsInMetresFromBand) {
        this.distanceIsInMetresFromBand = distanceIsInMetresFromBand;
    }
}
