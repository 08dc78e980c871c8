package com.renvaria.sdk.ble.api.model;

import java.util.Date;

/**
 * One device the band saw nearby: when, its name (or MAC text) and signal strength.
 */
public class NearbyDevice {
    public Date timestamp;
    public String deviceName;
    public int rssi;

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }
}
