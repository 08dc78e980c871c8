package com.renvaria.android.khalert.analyzer

import com.renvaria.android.khalert.model.BreachAlertModel
import com.renvaria.android.khalert.preference.model.ThresholdConfig
import com.renvaria.utils.utility.AppUtils
import com.renvaria.utils.utility.LogHelper
import java.util.Calendar

/** Heart rate readings (bpm) against the heart rate thresholds. */
object HeartRateThresholdAnalyzer {

    /** Counts the breaching readings among the hourly values starting at from. */
    fun getBreachCountAndTheData(
        config: ThresholdConfig,
        values: MutableList<Int>,
        minConsecutive: Int,
        from: Calendar
    ): BreachAlertModel {
        val result = countBreaches(config, values, minConsecutive)
        LogHelper.d(
            "HeartRateThresholdAnalyzer",
            "${result.breachCount} of ${values.size} readings since " +
                AppUtils.formatDate(from.time, "yyyy-MM-dd HH:mm:ss") + " breach the thresholds"
        )
        return result
    }
}
