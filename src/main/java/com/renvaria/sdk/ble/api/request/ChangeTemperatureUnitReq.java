/*
 * One boolean becomes a single five-byte frame through BaseRequest.frame, with no caller tag; the
 * Builder only forwards the flag to the constructor.
 */
package com.renvaria.sdk.ble.api.request;

import com.renvaria.sdk.ble.utils.CommandNames;

import java.util.List;

/**
 * Temperature unit shown on the band: 0 Celsius, 1 Fahrenheit.
 * Frame: 00 A0 len 00 + payload; the band acknowledges with 80 A0.
 */
public class ChangeTemperatureUnitReq extends BaseRequest {
    public boolean fahrenheit;

    public ChangeTemperatureUnitReq(boolean fahrenheit) {
        super(null);
        this.fahrenheit = fahrenheit;
    }

    @Override
    public List<CommandBytes> getCommandBytes() {
        // The length byte 5 counts the four header bytes plus the unit byte, so Fahrenheit sends
        // 00 A0 05 00 01 and Celsius sends 00 A0 05 00 00.
        return frame(0x00, 0xA0, (byte) (fahrenheit ? 1 : 0));
    }

    @Override
    public CommandNames getCommandName() {
        return CommandNames.SET_TEMPERATURE_UNIT;
    }

    public boolean isFahrenheit() {
        return fahrenheit;
    }

    public static final class Builder {
        public boolean fahrenheit;

        public Builder(boolean fahrenheit) {
            this.fahrenheit = fahrenheit;
        }

        public ChangeTemperatureUnitReq build() {
            return new ChangeTemperatureUnitReq(fahrenheit);
        }
    }
}
