/*
 * Carries one alarm for the vibration-alarm command: its number, time of day, seven weekday flags
 * and an overall on/off flag. The chainable Builder sets the number, sets the time as an hour and
 * minute pair, sets all seven days in one call and sets the flag. build() copies them into final
 * fields of the request.
 */
package com.renvaria.android.bleabstract.request;

import com.renvaria.android.bleabstract.models.BleCommand;

/**
 * A vibrating alarm at hour:minute on the enabled week days; alarmId numbers the alarm from 0.
 */
public class SetVibrationAlarmRequest extends BleBaseRequest {
    private final int alarmId;
    private final int hour;
    private final int minute;
    private final boolean mondayEnabled;
    private final boolean tuesdayEnabled;
    private final boolean wednesdayEnabled;
    private final boolean thursdayEnabled;
    private final boolean fridayEnabled;
    private final boolean saturdayEnabled;
    private final boolean sundayEnabled;
    /**
     * This flag is kept apart from the weekday flags, and this class does not combine them, so a
     * request can name days yet be off, or be on with no day set.
     */
    private final boolean enabled;

    private SetVibrationAlarmRequest(Builder builder) {
        super(BleCommand.SET_VIBRATION_ALARM);
        this.alarmId = builder.alarmId;
        this.hour = builder.hour;
        this.minute = builder.minute;
        this.mondayEnabled = builder.mondayEnabled;
        this.tuesdayEnabled = builder.tuesdayEnabled;
        this.wednesdayEnabled = builder.wednesdayEnabled;
        this.thursdayEnabled = builder.thursdayEnabled;
        this.fridayEnabled = builder.fridayEnabled;
        this.saturdayEnabled = builder.saturdayEnabled;
        this.sundayEnabled = builder.sundayEnabled;
        this.enabled = builder.enabled;
    }

    public int getAlarmId() {
        return alarmId;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public boolean isMondayEnabled() {
        return mondayEnabled;
    }

    public boolean isTuesdayEnabled() {
        return tuesdayEnabled;
    }

    public boolean isWednesdayEnabled() {
        return wednesdayEnabled;
    }

    public boolean isThursdayEnabled() {
        return thursdayEnabled;
    }

    public boolean isFridayEnabled() {
        return fridayEnabled;
    }

    public boolean isSaturdayEnabled() {
        return saturdayEnabled;
    }

    public boolean isSundayEnabled() {
        return sundayEnabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public static class Builder {
        private int alarmId;
        private int hour;
        private int minute;
        private boolean mondayEnabled;
        private boolean tuesdayEnabled;
        private boolean wednesdayEnabled;
        private boolean thursdayEnabled;
        private boolean fridayEnabled;
        private boolean saturdayEnabled;
        private boolean sundayEnabled;
        private boolean enabled;

        /**
         * Every value starts at 0 or false: alarm 0 at 00:00, no day selected and disabled. A bare
         * builder therefore yields a switched-off first alarm.
         */
        public Builder() {
        }

        public Builder setAlarmId(int alarmId) {
            this.alarmId = alarmId;
            return this;
        }

        /**
         * Stored without range checks; for example, setTime(7, 5) gives an alarm at 07:05.
         */
        public Builder setTime(int hour, int minute) {
            this.hour = hour;
            this.minute = minute;
            return this;
        }

        /**
         * Takes the days in order from Monday to Sunday and sets all seven on every call. For
         * example, setDays(true, true, true, true, true, false, false) picks the weekdays and
         * drops any weekend choice made earlier.
         */
        public Builder setDays(boolean mondayEnabled, boolean tuesdayEnabled, boolean wednesdayEnabled, boolean thursdayEnabled, boolean fridayEnabled, boolean saturdayEnabled, boolean sundayEnabled) {
            this.mondayEnabled = mondayEnabled;
            this.tuesdayEnabled = tuesdayEnabled;
            this.wednesdayEnabled = wednesdayEnabled;
            this.thursdayEnabled = thursdayEnabled;
            this.fridayEnabled = fridayEnabled;
            this.saturdayEnabled = saturdayEnabled;
            this.sundayEnabled = sundayEnabled;
            return this;
        }

        /**
         * Without this call the alarm stays off even when its time and days are set.
         */
        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public SetVibrationAlarmRequest build() {
            return new SetVibrationAlarmRequest(this);
        }
    }
}
