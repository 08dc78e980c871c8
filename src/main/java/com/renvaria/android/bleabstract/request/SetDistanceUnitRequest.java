/*
 * Carries one distance-unit choice for the distance-unit command. The Builder takes it in its
 * constructor, so there is no default, and build() copies it into the immutable request.
 */
package com.renvaria.android.bleabstract.request;

import com.renvaria.android.bleabstract.models.BleCommand;

/**
 * Distance shown in miles (true) or kilometres (false).
 */
public class SetDistanceUnitRequest extends BleBaseRequest {
    private final boolean distanceUnitinMile;

    private SetDistanceUnitRequest(Builder builder) {
        super(BleCommand.SET_DISTANCE_UNIT);
        this.distanceUnitinMile = builder.distanceUnitinMile;
    }

    public boolean isDistanceUnitinMile() {
        return distanceUnitinMile;
    }

    public static class Builder {
        private boolean distanceUnitinMile;

        /**
         * The flag is stored as given; for example, Builder(false).build() yields a request whose
         * isDistanceUnitinMile() returns false, which means kilometres.
         */
        public Builder(boolean distanceUnitinMile) {
            this.distanceUnitinMile = distanceUnitinMile;
        }

        public SetDistanceUnitRequest build() {
            return new SetDistanceUnitRequest(this);
        }
    }
}
