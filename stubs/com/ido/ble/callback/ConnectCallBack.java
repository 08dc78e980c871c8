/*
 * Stand-in for the IDO BLE SDK (com.ido.ble), which no registry serves: only the members that
 * G215BleApiImpl and G215Formatter use. The band itself is simulated by com.ido.ble.IdoBand.
 */
package com.ido.ble.callback;

import com.ido.ble.bluetooth.device.BLEDevice;

public final class ConnectCallBack {
    private ConnectCallBack() {
    }

    public interface ICallBack {
        void onConnectStart();

        void onConnecting();

        void onRetry(int retryCount);

        void onConnectSuccess();

        void onConnectFailed();

        void onConnectBreak();

        void onInitCompleted();

        void onInDfuMode(BLEDevice bleDevice);
    }
}
