/*
 * Stand-in for the IDO BLE SDK (com.ido.ble), which no registry serves: only the members that
 * G215BleApiImpl and G215Formatter use. The band itself is simulated by com.ido.ble.IdoBand.
 */
package com.ido.ble.protocol.model;

/** Automatic heart-rate measuring: mode 0x88 on, 0x55 off. */
public class HeartRateMeasureMode {
    public int mode;
    public int hasTimeRange;
}
