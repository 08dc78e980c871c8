/*
 * Adds five per-hour sleep totals to HourData, whose Integer minute list holds one coded sleep
 * value per entry. The totals are separate fields set by the producer, not counted from the minute
 * list, so changing one does not update the other.
 */
package com.renvaria.android.bleabstract.response;

/**
 * Minutes of sleep in one hour by kind, with the coded sleep value of each minute.
 */
public class SleepHourData extends HourData<Integer> {
    /**
     * Nothing keeps the total equal to deep plus light, nor any sum within an hour's length; all
     * five default to 0.
     */
    private int totalSleepPerHour;
    private int deepSleepPerHour;
    private int lightSleepPerHour;
    private int awakePerHour;
    private int unSleepPerHour;

    public int getTotalSleepPerHour() {
        return totalSleepPerHour;
    }

    public void setTotalSleepPerHour(int totalSleepPerHour) {
        this.totalSleepPerHour = totalSleepPerHour;
    }

    public int getDeepSleepPerHour() {
        return deepSleepPerHour;
    }

    public void setDeepSleepPerHour(int deepSleepPerHour) {
        this.deepSleepPerHour = deepSleepPerHour;
    }

    public int getLightSleepPerHour() {
        return lightSleepPerHour;
    }

    public void setLightSleepPerHour(int lightSleepPerHour) {
        this.lightSleepPerHour = lightSleepPerHour;
    }

    public int getAwakePerHour() {
        return awakePerHour;
    }

    public void setAwakePerHour(int awakePerHour) {
        this.awakePerHour = awakePerHour;
    }

    public int getUnSleepPerHour() {
        return unSleepPerHour;
    }

    public void setUnSleepPerHour(int unSleepPerHour) {
        this.unSleepPerHour = unSleepPerHour;
    }
}
