/*
 * Carries a single on/off flag for the heart-rate measurement control command. The Builder
 * requires the flag in its constructor, so no request exists without a choice, and build() copies
 * it into the immutable request.
 */
package com.renvaria.android.bleabstract.request;

import com.renvaria.android.bleabstract.models.BleCommand;

/**
 * Switches the band's live heart-rate stream on or off.
 */
public class LiveHeartRateControlRequest extends BleBaseRequest {
    private final boolean enabled;

    private LiveHeartRateControlRequest(Builder builder) {
        super(BleCommand.HEART_RATE_MEASUREMENT_CONTROL);
        this.enabled = builder.enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public static class Builder {
        private boolean enabled;

        /**
         * The flag is stored as given; each build() makes a new request with it, so one builder
         * can serve repeated start or stop commands.
         */
        public Builder(boolean enabled) {
            this.enabled = enabled;
        }

        public LiveHeartRateControlRequest build() {
            return new LiveHeartRateControlRequest(this);
        }
    }
}
