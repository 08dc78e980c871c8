package com.renvaria.android.activitymodes

/**
 * Units of the activity-session values; toString() (the constant's name) is what the server gets.
 */
enum class BASEUNIT {
    METERS, KILOMETERS, SECONDS, YEARS, CENTIMETERS, KILOGRAMS, KM_PER_HOUR, REV_PER_MINUTE, WATT, SEC_PER_KM
}
