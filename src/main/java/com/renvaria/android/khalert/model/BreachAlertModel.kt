package com.renvaria.android.khalert.model

/**
 * Result of a threshold analysis: how many readings breached the thresholds and whether that is
 * enough to alert the user.
 */
class BreachAlertModel(val breachCount: Int) {
    var isAlertRequeried: Boolean = false
}
