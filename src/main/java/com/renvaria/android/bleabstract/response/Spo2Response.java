package com.renvaria.android.bleabstract.response;

/**
 * Payload of registerLiveSpo2Data: a reading the band measured, in percent.
 */
public class Spo2Response {
    private final int spo2;

    public Spo2Response(int spo2) {
        this.spo2 = spo2;
    }

    public int getSpo2() {
        return spo2;
    }
}
