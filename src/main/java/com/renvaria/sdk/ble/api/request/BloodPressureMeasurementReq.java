/*
 * Turns one boolean into a single five-byte frame through BaseRequest.frame; super(null) leaves
 * the request without a caller tag, and the Builder only forwards the flag.
 */
package com.renvaria.sdk.ble.api.request;

import com.renvaria.sdk.ble.utils.CommandNames;

import java.util.List;

/**
 * Starts (1) or stops (2) a blood pressure measurement, like HeartRateMeasurementReq.
 * Frame: 01 8A len 00 + payload; the band acknowledges with 81 8A.
 */
public class BloodPressureMeasurementReq extends BaseRequest {
    public boolean enabled;

    public BloodPressureMeasurementReq(boolean enabled) {
        super(null);
        this.enabled = enabled;
    }

    @Override
    public List<CommandBytes> getCommandBytes() {
        // Stop is encoded as 2, not 0, so true sends 01 8A 05 00 01 and false sends 01 8A 05 00
        // 02; the length byte 5 counts header and payload.
        return frame(0x01, 0x8A, (byte) (enabled ? 1 : 2));
    }

    @Override
    public CommandNames getCommandName() {
        return CommandNames.BLOOD_PRESSURE_MEASUREMENT_CONTROL;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public static final class Builder {
        public boolean enabled;

        public Builder(boolean enabled) {
            this.enabled = enabled;
        }

        public BloodPressureMeasurementReq build() {
            return new BloodPressureMeasurementReq(enabled);
        }
    }
}
