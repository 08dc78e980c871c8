/*
 * Pairs a BluetoothDevice with the RSSI it was last seen at. Equality and hash use only the device
 * address, so a list or set keeps one entry per band while its RSSI changes.
 */
package com.renvaria.sdk.ble.scan.model;

import android.bluetooth.BluetoothDevice;

/**
 * A band found by a scan, with the signal strength it was seen at.
 */
public class BleDevice {
    public final BluetoothDevice mDevice;
    public int rssi;

    /**
     * With this constructor rssi stays 0 until setRssi is called.
     */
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

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    @Override
    public boolean equals(Object other) {
        // rssi is ignored, so two reports of one address are equal whatever signal strength they
        // carry.
        return other instanceof BleDevice && ((BleDevice) other).mDevice.getAddress().equals(mDevice.getAddress());
    }

    @Override
    public int hashCode() {
        return mDevice.getAddress().hashCode();
    }
}
