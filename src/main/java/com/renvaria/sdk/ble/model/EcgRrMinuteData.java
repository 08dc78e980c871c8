package com.renvaria.sdk.ble.model;

/**
 * This class represents raw ECG data for the firmware response for one minute.
 *
 * @exclude
 */
public class EcgRrMinuteData {
    /**
     * Raw ECG value recorded in the minute.
     */
    public int ecg;
    /**
     * RR Interval for the minute ecg is recorded.
     */
    public int rrInterval;

    /**
     * Both values start at 0, so a minute that was never set reads the same as a zero reading.
     */
    public EcgRrMinuteData() {
    }

    public int getEcg() {
        return ecg;
    }

    public int getRrInterval() {
        return rrInterval;
    }

    public void setEcg(int ecg) {
        this.ecg = ecg;
    }

    public void setRrInterval(int rrInterval) {
        this.rrInterval = rrInterval;
    }
}
