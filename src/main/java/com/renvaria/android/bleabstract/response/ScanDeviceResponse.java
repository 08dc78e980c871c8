/*
 * A BleBaseResponse tied to a ScanDeviceRequest that lists the BleDevice entries found so far and
 * whether the scan has finished.
 */
package com.renvaria.android.bleabstract.response;

import com.renvaria.android.bleabstract.models.BleDevice;
import com.renvaria.android.bleabstract.request.ScanDeviceRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Devices found so far; scanComplete is set on the last answer of a scan.
 */
public class ScanDeviceResponse extends BleBaseResponse {
    /**
     * Starts empty so an answer with no devices still gives an iterable list; setting null
     * replaces it.
     */
    private List<BleDevice> bluetoothDevices = new ArrayList<>();
    private boolean scanComplete;

    public ScanDeviceResponse(ScanDeviceRequest request) {
        super(request);
    }

    public List<BleDevice> getBluetoothDevices() {
        return bluetoothDevices;
    }

    public void setBluetoothDevices(List<BleDevice> bluetoothDevices) {
        this.bluetoothDevices = bluetoothDevices;
    }

    /**
     * Uses the get prefix rather than is; false until the final answer sets it.
     */
    public boolean getScanComplete() {
        return scanComplete;
    }

    public void setScanComplete(boolean scanComplete) {
        this.scanComplete = scanComplete;
    }
}
