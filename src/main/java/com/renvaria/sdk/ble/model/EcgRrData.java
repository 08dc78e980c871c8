package com.renvaria.sdk.ble.model;

/**
 * This class wraps around ECG response received from firmware and holds raw ECG and RR interval data per minute.
 *
 */
public class EcgRrData {
    /**
     * Stays null until set, because the no-argument constructor does not create it.
     */
    public EcgRrDailyData ecgRrDailyData;

    public EcgRrData() {
    }

    public EcgRrDailyData getEcgRrDailyData() {
        return ecgRrDailyData;
    }

    public void setEcgRrDailyData(EcgRrDailyData ecgRrDailyData) {
        this.ecgRrDailyData = ecgRrDailyData;
    }
}
