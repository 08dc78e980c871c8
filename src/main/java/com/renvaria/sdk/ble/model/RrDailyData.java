package com.renvaria.sdk.ble.model;

/**
 * A day of RR interval history.
 */
public class RrDailyData {
}
