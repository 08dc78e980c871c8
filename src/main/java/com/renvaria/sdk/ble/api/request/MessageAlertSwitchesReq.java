/*
 * Builds the command holding the per-app notification bit mask. The Builder forwards the mask, and
 * getCommandBytes splits it into two payload bytes on each call.
 */
package com.renvaria.sdk.ble.api.request;

import com.renvaria.sdk.ble.utils.CommandNames;

import java.util.List;

/**
 * One bit per app (AppNotificationType code - 1) whose notifications the band shows.
 * Frame: 02 82 len 00 + payload; the band acknowledges with 82 82.
 */
public class MessageAlertSwitchesReq extends BaseRequest {
    public int switches;

    public MessageAlertSwitchesReq(int switches) {
        super(null);
        this.switches = switches;
    }

    @Override
    public List<CommandBytes> getCommandBytes() {
        // The low byte comes first, so 0x0105 goes out as 05 01. Only bits 0 to 15 are sent, so at
        // most 16 apps fit and higher bits are dropped.
        return frame(0x02, 0x82, (byte) (switches), (byte) (switches >> 8));
    }

    @Override
    public CommandNames getCommandName() {
        return CommandNames.SET_MESSAGE_ALERT_SWITCHES;
    }

    public int getSwitches() {
        return switches;
    }

    public static final class Builder {
        public int switches;

        public Builder(int switches) {
            this.switches = switches;
        }

        public MessageAlertSwitchesReq build() {
            return new MessageAlertSwitchesReq(switches);
        }
    }
}
