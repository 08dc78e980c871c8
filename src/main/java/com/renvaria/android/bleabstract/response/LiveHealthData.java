/*
 * Mutable bean for one live reading: heart rate, systolic and diastolic blood pressure, stress and
 * RR interval, all plain ints with no range checks.
 */
package com.renvaria.android.bleabstract.response;

/**
 * One live reading of heart rate, blood pressure, stress and RR interval.
 */
public class LiveHealthData {
    /**
     * Every field defaults to 0, so a reading that only set heart rate reports 0 for the other
     * four.
     */
    private int heartRate;
    private int systolicBp;
    private int diastolicBp;
    private int stress;
    private int rr;

    public int getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public int getSystolicBp() {
        return systolicBp;
    }

    public void setSystolicBp(int systolicBp) {
        this.systolicBp = systolicBp;
    }

    public int getDiastolicBp() {
        return diastolicBp;
    }

    public void setDiastolicBp(int diastolicBp) {
        this.diastolicBp = diastolicBp;
    }

    public int getStress() {
        return stress;
    }

    public void setStress(int stress) {
        this.stress = stress;
    }

    public int getRr() {
        return rr;
    }

    public void setRr(int rr) {
        this.rr = rr;
    }
}
