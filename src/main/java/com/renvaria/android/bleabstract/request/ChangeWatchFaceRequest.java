/*
 * Request built through its nested Builder: the builder collects the slot, and build() copies it
 * into a final field. The command is always SET_BAND_DISPLAY.
 */
package com.renvaria.android.bleabstract.request;

import com.renvaria.android.bleabstract.models.BleCommand;

/**
 * Shows the watch face in the given slot.
 */
public class ChangeWatchFaceRequest extends BleBaseRequest {
    private final int watchFacePosition;

    private ChangeWatchFaceRequest(Builder builder) {
        super(BleCommand.SET_BAND_DISPLAY);
        this.watchFacePosition = builder.watchFacePosition;
    }

    public int getWatchFacePosition() {
        return watchFacePosition;
    }

    public static class Builder {
        /**
         * Stays 0 when setWatchFacePosition is never called; no range check is made on the slot.
         */
        private int watchFacePosition;

        public Builder() {
        }

        public Builder setWatchFacePosition(int watchFacePosition) {
            this.watchFacePosition = watchFacePosition;
            return this;
        }

        public ChangeWatchFaceRequest build() {
            return new ChangeWatchFaceRequest(this);
        }
    }
}
