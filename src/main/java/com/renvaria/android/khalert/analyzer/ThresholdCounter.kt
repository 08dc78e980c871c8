package com.renvaria.android.khalert.analyzer

import com.renvaria.android.khalert.model.BreachAlertModel
import com.renvaria.android.khalert.preference.model.ThresholdConfig

/**
 * Counts the readings outside the config's limits; 0 means no reading and never counts. Only runs
 * of at least minConsecutive breaching readings in a row are counted (1 counts every one).
 */
internal fun countBreaches(config: ThresholdConfig, values: List<Number>, minConsecutive: Int): BreachAlertModel {
    var breachCount = 0
    var run = 0
    for (value in values + 0) {
        val reading = value.toDouble()
        val breached = reading > 0 &&
            (reading >= config.maxThreshold || (config.minThreshold > 0 && reading < config.minThreshold))
        if (breached) {
            run++
        } else {
            if (run >= minConsecutive) breachCount += run
            run = 0
        }
    }
    return BreachAlertModel(breachCount)
}
