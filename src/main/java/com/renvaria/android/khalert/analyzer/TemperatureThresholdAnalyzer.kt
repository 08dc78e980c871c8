package com.renvaria.android.khalert.analyzer

import com.renvaria.android.khalert.model.BreachAlertModel
import com.renvaria.android.khalert.preference.model.ThresholdConfig
import com.renvaria.utils.utility.AppUtils
import com.renvaria.utils.utility.LogHelper
import java.util.Calendar

/** Body temperature readings (deg C) against the temperature thresholds. */
object TemperatureThresholdAnalyzer {

    /** Counts the breaching readings among the hourly values starting at from. */
    fun getBreachCountAndTheData(
        config: ThresholdConfig,
        values: MutableList<Double>,
        minConsecutive: Int,
        from: Calendar
    ): BreachAlertModel {
        val result = countBreaches(config, values, minConsecutive)
        LogHelper.d(
            "TemperatureThresholdAnalyzer",
            "${result.breachCount} of ${values.size} readings since " +
                AppUtils.formatDate(from.time, "yyyy-MM-dd HH:mm:ss") + " breach the thresholds"
        )
        return result
    }
}
