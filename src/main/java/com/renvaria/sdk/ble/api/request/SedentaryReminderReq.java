/*
 * Builds the idle-reminder command from an on/off flag and an idle time in minutes. The Builder
 * forwards both, and getCommandBytes encodes them each time it runs.
 */
package com.renvaria.sdk.ble.api.request;

import com.renvaria.sdk.ble.utils.CommandNames;

import java.util.List;

/**
 * Reminds the user to move after the given idle minutes.
 * Frame: 02 80 len 00 + payload; the band acknowledges with 82 80.
 */
public class SedentaryReminderReq extends BaseRequest {
    public boolean enabled;
    public int minutes;

    public SedentaryReminderReq(boolean enabled, int minutes) {
        super(null);
        this.enabled = enabled;
        this.minutes = minutes;
    }

    @Override
    public List<CommandBytes> getCommandBytes() {
        // The flag (1 on, 0 off) precedes the minutes, which take a single byte, so only 0 to 255
        // fit. For example, 60 is sent as 3C, and 300 would wrap to 44.
        return frame(0x02, 0x80, (byte) (enabled ? 1 : 0), (byte) (minutes));
    }

    @Override
    public CommandNames getCommandName() {
        return CommandNames.SET_SEDENTARY_REMINDER;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getMinutes() {
        return minutes;
    }

    public static final class Builder {
        public boolean enabled;
        public int minutes;

        public Builder(boolean enabled, int minutes) {
            this.enabled = enabled;
            this.minutes = minutes;
        }

        public SedentaryReminderReq build() {
            return new SedentaryReminderReq(enabled, minutes);
        }
    }
}
