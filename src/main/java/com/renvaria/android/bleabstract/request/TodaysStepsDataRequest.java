/*
 * Carries no data beyond the today's-total command tag. The Builder exists only to create the
 * request, since the constructor is private and ignores the builder it receives.
 */
package com.renvaria.android.bleabstract.request;

import com.renvaria.android.bleabstract.models.BleCommand;

/**
 * Today's total steps; answered with a TodaysStepsResponse.
 */
public class TodaysStepsDataRequest extends BleBaseRequest {

    private TodaysStepsDataRequest(Builder builder) {
        super(BleCommand.GET_TODAYS_TOTAL_WALK_DATA);
    }

    public static class Builder {

        public Builder() {
        }

        public TodaysStepsDataRequest build() {
            return new TodaysStepsDataRequest(this);
        }
    }
}
