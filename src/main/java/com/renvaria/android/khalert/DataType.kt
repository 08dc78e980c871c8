package com.renvaria.android.khalert

/** The reading KHAlertManager analyzes for threshold breaches. */
enum class DataType {
    HEARTRATE,
    TEMPERATURE
}
