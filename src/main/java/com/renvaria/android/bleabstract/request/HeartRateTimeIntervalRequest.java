/*
 * Holds one measuring interval in minutes for the set-interval command. The nested Builder's only
 * constructor takes the interval, so a request always has one, and build() copies it into the
 * immutable request.
 */
package com.renvaria.android.bleabstract.request;

import com.renvaria.android.bleabstract.models.BleCommand;

/**
 * Automatic heart-rate measuring every timeInterval minutes; 0 switches it off.
 */
public class HeartRateTimeIntervalRequest extends BleBaseRequest {
    private final int timeInterval;

    private HeartRateTimeIntervalRequest(Builder builder) {
        super(BleCommand.SET_HR_TIME_INTERVAL);
        this.timeInterval = builder.timeInterval;
    }

    public int getTimeInterval() {
        return timeInterval;
    }

    public static class Builder {
        private int timeInterval;

        /**
         * No range is checked: Builder(30) yields a request to measure every 30 minutes,
         * Builder(0) one that switches measuring off, and negative values pass through unchanged.
         */
        public Builder(int timeInterval) {
            this.timeInterval = timeInterval;
        }

        public HeartRateTimeIntervalRequest build() {
            return new HeartRateTimeIntervalRequest(this);
        }
    }
}
