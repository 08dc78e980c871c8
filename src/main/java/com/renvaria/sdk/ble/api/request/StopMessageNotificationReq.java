package com.renvaria.sdk.ble.api.request;

import com.renvaria.sdk.ble.utils.CommandNames;

import java.util.List;

/**
 * Dismisses the notification shown on the band.
 * Frame: 02 8C len 00; the band acknowledges with 82 8C.
 */
public class StopMessageNotificationReq extends BaseRequest {

    public StopMessageNotificationReq() {
        super(null);
    }

    @Override
    public List<CommandBytes> getCommandBytes() {
        return frame(0x02, 0x8C);
    }

    @Override
    public CommandNames getCommandName() {
        return CommandNames.STOP_MESSAGE_NOTIFICATION;
    }

    public static final class Builder {

        public Builder() {
        }

        public StopMessageNotificationReq build() {
            return new StopMessageNotificationReq();
        }
    }
}
