/*
 * Builds the command setting how often the band takes heart rate readings by itself. The Builder
 * forwards the minutes, and getCommandBytes encodes them on each call.
 */
package com.renvaria.sdk.ble.api.request;

import com.renvaria.sdk.ble.utils.CommandNames;

import java.util.List;

/**
 * Minutes between automatic heart rate readings (u16 little-endian).
 * Frame: 01 83 len 00 + payload; the band acknowledges with 81 83.
 */
public class TimeIntervalForAutomaticHeartRateReq extends BaseRequest {
    public int minutes;

    public TimeIntervalForAutomaticHeartRateReq(int minutes) {
        super(null);
        this.minutes = minutes;
    }

    @Override
    public List<CommandBytes> getCommandBytes() {
        // Two bytes, low byte first, so 30 minutes is sent as 1E 00 and 300 minutes as 2C 01.
        // Anything above 65535 loses its upper bits.
        return frame(0x01, 0x83, (byte) (minutes), (byte) (minutes >> 8));
    }

    @Override
    public CommandNames getCommandName() {
        return CommandNames.SET_TIME_INTERVAL_FOR_AUTOMATIC_HEART_RATE;
    }

    public int getMinutes() {
        return minutes;
    }

    public static final class Builder {
        public int minutes;

        public Builder(int minutes) {
            this.minutes = minutes;
        }

        public TimeIntervalForAutomaticHeartRateReq build() {
            return new TimeIntervalForAutomaticHeartRateReq(minutes);
        }
    }
}
