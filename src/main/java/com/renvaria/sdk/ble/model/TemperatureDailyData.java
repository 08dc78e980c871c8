package com.renvaria.sdk.ble.model;

/**
 * A day of temperature history.
 */
public class TemperatureDailyData {
}
