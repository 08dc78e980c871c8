/*
 * Holds a daily step goal for the walk-target command. The chainable Builder sets it, and build()
 * copies it into the immutable request.
 */
package com.renvaria.android.bleabstract.request;

import com.renvaria.android.bleabstract.models.BleCommand;

/**
 * The daily step goal.
 */
public class StepsTargetRequest extends BleBaseRequest {
    private final int target;

    private StepsTargetRequest(Builder builder) {
        super(BleCommand.SET_WALK_TARGET);
        this.target = builder.target;
    }

    public int getTarget() {
        return target;
    }

    public static class Builder {
        private int target;

        /**
         * The target starts at 0 and is not range-checked; for example, setTarget(10000) yields a
         * goal of 10000 steps.
         */
        public Builder() {
        }

        public Builder setTarget(int target) {
            this.target = target;
            return this;
        }

        public StepsTargetRequest build() {
            return new StepsTargetRequest(this);
        }
    }
}
