/*
 * Holds step detail, total, distance, calories, date and time, all as nullable strings.
 */
package com.renvaria.android.jstyle1963dsdk.model

class JstyleStepData {
    var time: String? = null
    var date: String? = null
    var detailStep: String? = null
    var totalStep: String? = null
    var distance: String? = null
    var cal: String? = null

}
