/*
 * Holds a sleep-detail string with date and time strings, all nullable.
 */
package com.renvaria.android.jstyle1963dsdk.model

class JstyleSleepData {
    var detailSleep: String? = null
    var date: String? = null
    var time: String? = null

}
