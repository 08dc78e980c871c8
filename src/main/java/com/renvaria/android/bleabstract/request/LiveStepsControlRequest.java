/*
 * Carries a single on/off flag for the live-steps control command. The Builder takes the flag in
 * its constructor, and build() copies it into the immutable request, whose only getter reads it
 * back.
 */
package com.renvaria.android.bleabstract.request;

import com.renvaria.android.bleabstract.models.BleCommand;

/**
 * Switches the band's live steps stream on or off.
 */
public class LiveStepsControlRequest extends BleBaseRequest {
    private final boolean enabled;

    private LiveStepsControlRequest(Builder builder) {
        super(BleCommand.GET_LIVE_STEPS_CONTROL);
        this.enabled = builder.enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public static class Builder {
        private boolean enabled;

        /**
         * There is no default: the flag must be chosen here, and every request built from this
         * builder carries the same value.
         */
        public Builder(boolean enabled) {
            this.enabled = enabled;
        }

        public LiveStepsControlRequest build() {
            return new LiveStepsControlRequest(this);
        }
    }
}
