/*
 * Builds the command that stores the user's VO2 max. The Builder forwards the value, and
 * getCommandBytes encodes it each time it is called.
 */
package com.renvaria.sdk.ble.api.request;

import com.renvaria.sdk.ble.utils.CommandNames;

import java.util.List;

/**
 * Stores the user's VO2 max on the band.
 * Frame: 01 91 len 00 + payload; the band acknowledges with 81 91.
 */
public class Vo2MaxReq extends BaseRequest {
    public int vo2Max;

    public Vo2MaxReq(int vo2Max) {
        super(null);
        this.vo2Max = vo2Max;
    }

    @Override
    public List<CommandBytes> getCommandBytes() {
        // A single byte, so only whole values from 0 to 255 survive; for example, 45 is sent as
        // 2D.
        return frame(0x01, 0x91, (byte) (vo2Max));
    }

    @Override
    public CommandNames getCommandName() {
        return CommandNames.UPDATE_VO2MAX;
    }

    public int getVo2Max() {
        return vo2Max;
    }

    public static final class Builder {
        public int vo2Max;

        public Builder(int vo2Max) {
            this.vo2Max = vo2Max;
        }

        public Vo2MaxReq build() {
            return new Vo2MaxReq(vo2Max);
        }
    }
}
