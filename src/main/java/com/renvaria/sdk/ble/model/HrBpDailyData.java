package com.renvaria.sdk.ble.model;

/**
 * A day of heart rate / blood pressure history.
 */
public class HrBpDailyData {
}
