/*
 * Builds the command that sets the band's recording sport mode. The constructor or the nested
 * Builder stores the mode, and getCommandBytes encodes it on every call, so changing the public
 * field before sending changes the frame.
 */
package com.renvaria.sdk.ble.api.request;

import com.renvaria.sdk.ble.utils.CommandNames;

import java.util.List;

/**
 * Sets the sport mode the band records in.
 * Frame: 01 8B len 00 + payload; the band acknowledges with 81 8B.
 */
public class CurrentSportModeReq extends BaseRequest {
    public int sportMode;

    public CurrentSportModeReq(int sportMode) {
        super(null);
        this.sportMode = sportMode;
    }

    @Override
    public List<CommandBytes> getCommandBytes() {
        // Only the low 8 bits are sent, so a mode of 256 goes out as 0 and 300 as 44.
        return frame(0x01, 0x8B, (byte) (sportMode));
    }

    @Override
    public CommandNames getCommandName() {
        return CommandNames.SET_CURRENT_SPORT_MODE;
    }

    public int getSportMode() {
        return sportMode;
    }

    public static final class Builder {
        public int sportMode;

        public Builder(int sportMode) {
            this.sportMode = sportMode;
        }

        public CurrentSportModeReq build() {
            return new CurrentSportModeReq(sportMode);
        }
    }
}
