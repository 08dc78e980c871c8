/*
 * Holds a vibration count. The Builder's setTimes sets the count, and build() copies it into the
 * immutable request.
 */
package com.renvaria.android.bleabstract.request;


/**
 * Makes the band vibrate the given number of times.
 */
public class MotorVibrationRequest extends BleBaseRequest {
    private final int times;

    private MotorVibrationRequest(Builder builder) {
        this.times = builder.times;
    }

    public int getTimes() {
        return times;
    }

    public static class Builder {
        private int times;

        /**
         * times starts at 0, so building without setTimes yields a count of 0. No range is
         * checked, so negative counts pass through unchanged.
         */
        public Builder() {
        }

        public Builder setTimes(int times) {
            this.times = times;
            return this;
        }

        public MotorVibrationRequest build() {
            return new MotorVibrationRequest(this);
        }
    }
}
