/*
 * Collects a reminder window, an interval in minutes and an on/off flag for the sedentary-reminder
 * command; the window's start and end are each an hour and a minute. The chainable Builder sets
 * the start pair, the end pair, the interval and the flag, each in one call and in any order.
 * build() then copies them into the immutable request.
 */
package com.renvaria.android.bleabstract.request;

import com.renvaria.android.bleabstract.models.BleCommand;

/**
 * Reminds the wearer to move after reminderInterval minutes without activity, between the start
 * and end time.
 */
public class SetSedentaryReminderRequest extends BleBaseRequest {
    private final int startHour1;
    private final int startMin1;
    private final int endHour1;
    private final int endMin1;
    private final int reminderInterval;
    private final boolean enabled;

    private SetSedentaryReminderRequest(Builder builder) {
        super(BleCommand.SET_SEDENTARY_REMINDER);
        this.startHour1 = builder.startHour1;
        this.startMin1 = builder.startMin1;
        this.endHour1 = builder.endHour1;
        this.endMin1 = builder.endMin1;
        this.reminderInterval = builder.reminderInterval;
        this.enabled = builder.enabled;
    }

    public int getStartHour1() {
        return startHour1;
    }

    public int getStartMin1() {
        return startMin1;
    }

    public int getEndHour1() {
        return endHour1;
    }

    public int getEndMin1() {
        return endMin1;
    }

    public int getReminderInterval() {
        return reminderInterval;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public static class Builder {
        private int startHour1;
        private int startMin1;
        private int endHour1;
        private int endMin1;
        private int reminderInterval;
        private boolean enabled;

        /**
         * Every value starts at 0 or false, so a builder used without setters yields a disabled
         * reminder from 00:00 to 00:00 with interval 0.
         */
        public Builder() {
        }

        /**
         * Hour and minute are stored as given, with no range check and no check that the start
         * comes before the end; for example, setStartTime(9, 30) followed by setEndTime(18, 0)
         * gives a 09:30 to 18:00 window.
         */
        public Builder setStartTime(int startHour1, int startMin1) {
            this.startHour1 = startHour1;
            this.startMin1 = startMin1;
            return this;
        }

        public Builder setEndTime(int endHour1, int endMin1) {
            this.endHour1 = endHour1;
            this.endMin1 = endMin1;
            return this;
        }

        public Builder setReminderInterval(int reminderInterval) {
            this.reminderInterval = reminderInterval;
            return this;
        }

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public SetSedentaryReminderRequest build() {
            return new SetSedentaryReminderRequest(this);
        }
    }
}
