package com.renvaria.sdk.ble.model;

/**
 * One hour of sleep history.
 */
public class SleepHourlyData extends HourlyData {
}
