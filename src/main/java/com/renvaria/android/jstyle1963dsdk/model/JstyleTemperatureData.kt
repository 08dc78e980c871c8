/*
 * Holds a nullable Double temperature with separate date and time strings.
 */
package com.renvaria.android.jstyle1963dsdk.model

class JstyleTemperatureData {
    var date: String? = null
    var time: String? = null
    var temperatureValue: Double? = null

}
