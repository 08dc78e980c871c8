/*
 * Builds the command for one alarm slot. The constructor and the Builder take the same five
 * values, and getCommandBytes packs them into five single bytes on each call. Each request sets
 * one slot, so several alarms need several requests.
 */
package com.renvaria.sdk.ble.api.request;

import com.renvaria.sdk.ble.utils.CommandNames;

import java.util.List;

/**
 * Sets one vibration alarm: slot, on/off, time and a bit per weekday (bit 0 Sunday).
 * Frame: 02 85 len 00 + payload; the band acknowledges with 82 85.
 */
public class SetAlarmReq extends BaseRequest {
    public int index;
    public boolean enabled;
    public int hour;
    public int minute;
    /**
     * A weekday mask with bit 0 for Sunday, so Monday to Friday are bits 1 to 5, which is 0x3E
     * (62).
     */
    public int days;

    public SetAlarmReq(int index, boolean enabled, int hour, int minute, int days) {
        super(null);
        this.index = index;
        this.enabled = enabled;
        this.hour = hour;
        this.minute = minute;
        this.days = days;
    }

    @Override
    public List<CommandBytes> getCommandBytes() {
        // The order is slot, on flag (1 or 0), hour, minute and weekday mask. For example, slot 0
        // on at 07:30 on weekdays gives 00 01 07 1E 3E.
        return frame(0x02, 0x85, (byte) (index), (byte) (enabled ? 1 : 0), (byte) (hour), (byte) (minute), (byte) (days));
    }

    @Override
    public CommandNames getCommandName() {
        return CommandNames.SET_ALARM;
    }

    public int getIndex() {
        return index;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public int getDays() {
        return days;
    }

    public static final class Builder {
        public int index;
        public boolean enabled;
        public int hour;
        public int minute;
        public int days;

        public Builder(int index, boolean enabled, int hour, int minute, int days) {
            this.index = index;
            this.enabled = enabled;
            this.hour = hour;
            this.minute = minute;
            this.days = days;
        }

        public SetAlarmReq build() {
            return new SetAlarmReq(index, enabled, hour, minute, days);
        }
    }
}
