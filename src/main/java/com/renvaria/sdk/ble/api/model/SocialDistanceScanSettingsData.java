/*
 * Plain holder for the band's social-distance scanner settings; each getter and setter works on
 * the same public field, and nothing in this class checks ranges, converts units or parses the
 * payload itself.
 */
package com.renvaria.sdk.ble.api.model;

/**
 * The band's social-distance scanner settings (06 03 / 06 83 payload); the
 * address filter is four bytes written as eight hex digits.
 */
public class SocialDistanceScanSettingsData {
    public int scanPeriod;
    public int scanUnit;
    public int bandAlert;
    public int rssiFilter;
    /**
     * Text rather than an int, so the eight hex digits keep their leading zeros, as in 00A1B2C3;
     * it is null until set, while every int field starts at 0.
     */
    public String addressFilter;
    public int uuidFilter;
    /**
     * Interval, window and timeout are kept as the raw ints given to their setters, with no
     * conversion or bounds check here.
     */
    public int scanInterval;
    public int scanWindow;
    public int scanTimeout;

    public int getScanPeriod() {
        return scanPeriod;
    }

    public void setScanPeriod(int scanPeriod) {
        this.scanPeriod = scanPeriod;
    }

    public int getScanUnit() {
        return scanUnit;
    }

    public void setScanUnit(int scanUnit) {
        this.scanUnit = scanUnit;
    }

    public int getBandAlert() {
        return bandAlert;
    }

    public void setBandAlert(int bandAlert) {
        this.bandAlert = bandAlert;
    }

    public int getRssiFilter() {
        return rssiFilter;
    }

    public void setRssiFilter(int rssiFilter) {
        this.rssiFilter = rssiFilter;
    }

    public String getAddressFilter() {
        return addressFilter;
    }

    public void setAddressFilter(String addressFilter) {
        this.addressFilter = addressFilter;
    }

    public int getUuidFilter() {
        return uuidFilter;
    }

    public void setUuidFilter(int uuidFilter) {
        this.uuidFilter = uuidFilter;
    }

    public int getScanInterval() {
        return scanInterval;
    }

    public void setScanInterval(int scanInterval) {
        this.scanInterval = scanInterval;
    }

    public int getScanWindow() {
        return scanWindow;
    }

    public void setScanWindow(int scanWindow) {
        this.scanWindow = scanWindow;
    }

    public int getScanTimeout() {
        return scanTimeout;
    }

    public void setScanTimeout(int scanTimeout) {
        this.scanTimeout = scanTimeout;
    }
}
