package com.renvaria.sdk.ble.api.model

/**
 * One vibration alarm as the alarm screen edits it: on/off, time, name and the weekdays it rings.
 */
class AlarmInfo {
    var alarmId: Int = 0
    var isAlarmOn: Boolean = false
    var hour: Int = 0
    var minute: Int = 0
    var eventName: String? = null
    var daysSelected: Days = Days(false, false, false, false, false, false, false)

    /** The weekdays, Monday first, in the order SetVibrationAlarmRequest.setDays takes them. */
    class Days(
        monday: Boolean, tuesday: Boolean, wednesday: Boolean, thursday: Boolean,
        friday: Boolean, saturday: Boolean, sunday: Boolean
    ) {
        val isDaySelected: BooleanArray = booleanArrayOf(monday, tuesday, wednesday, thursday, friday, saturday, sunday)
    }
}
