package com.renvaria.android.locationtracker.model

import com.renvaria.android.locationtracker.utils.LocationConstants

/**
 * Location breach settings from the server: minimum move in metres, locations per session and
 * session length in minutes. Unset fields keep the service's fixed values.
 */
class LocationBreachConfigBean {
    var distanceThresholdGte: Float = LocationConstants.DISPLACEMENT_RADIUS
    var maxBucketSize: Int = LocationConstants.BATCH_SIZE
    var maxTimeSpan: Long = LocationConstants.TIME_MINUTES
}
