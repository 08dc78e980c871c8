package com.renvaria.sdk.ble.api.request;

import com.renvaria.sdk.ble.utils.CommandNames;

import java.util.List;

/**
 * Tells the band which wrist it is worn on: 0 left, 1 right.
 * Frame: 00 8C len 00 + payload; the band acknowledges with 80 8C.
 */
public class ChangeWearingHandReq extends BaseRequest {
    public boolean leftHand;

    public ChangeWearingHandReq(boolean leftHand) {
        super(null);
        this.leftHand = leftHand;
    }

    @Override
    public List<CommandBytes> getCommandBytes() {
        return frame(0x00, 0x8C, (byte) (leftHand ? 0 : 1));
    }

    @Override
    public CommandNames getCommandName() {
        return CommandNames.SET_WEARING_HAND;
    }

    public boolean isLeftHand() {
        return leftHand;
    }

    public static final class Builder {
        public boolean leftHand;

        public Builder(boolean leftHand) {
            this.leftHand = leftHand;
        }

        public ChangeWearingHandReq build() {
            return new ChangeWearingHandReq(leftHand);
        }
    }
}
