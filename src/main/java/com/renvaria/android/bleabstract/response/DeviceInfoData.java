/*
 * Mutable bean holding two strings, the MAC address and the firmware version, each null until its
 * setter is called; no format is checked.
 */
package com.renvaria.android.bleabstract.response;

/**
 * The band's MAC address and firmware version.
 */
public class DeviceInfoData {
    private String macAddress;
    private String fwVersion;

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getFwVersion() {
        return fwVersion;
    }

    public void setFwVersion(String fwVersion) {
        this.fwVersion = fwVersion;
    }
}
