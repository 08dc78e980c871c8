package com.renvaria.sdk.ble.api.request;

import com.renvaria.sdk.ble.utils.CommandNames;

import java.util.List;

/**
 * Asks for one live temperature reading (reply 81 1B).
 * Frame: 01 1B len 00; the band acknowledges with 81 1B.
 */
public class TemperatureMeasurementReq extends BaseRequest {

    public TemperatureMeasurementReq() {
        super(null);
    }

    @Override
    public List<CommandBytes> getCommandBytes() {
        return frame(0x01, 0x1B);
    }

    @Override
    public CommandNames getCommandName() {
        return CommandNames.TEMPERATURE_MEASUREMENT;
    }

    public static final class Builder {

        public Builder() {
        }

        public TemperatureMeasurementReq build() {
            return new TemperatureMeasurementReq();
        }
    }
}
