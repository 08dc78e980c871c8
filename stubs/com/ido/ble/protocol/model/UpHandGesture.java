/*
 * Stand-in for the IDO BLE SDK (com.ido.ble), which no registry serves: only the members that
 * G215BleApiImpl and G215Formatter use. The band itself is simulated by com.ido.ble.IdoBand.
 */
package com.ido.ble.protocol.model;

/** Screen on when the wrist is lifted: onOff 170 on, 85 off. */
public class UpHandGesture {
    public int onOff;
    public int hasTimeRange;
}
