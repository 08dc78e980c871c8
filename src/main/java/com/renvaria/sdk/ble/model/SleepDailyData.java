package com.renvaria.sdk.ble.model;

/**
 * A day of sleep history.
 */
public class SleepDailyData {
}
