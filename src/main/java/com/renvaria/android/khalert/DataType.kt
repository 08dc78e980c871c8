package com.renvaria.android.khalert

/** The band readings KHAlertManager analyzes. */
enum class DataType {
    TEMPERATURE,
    HEARTRATE
}
