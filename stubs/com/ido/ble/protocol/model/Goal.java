/*
 * Stand-in for the IDO BLE SDK (com.ido.ble), which no registry serves: only the members that
 * G215BleApiImpl and G215Formatter use. The band itself is simulated by com.ido.ble.IdoBand.
 */
package com.ido.ble.protocol.model;

/** Daily goals; sport_step is the step goal. */
public class Goal {
    public int sport_step;
}
