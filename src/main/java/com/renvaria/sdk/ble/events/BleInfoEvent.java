package com.renvaria.sdk.ble.events;

/**
 * Posted on the BLE bus when BleDeviceInfo has new values.
 */
public class BleInfoEvent {
}
