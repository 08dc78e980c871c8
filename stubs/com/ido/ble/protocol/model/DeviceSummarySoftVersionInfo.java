/*
 * Stand-in for the IDO BLE SDK (com.ido.ble), which no registry serves: only the members that
 * G215BleApiImpl and G215Formatter use. The band itself is simulated by com.ido.ble.IdoBand.
 */
package com.ido.ble.protocol.model;

/** Passed to GetDeviceInfoCallBack; G215 reads none of its fields. */
public class DeviceSummarySoftVersionInfo {
}
