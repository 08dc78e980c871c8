package com.renvaria.sdk.ble.model;

/**
 * One hour of heart rate / blood pressure history.
 */
public class HrBpHourlyData extends HourlyData {
}
