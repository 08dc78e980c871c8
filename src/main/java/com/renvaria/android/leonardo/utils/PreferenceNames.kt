package com.renvaria.android.leonardo.utils

/**
 * Keys of the app's own preference file (see [PreferenceManager]).
 */
object PreferenceNames {
    const val TEMPERATURE_CALIBRATION_VAL = "temperature_calibration_val"
    const val TELEMEDICINE_TNC_DONE = "telemedicine_tnc_done"
}
