package com.renvaria.sdk.ble.scan;

import com.renvaria.sdk.ble.scan.model.BleDevice;

import java.util.List;

/**
 * Results of DeviceScanManager: batches of devices (isCompleted on the last one) or a failure.
 */
public interface ScanResult {
    void onDevicesFound(List<BleDevice> devices, boolean isCompleted);

    void onScanFailed();
}
