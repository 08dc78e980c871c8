/*
 * Gathers nine scan settings for the social-distance settings command: eight whole numbers and one
 * address-filter string. Each setting has its own chainable setter on the Builder, and they can be
 * set in any order. build() copies the builder's current values into final fields, so later
 * builder changes do not reach a request already built.
 */
package com.renvaria.android.bleabstract.request;

import com.renvaria.android.bleabstract.models.BleCommand;

/**
 * How the band scans for other devices to keep social distance; scanPeriod 0 switches it off.
 */
public class SetSocialDistanceScanSettingsRequest extends BleBaseRequest {
    private final int scanPeriod;
    private final int scanUnit;
    private final int bandAlert;
    private final int rssiFilter;
    /**
     * This is the only reference-typed setting; it stays null unless setAddressFilter is called
     * and is passed on unchanged.
     */
    private final String addressFilter;
    private final int uuidFilter;
    private final int scanInterval;
    private final int scanWindow;
    private final int scanTimeout;

    private SetSocialDistanceScanSettingsRequest(Builder builder) {
        super(BleCommand.SET_SOCIAL_DISTANCE_SETTINGS);
        this.scanPeriod = builder.scanPeriod;
        this.scanUnit = builder.scanUnit;
        this.bandAlert = builder.bandAlert;
        this.rssiFilter = builder.rssiFilter;
        this.addressFilter = builder.addressFilter;
        this.uuidFilter = builder.uuidFilter;
        this.scanInterval = builder.scanInterval;
        this.scanWindow = builder.scanWindow;
        this.scanTimeout = builder.scanTimeout;
    }

    public int getScanPeriod() {
        return scanPeriod;
    }

    public int getScanUnit() {
        return scanUnit;
    }

    public int getBandAlert() {
        return bandAlert;
    }

    public int getRssiFilter() {
        return rssiFilter;
    }

    public String getAddressFilter() {
        return addressFilter;
    }

    public int getUuidFilter() {
        return uuidFilter;
    }

    public int getScanInterval() {
        return scanInterval;
    }

    public int getScanWindow() {
        return scanWindow;
    }

    public int getScanTimeout() {
        return scanTimeout;
    }

    public static class Builder {
        private int scanPeriod;
        private int scanUnit;
        private int bandAlert;
        private int rssiFilter;
        private String addressFilter;
        private int uuidFilter;
        private int scanInterval;
        private int scanWindow;
        private int scanTimeout;

        /**
         * All numeric settings start at 0 and the address filter at null. Since scanPeriod 0
         * switches the feature off, a builder built without setScanPeriod yields a request that
         * turns social-distance scanning off.
         */
        public Builder() {
        }

        /**
         * No setter checks its value or any relation between values; each is stored as given and
         * read back by its matching getter.
         */
        public Builder setScanPeriod(int scanPeriod) {
            this.scanPeriod = scanPeriod;
            return this;
        }

        public Builder setScanUnit(int scanUnit) {
            this.scanUnit = scanUnit;
            return this;
        }

        public Builder setBandAlert(int bandAlert) {
            this.bandAlert = bandAlert;
            return this;
        }

        public Builder setRssiFilter(int rssiFilter) {
            this.rssiFilter = rssiFilter;
            return this;
        }

        public Builder setAddressFilter(String addressFilter) {
            this.addressFilter = addressFilter;
            return this;
        }

        public Builder setUuidFilter(int uuidFilter) {
            this.uuidFilter = uuidFilter;
            return this;
        }

        public Builder setScanInterval(int scanInterval) {
            this.scanInterval = scanInterval;
            return this;
        }

        public Builder setScanWindow(int scanWindow) {
            this.scanWindow = scanWindow;
            return this;
        }

        public Builder setScanTimeout(int scanTimeout) {
            this.scanTimeout = scanTimeout;
            return this;
        }

        /**
         * Each call creates a new request from the current values, so one builder can yield
         * several requests, with only the differing settings changed in between.
         */
        public SetSocialDistanceScanSettingsRequest build() {
            return new SetSocialDistanceScanSettingsRequest(this);
        }
    }
}
