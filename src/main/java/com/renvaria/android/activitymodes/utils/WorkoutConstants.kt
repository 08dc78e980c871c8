/*
 * Gathers shared workout values: mode labels, distance and progress thresholds, time spans,
 * intent-extra key strings and placeholders shown when a reading is missing.
 */
package com.renvaria.android.activitymodes.utils

object WorkoutConstants {
    const val WALK = "Walk"
    const val RUN = "Run"
    const val LIGHT_RUN = "Light Run"

    const val MALE = "Male"

    //distance covered shouldn't be less than ? mtr
    const val MIN_WORKOUT_DISTANCE = 100  //In mtr

    //Workout progress shouldn't be less than ? %
    const val MIN_WORKOUT_PROGRESS = 50

    /**
     * ONE_SEC and ONE_MIN are milliseconds, so ONE_MIN is 60 × ONE_SEC.
     */
    const val ONE_SEC = 1000

    const val ONE_MIN = 60000

    /**
     * Counts seconds, not milliseconds; multiply by ONE_SEC to get 5000 ms.
     */
    const val DEFAULT_SAMPLE_RATE = 5 //In secs

    /**
     * Date pattern with year, month and day fields.
     */
    const val DEFAULT_DATE_FORMAT = "yyyy-MM-dd"

    const val DEFAULT_WORKOUT_TARGET = 5_000 //In mtr

    const val DEFAULT_SHORTFALL_DISTANCE = 200

    const val DEFAULT_EXCESS_DISTANCE = 500

    const val MIN_RUN_STEPS_TO_BE_CONSIDERED_A_VALID_SESSION = 100

    const val MIN_WALK_STEPS_TO_BE_CONSIDERED_A_VALID_SESSION = 100

    const val MIN_CYCLING_MIN_TO_BE_CONSIDERED_A_VALID_SESSION = 5

    const val INTENT_EXTRA_TITLE = "INTENT_EXTRA_TITLE"

    const val INTENT_EXTRA_URL = "web_url_link"

    const val DATA =  "data"

    const val ACTIVITY_MODE = "activity_mode"

    const val INDOOR_OUTDOOR = "indoor_outdoor"

    const val SESSION_ID = "session_id"

    const val EMPTY_DATA  = "--"

    const val EMPTY_PACE_VALUE  = "--'--''"

    /**
     * Milliseconds, equal to ONE_MIN's 60000.
     */
    const val DEVICE_DISCONNECTED_TIMEOUT  = 60 * 1000 //one min
}
