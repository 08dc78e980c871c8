package com.renvaria.sdk.ble.api.request;

import com.renvaria.sdk.ble.utils.CommandNames;

import java.util.List;

/**
 * Asks for today's steps, meters and calories (reply 81 00).
 * Frame: 01 00 len 00; the band acknowledges with 81 00.
 */
public class TodaysStepsDataReq extends BaseRequest {

    public TodaysStepsDataReq() {
        super(null);
    }

    @Override
    public List<CommandBytes> getCommandBytes() {
        return frame(0x01, 0x00);
    }

    @Override
    public CommandNames getCommandName() {
        return CommandNames.GET_TODAYS_STEPS_DATA;
    }

    public static final class Builder {

        public Builder() {
        }

        public TodaysStepsDataReq build() {
            return new TodaysStepsDataReq();
        }
    }
}
