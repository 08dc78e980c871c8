package com.renvaria.sdk.ble.api.model;

/**
 * One device the band saw nearby: when (ms since 1970), its name (or MAC text) and signal strength.
 */
public class NearbyDevice {
    public long timestamp;
    public String deviceName;
    public int rssi;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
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
