package com.renvaria.sdk.ble.model;

/**
 * One hour of ECG RR interval history.
 */
public class EcgRrHourlyData extends HourlyData {
}
