/*
 * Stand-in for the IDO BLE SDK (com.ido.ble), which no registry serves: only the members that
 * G215BleApiImpl and G215Formatter use. The band itself is simulated by com.ido.ble.IdoBand.
 */
package com.ido.ble.callback;

import com.ido.ble.bluetooth.device.BLEDevice;

public final class ScanCallBack {
    private ScanCallBack() {
    }

    public interface ICallBack {
        void onStart();

        void onFindDevice(BLEDevice bleDevice);

        void onScanFinished();
    }
}
