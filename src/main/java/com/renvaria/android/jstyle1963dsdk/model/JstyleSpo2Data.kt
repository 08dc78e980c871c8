/*
 * Holds a nullable SpO2 value with a nullable Long dateTime.
 */
package com.renvaria.android.jstyle1963dsdk.model

class JstyleSpo2Data {

    var dateTime: Long? = null
    var spo2: Int? = null
}
