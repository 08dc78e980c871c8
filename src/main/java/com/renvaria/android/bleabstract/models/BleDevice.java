package com.renvaria.android.bleabstract.models;

import android.bluetooth.BluetoothDevice;

/**
 * A device found by a scan, with the signal strength it was seen at.
 */
public class BleDevice {
    public BluetoothDevice mDevice;
    public int rssi;

    public BleDevice(BluetoothDevice device) {
        this.mDevice = device;
    }

    public BleDevice(BluetoothDevice device, int rssi) {
        this.mDevice = device;
        this.rssi = rssi;
    }

    public BluetoothDevice getmDevice() {
        return mDevice;
    }

    public int getRssi() {
        return rssi;
    }
}
