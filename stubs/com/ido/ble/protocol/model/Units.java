/*
 * Stand-in for the IDO BLE SDK (com.ido.ble), which no registry serves: only the members that
 * G215BleApiImpl and G215Formatter use. The band itself is simulated by com.ido.ble.IdoBand.
 */
package com.ido.ble.protocol.model;

/** Units the band shows: dist 1 kilometres, 2 miles. */
public class Units {
    public int dist;
}
