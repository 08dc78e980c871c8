/*
 * Builds the command that starts or stops the live steps stream. The Builder forwards the flag,
 * and getCommandBytes maps it to the band's code on every call.
 */
package com.renvaria.sdk.ble.api.request;

import com.renvaria.sdk.ble.utils.CommandNames;

import java.util.List;

/**
 * Starts (1) or stops (2) the live steps stream (06 81 frames).
 * Frame: 01 93 len 00 + payload; the band acknowledges with 81 93.
 */
public class LiveStepsControlReq extends BaseRequest {
    public boolean enabled;

    public LiveStepsControlReq(boolean enabled) {
        super(null);
        this.enabled = enabled;
    }

    @Override
    public List<CommandBytes> getCommandBytes() {
        // Stop is encoded as 2, not 0, so a false flag sends 2 and never 0.
        return frame(0x01, 0x93, (byte) (enabled ? 1 : 2));
    }

    @Override
    public CommandNames getCommandName() {
        return CommandNames.LIVE_STEPS_CONTROL;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public static final class Builder {
        public boolean enabled;

        public Builder(boolean enabled) {
            this.enabled = enabled;
        }

        public LiveStepsControlReq build() {
            return new LiveStepsControlReq(enabled);
        }
    }
}
