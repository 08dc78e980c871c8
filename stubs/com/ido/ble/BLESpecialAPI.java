/*
 * Stand-in for the IDO BLE SDK (com.ido.ble), which no registry serves: only the member that
 * G215BleApiImpl uses.
 */
package com.ido.ble;

public final class BLESpecialAPI {
    private BLESpecialAPI() {
    }

    /** Turns the SDK's scan-status reports on or off; the stand-in's scans always report. */
    public static void statScanStatus(boolean on) {
    }
}
