/*
 * Plain holder for one live reading; the fields are public and also reached through getters and
 * setters, so both paths read and change the same value.
 */
package com.renvaria.sdk.ble.api.model;

/**
 * One live health reading: heart rate, systolic/diastolic pressure, stress and RR interval (ms).
 */
public class LiveHealthData {
    public int hrValue;
    public int sbpValue;
    public int dbpValue;
    public int stressValue;
    /**
     * Unlike the other fields, this one is an interval in milliseconds, not a rate, pressure or
     * score; every field, this one included, is 0 until it is set.
     */
    public int rrValue;

    public int getHrValue() {
        return hrValue;
    }

    public void setHrValue(int hrValue) {
        this.hrValue = hrValue;
    }

    public int getSbpValue() {
        return sbpValue;
    }

    public void setSbpValue(int sbpValue) {
        this.sbpValue = sbpValue;
    }

    public int getDbpValue() {
        return dbpValue;
    }

    public void setDbpValue(int dbpValue) {
        this.dbpValue = dbpValue;
    }

    public int getStressValue() {
        return stressValue;
    }

    public void setStressValue(int stressValue) {
        this.stressValue = stressValue;
    }

    public int getRrValue() {
        return rrValue;
    }

    public void setRrValue(int rrValue) {
        this.rrValue = rrValue;
    }
}
