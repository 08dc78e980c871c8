package com.renvaria.contacttracing.utils.preference.model

/**
 * Nearby-tracking settings: BLE scan interval and window (ms), scan duration (s), the service
 * UUID, the gap (ms) that separates two batches of sightings of one tracker, the two feature
 * switches and the weakest signal (dBm) that counts.
 */
class NearbyTrackingBeanPref(
    var scanInterval: Int,
    var scanWindow: Int,
    var scanDuration: Int,
    var serviceUuid: String,
    var batchMinTimeGap: Int,
    var isEnableSocialDistancing: Boolean,
    var isEnableContactTracing: Boolean,
    var minRssi: Int
)
