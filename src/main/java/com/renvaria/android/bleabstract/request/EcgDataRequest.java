/*
 * Request built through its nested Builder; the single enabled flag decides which ECG control
 * command the request stands for.
 */
package com.renvaria.android.bleabstract.request;

import com.renvaria.android.bleabstract.models.BleCommand;

/**
 * Starts (enabled) or stops the band's ECG measurement.
 */
public class EcgDataRequest extends BleBaseRequest {
    private final boolean enabled;

    /**
     * No command is passed to the superclass; the command comes from the getBleCommand override
     * instead.
     */
    private EcgDataRequest(Builder builder) {
        this.enabled = builder.enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Worked out on every call from enabled, so any value given to setBleCommand is ignored here:
     * true gives START, false gives STOP.
     */
    @Override
    public BleCommand getBleCommand() {
        return enabled ? BleCommand.ECG_START_MEASUREMENT_CONTROL : BleCommand.ECG_STOP_MEASUREMENT_CONTROL;
    }

    public static class Builder {
        private boolean enabled;

        public Builder() {
        }

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public EcgDataRequest build() {
            return new EcgDataRequest(this);
        }
    }
}
