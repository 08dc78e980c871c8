/*
 * Turns the unit choice into one five-byte frame through BaseRequest.frame, with no caller tag;
 * the Builder only forwards the flag to the constructor.
 */
package com.renvaria.sdk.ble.api.request;

import com.renvaria.sdk.ble.utils.CommandNames;

import java.util.List;

/**
 * Distance unit shown on the band: 0 km, 1 miles.
 * Frame: 00 A2 len 00 + payload; the band acknowledges with 80 A2.
 */
public class ChangeDistanceUnitReq extends BaseRequest {
    public boolean imperial;

    public ChangeDistanceUnitReq(boolean imperial) {
        super(null);
        this.imperial = imperial;
    }

    @Override
    public List<CommandBytes> getCommandBytes() {
        // With length 5 (four header bytes plus one payload byte), imperial sends 00 A2 05 00 01
        // and metric sends 00 A2 05 00 00.
        return frame(0x00, 0xA2, (byte) (imperial ? 1 : 0));
    }

    @Override
    public CommandNames getCommandName() {
        return CommandNames.SET_DISTANCE_UNIT;
    }

    public boolean isImperial() {
        return imperial;
    }

    public static final class Builder {
        public boolean imperial;

        public Builder(boolean imperial) {
            this.imperial = imperial;
        }

        public ChangeDistanceUnitReq build() {
            return new ChangeDistanceUnitReq(imperial);
        }
    }
}
