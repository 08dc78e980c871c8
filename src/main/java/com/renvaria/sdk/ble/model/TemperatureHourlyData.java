package com.renvaria.sdk.ble.model;

/**
 * One hour of temperature history.
 */
public class TemperatureHourlyData extends HourlyData {
}
