package com.renvaria.android.bleabstract.request;

/**
 * One SpO2 measurement on the band; its reading goes to the implementation's live SpO2
 * (registerLiveSpo2Data), and none there means the band read nothing.
 */
public class Spo2MeasureRequest extends BleBaseRequest {
}
