/*
 * Holds one reading's values, fixed at construction, plus a type label set afterwards.
 * Serializable lets it be put into an Android Bundle or Intent extra.
 */
package com.renvaria.android.leonardo.dashboard.health.model;

import java.io.Serializable;

/** One blood-pressure reading: systolic, diastolic, its date and view type (Day/Week/Month). */
public class BloodPressureData implements Serializable {
    private final int systolic;
    private final int diastolic;
    private final String date;
    private String type;

    public BloodPressureData(int systolic, int diastolic, String date) {
        this.systolic = systolic;
        this.diastolic = diastolic;
        this.date = date;
    }

    public int getSystolic() { return systolic; }
    public int getDiastolic() { return diastolic; }
    public String getDate() { return date; }
    public String getType() { return type; }

    /**
     * Returns this so a reading can be built and labelled in one expression, e.g. new
     * BloodPressureData(120, 80, date).setType(type).
     */
    public BloodPressureData setType(String type) {
        this.type = type;
        return this;
    }
}
