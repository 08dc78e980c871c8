/*
 * Gathers the settings of one device scan, tagged with the scan command: duration, name-prefix
 * filters, batch delivery, the Activity it runs for, a single-device flag and a request id. Values
 * are set on the chainable Builder in any order and copied by build() into final fields. A builder
 * can be reused, and each build() takes the values the builder holds at that moment.
 */
package com.renvaria.android.bleabstract.request;

import android.app.Activity;

import com.renvaria.android.bleabstract.models.BleCommand;

/**
 * A scan for nearby bands. The filter holds the name prefixes of a band type (a band matching any
 * of them is found); an empty or missing filter means every device.
 */
public class ScanDeviceRequest extends BleBaseRequest {
    private final long scanDuration;
    /**
     * This is the very array handed to the builder, not a copy, so changing its elements
     * afterwards changes what this request reports.
     */
    private final String[] scanFilters;
    private final boolean shouldProvideBatchResult;
    private final Activity activity;
    private final boolean singleDevice;
    private final int requestId;

    private ScanDeviceRequest(Builder builder) {
        super(BleCommand.SCAN);
        this.scanDuration = builder.scanDuration;
        this.scanFilters = builder.scanFilters;
        this.shouldProvideBatchResult = builder.shouldProvideBatchResult;
        this.activity = builder.activity;
        this.singleDevice = builder.singleDevice;
        this.requestId = builder.requestId;
    }

    public long getScanDuration() {
        return scanDuration;
    }

    /** Every name prefix of the scan, or null when the scan is not filtered. */
    public String[] getScanFilter() {
        return scanFilters;
    }

    public boolean isShouldProvideBatchResult() {
        return shouldProvideBatchResult;
    }

    public Activity getActivity() {
        return activity;
    }

    public boolean isSingleDevice() {
        return singleDevice;
    }

    public int getRequestId() {
        return requestId;
    }

    public static class Builder {
        /**
         * Unset values keep Java defaults: duration 0, no filter (null), no batch result, no
         * Activity, not single-device and request id 0.
         */
        private long scanDuration;
        private String[] scanFilters;
        private boolean shouldProvideBatchResult;
        private Activity activity;
        private boolean singleDevice;
        private int requestId;

        public Builder setScanDuration(long scanDuration) {
            this.scanDuration = scanDuration;
            return this;
        }

        /**
         * Wraps one prefix in a one-element array, so a single prefix X becomes an array holding
         * just X; null stays null, which leaves the scan unfiltered. This overload and the array
         * overload write the same field, so whichever is called last wins.
         */
        public Builder setScanFilter(String scanFilter) {
            this.scanFilters = scanFilter == null ? null : new String[]{scanFilter};
            return this;
        }

        public Builder setScanFilter(String[] scanFilters) {
            this.scanFilters = scanFilters;
            return this;
        }

        public Builder setShouldProvideBatchResult(boolean shouldProvideBatchResult) {
            this.shouldProvideBatchResult = shouldProvideBatchResult;
            return this;
        }

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setSingleDevice(boolean singleDevice) {
            this.singleDevice = singleDevice;
            return this;
        }

        public Builder setRequestId(int requestId) {
            this.requestId = requestId;
            return this;
        }

        public ScanDeviceRequest build() {
            return new ScanDeviceRequest(this);
        }
    }
}
