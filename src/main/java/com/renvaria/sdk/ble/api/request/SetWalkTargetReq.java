/*
 * Builds the daily steps target command. The Builder forwards the count, and getCommandBytes
 * splits it into two bytes on every call.
 */
package com.renvaria.sdk.ble.api.request;

import com.renvaria.sdk.ble.utils.CommandNames;

import java.util.List;

/**
 * Daily steps target (u16 little-endian, read back by the 81 01 reply).
 * Frame: 01 80 len 00 + payload; the band acknowledges with 81 80.
 */
public class SetWalkTargetReq extends BaseRequest {
    public int steps;

    public SetWalkTargetReq(int steps) {
        super(null);
        this.steps = steps;
    }

    @Override
    public List<CommandBytes> getCommandBytes() {
        // The low byte comes first, so 10000 (0x2710) is sent as 10 27. Targets above 65535 lose
        // their upper bits.
        return frame(0x01, 0x80, (byte) (steps), (byte) (steps >> 8));
    }

    @Override
    public CommandNames getCommandName() {
        return CommandNames.SET_WALK_TARGET;
    }

    public int getSteps() {
        return steps;
    }

    public static final class Builder {
        public int steps;

        public Builder(int steps) {
            this.steps = steps;
        }

        public SetWalkTargetReq build() {
            return new SetWalkTargetReq(steps);
        }
    }
}
