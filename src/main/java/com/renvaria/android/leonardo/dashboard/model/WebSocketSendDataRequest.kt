/*
 * The Gson payload of one live-readings push: resType names the message kind and data carries the
 * readings, each field written under its SerializedName. Sleep details and the two temperatures
 * are nested objects, so each one can be sent as a whole null.
 */
package com.renvaria.android.leonardo.dashboard.model

import com.google.gson.annotations.SerializedName

/** Live readings pushed over the WebSocket ("FIT_USR_LIVE"). */
data class WebSocketSendDataRequest(
    @SerializedName("resType") var resType: String,
    @SerializedName("data") var data: Data
) {
    /**
     * Int and Double fields cannot be null, so a reading the caller does not have still goes out
     * as a number, while the date strings beside them may be null. Calories is a Float here.
     */
    data class Data(
        @SerializedName("tagId") var tagId: String?,
        @SerializedName("heartRate") var heartRate: Int,
        @SerializedName("heartRateRecordedDate") var heartRateRecordedDate: String?,
        @SerializedName("totalSteps") var totalSteps: Int,
        @SerializedName("distance") var distance: Int,
        @SerializedName("calories") var calories: Float,
        @SerializedName("stepsRecordedDate") var stepsRecordedDate: String?,
        @SerializedName("totalSleep") var totalSleep: Int,
        @SerializedName("bpSystolic") var bpSystolic: Int,
        @SerializedName("bpDiastolic") var bpDiastolic: Int,
        @SerializedName("bpRecordedDate") var bpRecordedDate: String?,
        @SerializedName("stressLevel") var stressLevel: Int,
        @SerializedName("stressLevelRecordedDate") var stressLevelRecordedDate: String?,
        @SerializedName("sleepDetails") var sleepDetails: SleepDetails?,
        @SerializedName("hrvRecordedDate") var hrvRecordedDate: String?,
        @SerializedName("hrv") var hrv: Int,
        @SerializedName("bodyTemperature") var bodyTemperature: Temperature?,
        @SerializedName("surfaceTemperature") var surfaceTemperature: Temperature?,
        @SerializedName("fatigueLevel") var fatigueLevel: Double
    ) {
        /**
         * Start and end of one sleep record, with its deep, light and awake values.
         */
        data class SleepDetails(
            @SerializedName("startDate") var startDate: String?,
            @SerializedName("endDate") var endDate: String?,
            @SerializedName("deepSleep") var deepSleep: Int,
            @SerializedName("lightSleep") var lightSleep: Int,
            @SerializedName("awake") var awake: Int
        )

        /**
         * One temperature, sent together with its unit and its own recorded date.
         */
        data class Temperature(
            @SerializedName("value") var value: Double,
            @SerializedName("unit") var unit: String,
            @SerializedName("recordedDate") var recordedDate: String?
        )
    }
}
