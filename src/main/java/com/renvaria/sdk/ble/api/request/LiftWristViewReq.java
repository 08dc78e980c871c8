/*
 * Builds the on/off command for the wrist-lift gesture. The Builder forwards the flag to the
 * constructor, and getCommandBytes turns it into the payload each time it is called.
 */
package com.renvaria.sdk.ble.api.request;

import com.renvaria.sdk.ble.utils.CommandNames;

import java.util.List;

/**
 * Turns the screen-on-wrist-lift gesture on or off.
 * Frame: 00 8D len 00 + payload; the band acknowledges with 80 8D.
 */
public class LiftWristViewReq extends BaseRequest {
    public boolean enabled;

    public LiftWristViewReq(boolean enabled) {
        super(null);
        this.enabled = enabled;
    }

    @Override
    public List<CommandBytes> getCommandBytes() {
        // On is encoded as 1 and off as 0. Unlike most requests here, the frame's first byte is 00
        // rather than 01.
        return frame(0x00, 0x8D, (byte) (enabled ? 1 : 0));
    }

    @Override
    public CommandNames getCommandName() {
        return CommandNames.SET_LIFT_WRIST_VIEW;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public static final class Builder {
        public boolean enabled;

        public Builder(boolean enabled) {
            this.enabled = enabled;
        }

        public LiftWristViewReq build() {
            return new LiftWristViewReq(enabled);
        }
    }
}
