/*
 * Holds one heart-rate value with a Long timestamp, both defaulting to zero.
 */
package com.renvaria.android.jstyle1963dsdk.model

class JstyleDynamicHRData {
    var timeStamp: Long = 0
    var hrValue: Int = 0
}
