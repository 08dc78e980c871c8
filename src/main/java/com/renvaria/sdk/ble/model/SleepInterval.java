/*
 * Mutable holder for four ints, two start and two end values, each public with a matching getter
 * and setter and defaulting to 0.
 */
package com.renvaria.sdk.ble.model;

public class SleepInterval {
    /**
     * No check ties start values to end values; any int is accepted.
     */
    public int startHr1;
    public int startHr2;
    public int endHr1;
    public int endHr2;

    public int getEndHr1() {
        return endHr1;
    }

    public int getEndHr2() {
        return endHr2;
    }

    public int getStartHr1() {
        return startHr1;
    }

    public int getStartHr2() {
        return startHr2;
    }

    public void setEndHr1(int endHr1) {
        this.endHr1 = endHr1;
    }

    public void setEndHr2(int endHr2) {
        this.endHr2 = endHr2;
    }

    public void setStartHr1(int startHr1) {
        this.startHr1 = startHr1;
    }

    public void setStartHr2(int startHr2) {
        this.startHr2 = startHr2;
    }
}
