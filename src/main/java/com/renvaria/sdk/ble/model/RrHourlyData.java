/*
 * Adds nothing to HourlyData; it only gives these records their own type.
 */
package com.renvaria.sdk.ble.model;

public class RrHourlyData extends HourlyData {
}
