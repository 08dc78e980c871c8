/*
 * Labels each ResponseEvent with the kind of request or data it answers, so bus subscribers can
 * branch on getType(). The constants cover device settings and controls, activity and sleep data
 * at several intervals, targets, and live measurement streams.
 */
package com.renvaria.sdk.ble.events;

/*
 * ResponseType enum <br>
 * All responses are sent to caller with this enum to tell the caller about
 * the type of configuration.
 * */
public enum ResponseType{
   /**
    * Ordinals follow declaration order, so inserting or reordering constants changes ordinal()
    * values and any comparison based on them. New constants are best appended at the end.
    */
   SET_DEVICE_MODE,
    READ_BATTERY_LEVEL,
    WALK_DATA,
    RUN_DATA,
    HIKE_DATA,
    BIKE_DATA,
    SWIM_DATA,
    HOURLY_WALK_DATA,
    HOURLY_RUN_DATA,
    HOURLY_HIKE_DATA,
    HOURLY_BIKE_DATA,
    HOURLY_SWIM_DATA,
    READ_MANUAL_BP,
    FIVE_MIN_WALK_DATA,
    FIVE_MIN_TEMPERATURE_DATA,
    FIVE_MIN_RUN_DATA,
    FIVE_MIN_HIKE_DATA,
    FIVE_MIN_BIKE_DATA,
    FIVE_MIN_SWIM_DATA,
    FIVE_MIN_RR_DATA,
    ONE_MIN_UV_DATA,
    ONE_MIN_SLEEP_DATA,
    READ_STEPS_TARGET,
    READ_RUN_TARGET,
    READ_HIKE_TARGET,
    READ_BIKE_TARGET,
    READ_SWIM_TARGET,
    READ_NEARBY_DEVICE_LIST,
    SET_SEDENTARY_REMINDER,
    SET_MESSGAE_ALERT,
    SET_ALARM,
    SET_SMS_ALERT,
    HOURLY_SLEEP_DATA,
    DAILY_WALK_DATA,
    FIVE_MIN_SLEEP_DATA,
    SET_BAND_DISPLAY,
    DAILY_SLEEP_DATA,
    TEN_MIN_SLEEP_DATA,
    GET_SEVEN_DAYS_WALK_DATA,
    SET_MUSIC_STATUS,
    GET_BLUETOOTH_DEVICE,
    SET_HAND_PREFERENCE,
    SET_WALK_TARGET,
    DAILY_SLEEP_BASED_ON_LASTNIGHT_DATA,
    BLOOD_PRESSURE_MEASUREMENT_CONTROL,
    HEART_RATE_MEASUREMENT_CONTROL,
    CURRENT_SPORT_MODE,
    LIVE_STEPS_CONTROL,
    MULTIPCAKET_DATA,
    SEND_MESSAGE_CONTENT,
    UPDATE_VO2MAX_VALUE,
    UPDATE_HEARTRATE_ZONE,
    TIME_INTERVAL_FOR_AUTOMATIC_HEART_RATE,
    HISTORY_FOR_AUTOMATIC_HR_BP,
    USER_FITNESS_INFO,
    GET_LIVE_HEALTH_DATA,
    FIND_MY_PHONE,
    OPEN_CAMERA,
    CAMERA_CLICK,
    SOS,
    FALL_DOWN,
    PLAY_MUSIC,
    PAUSE_MUSIC,
    /**
     * These constants share one line, but each is still a separate constant with its own ordinal.
     */
    GET_LIVE_STEPS, GET_LIVE_TEMPERATURE, GET_LIVE_RAW_ECG, LIVE_RAW_PPG, PROBE,
    /**
     * This is the last constant, so adding one after it needs a comma here.
     */
    LIVE_PC60_WAVE
}
