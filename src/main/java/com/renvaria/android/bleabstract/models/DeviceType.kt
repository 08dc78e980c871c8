/*
 * Enumerates the device kinds as plain constants that carry no fields or behavior.
 */
package com.renvaria.android.bleabstract.models

enum class DeviceType {
    v2,
    v3,
    v7,
    iSport,
    smartT,
    G215,
    jstyle1939,
    jstyle1790,
    jstyle1810G,
    jstyle1963D,
    jstyle1963YH,
    spo2,


}
