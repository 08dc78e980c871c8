/*
 * Stand-in for the IDO BLE SDK (com.ido.ble), which no registry serves: only the members that
 * G215BleApiImpl and G215Formatter use. The band itself is simulated by com.ido.ble.IdoBand.
 */
package com.ido.ble.protocol.model;

/** The wearer: gender 0 male, 1 female; height in cm, weight in kg. */
public class UserInfo {
    public int gender;
    public int height;
    public int weight;
}
