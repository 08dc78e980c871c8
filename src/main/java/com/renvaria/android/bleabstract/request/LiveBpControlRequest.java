/*
 * Carries a single on/off flag for the blood-pressure measurement control command. The Builder
 * takes the flag in its constructor, so there is no default state, and build() copies it into the
 * immutable request.
 */
package com.renvaria.android.bleabstract.request;

import com.renvaria.android.bleabstract.models.BleCommand;

/**
 * Switches the band's live blood-pressure measurement on or off.
 */
public class LiveBpControlRequest extends BleBaseRequest {
    private final boolean enabled;

    private LiveBpControlRequest(Builder builder) {
        super(BleCommand.BP_MEASUREMENT_CONTROL);
        this.enabled = builder.enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public static class Builder {
        private boolean enabled;

        /**
         * Each build() call makes a new request holding this same flag, so one builder can produce
         * several equal requests.
         */
        public Builder(boolean enabled) {
            this.enabled = enabled;
        }

        public LiveBpControlRequest build() {
            return new LiveBpControlRequest(this);
        }
    }
}
