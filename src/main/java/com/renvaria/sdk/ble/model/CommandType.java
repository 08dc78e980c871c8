/*
 * Lists the commands that command execution tells apart: activity data reads, live streams,
 * control toggles and band settings. WALK, SLEEP, JOG, UV, HEART_RATE, RUN, RR and HR_BP also
 * appear as ActivityType constants, but the two enums are separate types.
 */
package com.renvaria.sdk.ble.model;

/**
 * The enum for different supports commands tp be used at the time of command execution.
 *
 */
public enum CommandType {
    /**
     * ordinal() values follow this declaration order. Inserting or reordering constants changes
     * the ordinal of every constant after that point.
     */
    WALK,
    SLEEP,
    JOG,
    UV,
    HEART_RATE,
    SCAN,
    SET_ALARM,
    SET_WALK_TARGET,
    ACTIVITY_PAUSE,
    SET_BAND_DISPLAY_SETTINGS,
    SET_HAND_PREFERENCE,
    SAVE_HEIGHT_WEIGHT,
    GET_TIME,
    READ_DEVICE_INFO,
    READ_BATTERY_LEVEL,
    SET_SEDENTARY_REMINDER,
    SET_FITNESS_INFO,
    GET_TODAYS_WALK_DATA,
    RUN,
    RR,
    HR_BP,
    LIVE_HEALTH,
    LIVE_STEPS,
    LIVE_TEMPERATURE,
    HEART_RATE_CONTROL,
    ECG_START_CONTROL,
    ECG_STOP_CONTROL,
    VO2MAX,
    HEART_RATE_ZONE,
    LIVE_STEPS_CONTROL,
    CURRENT_SPORT_MODE,
    BLOOD_PRESSURE_CONTROL,
    SET_MUSIC_STATUS,
    SET_MESSGAE_ALERT,
    SEND_MESSAGE_CONTENT,
    STOP_MESSAGE_NOTIFICATION,
    SET_SMS_ALERT,
    TIME_INTERVAL_FOR_AUTOMATIC_HEART_RATE,
    TIME_INTERVAL_FOR_AUTOMATIC_TEMPERATURE,
    SET_BP_CALIBRATION,
    SET_PROBE,
    SET_TEMPERATURE_UNIT,
    SET_DISTANCE_UNIT,
    LIVE_RAW_ECG,
    TEMPERATURE,
    READ_MANUAL_BP,
    GET_SOCIAL_DISTANCE_SETTINGS,
    SET_SOCIAL_DISTANCE_SETTINGS,
    GET_NEARBY_DEVICE_LIST,
    DELETE_NEARBY_DEVICE_LIST,
    /**
     * Java allows the trailing comma after the last constant. Appending new constants here leaves
     * the ordinals of all existing constants unchanged.
     */
    SET_LIFT_WRIST,
}
