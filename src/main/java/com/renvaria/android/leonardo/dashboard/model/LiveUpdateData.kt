package com.renvaria.android.leonardo.dashboard.model

/**
 * The latest live readings of the band, shared by the live screens and the WebSocket push.
 * Obtained as `LiveUpdateData().instance`: every caller gets the one shared holder.
 */
class LiveUpdateData {
    var tagId: String? = null
    var heartRate: Int = 0
    var heartRateRecordedDate: String? = null
    var hrv: Int = 0
    var hrvRecordedDate: String? = null
    var totalSteps: Int = 0
    var cal: Int = 0
    var distance: Int = 0
    var stepsRecordedDate: String? = null
    var totalSleep: Int = 0
    var deepSleep: Int = 0
    var lightSleep: Int = 0
    var awake: Int = 0
    var startSleepDate: String? = null
    var endSleepDate: String? = null
    var bpSystolic: Int = 0
    var byDiastolic: Int = 0
    var bpRecordedDate: String? = null
    var stressLevel: Int = 0
    var stressLevelRecordedDate: String? = null
    var bodyTemperature: Double = 0.0
    var bodyTemperatureRecordedDate: String? = null
    var surfaceTemperature: Double = 0.0
    var surfaceTemperatureRecordedDate: String? = null
    var fatigueLevel: Double = 0.0

    val instance: LiveUpdateData
        get() = shared

    companion object {
        private val shared = LiveUpdateData()
    }
}
