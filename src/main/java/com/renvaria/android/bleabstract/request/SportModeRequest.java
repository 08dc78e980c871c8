/*
 * Holds an indoor/outdoor flag and five sport flags (walk, run, cycle, swim, hike) for the
 * current-sport-mode command. The chainable Builder sets the place in one call and all five sports
 * in another, and several sports may be on at once. build() copies them into the immutable
 * request.
 */
package com.renvaria.android.bleabstract.request;

import com.renvaria.android.bleabstract.models.BleCommand;

/**
 * Sport modes the band may start by itself, indoors or outdoors.
 */
public class SportModeRequest extends BleBaseRequest {
    private final boolean indoor;
    private final boolean walkMode;
    private final boolean runMode;
    private final boolean cycleMode;
    private final boolean swimMode;
    private final boolean hikeMode;

    private SportModeRequest(Builder builder) {
        super(BleCommand.SET_CURRENT_SPORT_MODE);
        this.indoor = builder.indoor;
        this.walkMode = builder.walkMode;
        this.runMode = builder.runMode;
        this.cycleMode = builder.cycleMode;
        this.swimMode = builder.swimMode;
        this.hikeMode = builder.hikeMode;
    }

    public boolean isIndoor() {
        return indoor;
    }

    public boolean isWalkMode() {
        return walkMode;
    }

    public boolean isRunMode() {
        return runMode;
    }

    public boolean isCycleMode() {
        return cycleMode;
    }

    public boolean isSwimMode() {
        return swimMode;
    }

    public boolean isHikeMode() {
        return hikeMode;
    }

    public static class Builder {
        private boolean indoor;
        private boolean walkMode;
        private boolean runMode;
        private boolean cycleMode;
        private boolean swimMode;
        private boolean hikeMode;

        /**
         * All flags start false, so a bare builder yields an outdoor request with no sport
         * enabled.
         */
        public Builder() {
        }

        public Builder setIsIndoor(boolean indoor) {
            this.indoor = indoor;
            return this;
        }

        /**
         * Sets all five flags on every call, in this order. For example, setModes(true, true,
         * false, false, false) enables walking and running and clears any cycle, swim or hike
         * choice made earlier.
         */
        public Builder setModes(boolean walkMode, boolean runMode, boolean cycleMode, boolean swimMode, boolean hikeMode) {
            this.walkMode = walkMode;
            this.runMode = runMode;
            this.cycleMode = cycleMode;
            this.swimMode = swimMode;
            this.hikeMode = hikeMode;
            return this;
        }

        public SportModeRequest build() {
            return new SportModeRequest(this);
        }
    }
}
