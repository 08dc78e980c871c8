/*
 * Carries a single on/off flag for the temperature control command. The Builder requires the flag
 * in its constructor, so there is no default state, and build() copies it into the immutable
 * request.
 */
package com.renvaria.android.bleabstract.request;

import com.renvaria.android.bleabstract.models.BleCommand;

/**
 * Switches the band's live temperature stream on or off.
 */
public class LiveTemperatureControlRequest extends BleBaseRequest {
    private final boolean enabled;

    private LiveTemperatureControlRequest(Builder builder) {
        super(BleCommand.SET_TEMPERATURE_CONTROL);
        this.enabled = builder.enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public static class Builder {
        private boolean enabled;

        /**
         * The flag is stored exactly as passed; each build() makes a new request with it, so one
         * builder can yield several equal requests.
         */
        public Builder(boolean enabled) {
            this.enabled = enabled;
        }

        public LiveTemperatureControlRequest build() {
            return new LiveTemperatureControlRequest(this);
        }
    }
}
