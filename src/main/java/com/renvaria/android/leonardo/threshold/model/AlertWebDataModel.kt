package com.renvaria.android.leonardo.threshold.model

import java.io.Serializable

/** Temperature-breach payload handed to the self-assessment web page (sent to it as JSON). */
class AlertWebDataModel : Serializable {
    var data: DataBean? = null

    class DataBean : Serializable {
        var temperature: TemperatureBean? = null
        /** Longitude first, then latitude. */
        var currentLocation: ArrayList<Double>? = null

        class TemperatureBean : Serializable {
            var time: String? = null
            var baseUnit: String? = null
            var value: Float = 0f
        }
    }
}
