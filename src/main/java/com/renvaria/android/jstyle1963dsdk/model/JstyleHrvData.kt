/*
 * Holds nullable heart rate and diastolic and systolic values with a Long dateTime.
 */
package com.renvaria.android.jstyle1963dsdk.model

class JstyleHrvData {

    var dateTime: Long? = null
    var hr: Int? = null
    var diastolicbp: Int? = null
    var systolicbp: Int? = null

}
