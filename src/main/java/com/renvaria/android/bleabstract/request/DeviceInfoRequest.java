/*
 * Request built through its nested Builder; the flag is copied into a final field, and the command
 * is always DEVICE_INFO.
 */
package com.renvaria.android.bleabstract.request;

import com.renvaria.android.bleabstract.models.BleCommand;

/**
 * Device information; setIsFwVersion(true) asks for the firmware version.
 */
public class DeviceInfoRequest extends BleBaseRequest {
    private final boolean fwVersion;

    private DeviceInfoRequest(Builder builder) {
        super(BleCommand.DEVICE_INFO);
        this.fwVersion = builder.fwVersion;
    }

    public boolean isFwVersion() {
        return fwVersion;
    }

    public static class Builder {
        /**
         * false by default, so build() without setIsFwVersion gives a request whose isFwVersion()
         * returns false.
         */
        private boolean fwVersion;

        public Builder() {
        }

        public Builder setIsFwVersion(boolean fwVersion) {
            this.fwVersion = fwVersion;
            return this;
        }

        public DeviceInfoRequest build() {
            return new DeviceInfoRequest(this);
        }
    }
}
