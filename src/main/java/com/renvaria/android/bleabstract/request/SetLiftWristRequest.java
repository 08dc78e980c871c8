/*
 * Carries one on/off flag for the lift-wrist command. The Builder requires the flag in its
 * constructor, and build() copies it into the immutable request.
 */
package com.renvaria.android.bleabstract.request;

import com.renvaria.android.bleabstract.models.BleCommand;

/**
 * Lights the band's screen when the wearer lifts the wrist.
 */
public class SetLiftWristRequest extends BleBaseRequest {
    private final boolean liftWristEnabled;

    private SetLiftWristRequest(Builder builder) {
        super(BleCommand.SET_LIFT_WRIST);
        this.liftWristEnabled = builder.liftWristEnabled;
    }

    public boolean isLiftWristEnabled() {
        return liftWristEnabled;
    }

    public static class Builder {
        private boolean liftWristEnabled;

        /**
         * There is no default; each build() call makes a new request with this same flag, so one
         * builder can yield several equal requests.
         */
        public Builder(boolean liftWristEnabled) {
            this.liftWristEnabled = liftWristEnabled;
        }

        public SetLiftWristRequest build() {
            return new SetLiftWristRequest(this);
        }
    }
}
