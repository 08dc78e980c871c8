package com.renvaria.android.locationtracker.utils

/**
 * Fixed session settings of LocationTrackingService: displacement in metres, locations per
 * session, and session length in minutes.
 */
object LocationConstants {
    const val DISPLACEMENT_RADIUS: Float = 50f
    const val BATCH_SIZE: Int = 10
    const val TIME_MINUTES: Long = 30L
}
