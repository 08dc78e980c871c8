/*
 * Request built through its nested Builder, which copies the name flag and the timeout into final
 * fields. The command is always GET_NEARBY_DEVICE_LIST.
 */
package com.renvaria.android.bleabstract.request;

import com.renvaria.android.bleabstract.models.BleCommand;

/**
 * The devices the band has seen nearby, by name (isDeviceName) or by address, waiting at most
 * timeOut milliseconds.
 */
public class GetNearbyDeviceListRequest extends BleBaseRequest {
    private final boolean deviceName;
    /**
     * In milliseconds; it is 0 when setTimeOut is never called, and negative values are not
     * rejected.
     */
    private final long timeOut;

    private GetNearbyDeviceListRequest(Builder builder) {
        super(BleCommand.GET_NEARBY_DEVICE_LIST);
        this.deviceName = builder.deviceName;
        this.timeOut = builder.timeOut;
    }

    public boolean isDeviceName() {
        return deviceName;
    }

    public long getTimeOut() {
        return timeOut;
    }

    public static class Builder {
        /**
         * false by default, so the list comes by address unless setIsDeviceName(true) is called.
         */
        private boolean deviceName;
        private long timeOut;

        public Builder() {
        }

        public Builder setIsDeviceName(boolean deviceName) {
            this.deviceName = deviceName;
            return this;
        }

        public Builder setTimeOut(long timeOut) {
            this.timeOut = timeOut;
            return this;
        }

        /**
         * Both builder values are copied as they stand; build() has no required fields and
         * performs no validation.
         */
        public GetNearbyDeviceListRequest build() {
            return new GetNearbyDeviceListRequest(this);
        }
    }
}
