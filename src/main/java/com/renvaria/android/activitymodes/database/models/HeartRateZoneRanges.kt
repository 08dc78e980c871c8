package com.renvaria.android.activitymodes.database.models

/**
 * The session's heart-rate zone limits (bpm): the low limits of zones 1 to 5 and the high limit of zone 5.
 */
class HeartRateZoneRanges(
    var zone1LowLimit: Int,
    var zone2LowLimit: Int,
    var zone3LowLimit: Int,
    var zone4LowLimit: Int,
    var zone5LowLimit: Int,
    var zone5HighLimit: Int
)
