package com.renvaria.sdk.ble.model;

/**
 * A day of ECG RR interval history.
 */
public class EcgRrDailyData {
}
