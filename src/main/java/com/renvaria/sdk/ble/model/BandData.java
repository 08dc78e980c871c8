package com.renvaria.sdk.ble.model;

/**
 * This is the model class for the steps, calories and distance data.
 */
public class BandData {
    /**
     * Steps, calories and distance are public and stay 0 until set.
     */
    public int Steps;
    public int Cal;
    public int dist;

    public int getCal() {
        return Cal;
    }

    public int getDist() {
        return dist;
    }

    public int getSteps() {
        return Steps;
    }

    public void setCal(int cal) {
        Cal = cal;
    }

    public void setDist(int dist) {
        this.dist = dist;
    }

    public void setSteps(int steps) {
        Steps = steps;
    }

}
