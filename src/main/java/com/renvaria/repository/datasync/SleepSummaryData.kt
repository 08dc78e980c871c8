package com.renvaria.repository.datasync

/**
 * A night's summary as SleepSummaryHelper builds it: start and end as "yyyy-MM-dd'T'HH:mm:ss",
 * hourly values in minutes per hour of the night.
 */
class SleepSummaryData {
    var sleepStart: String? = null
    var sleepEnd: String? = null
    var hourlyAwake: IntArray? = null
    var hourlyDeepSleep: IntArray? = null
    var hourlyLightSleep: IntArray? = null
}
