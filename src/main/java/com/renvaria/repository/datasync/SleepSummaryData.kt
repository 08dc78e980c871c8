package com.renvaria.repository.datasync

/**
 * A night's summary as SleepSummaryHelper builds it: a = sleep start, b = sleep end
 * ("yyyy-MM-dd'T'HH:mm:ss"), c / d / e = awake / deep / light minutes per hour of the night.
 */
class SleepSummaryData {
    var a: String? = null
    var b: String? = null
    var c: IntArray? = null
    var d: IntArray? = null
    var e: IntArray? = null
}
