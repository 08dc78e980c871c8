package com.renvaria.android.khalert.preference.model

/**
 * Limits of one kind of reading: a reading at or above maxThreshold, or above zero and below
 * minThreshold (when that is above zero), is a breach; minBreachCountToAlert breaches make an
 * alert, whose self-assessment page is triggerUrl (null for the default page).
 */
class ThresholdConfig(
    val minThreshold: Double,
    val maxThreshold: Double,
    val minBreachCountToAlert: Int,
    val triggerUrl: String? = null
)
