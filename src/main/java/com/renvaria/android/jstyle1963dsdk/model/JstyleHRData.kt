/*
 * Holds a nullable heart-rate value with separate date and time strings.
 */
package com.renvaria.android.jstyle1963dsdk.model

class JstyleHRData {
    var time: String? = null
    var date: String? = null
    var hrValue: Int? = null

}
