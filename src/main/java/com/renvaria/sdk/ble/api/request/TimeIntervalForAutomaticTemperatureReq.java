/*
 * Builds the command setting how often the band takes temperature readings by itself. The Builder
 * forwards the minutes, and getCommandBytes encodes them on each call.
 */
package com.renvaria.sdk.ble.api.request;

import com.renvaria.sdk.ble.utils.CommandNames;

import java.util.List;

/**
 * Minutes between automatic temperature readings (u16 little-endian).
 * Frame: 00 A1 len 00 + payload; the band acknowledges with 80 A1.
 */
public class TimeIntervalForAutomaticTemperatureReq extends BaseRequest {
    public int minutes;

    public TimeIntervalForAutomaticTemperatureReq(int minutes) {
        super(null);
        this.minutes = minutes;
    }

    @Override
    public List<CommandBytes> getCommandBytes() {
        // Same two-byte, low-first layout as the heart rate interval, but the first frame byte is
        // 00. For example, 60 minutes goes out as 3C 00 and 1440 minutes as A0 05.
        return frame(0x00, 0xA1, (byte) (minutes), (byte) (minutes >> 8));
    }

    @Override
    public CommandNames getCommandName() {
        return CommandNames.SET_TIME_INTERVAL_FOR_AUTOMATIC_TEMPERATURE;
    }

    public int getMinutes() {
        return minutes;
    }

    public static final class Builder {
        public int minutes;

        public Builder(int minutes) {
            this.minutes = minutes;
        }

        public TimeIntervalForAutomaticTemperatureReq build() {
            return new TimeIntervalForAutomaticTemperatureReq(minutes);
        }
    }
}
