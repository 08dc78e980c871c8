package com.renvaria.android.leonardo.more.listeners

import com.renvaria.sdk.ble.api.model.AlarmInfo

/** The alarm screen, as its list, dialog and view model report changes to it. */
interface AlarmListener {
    fun onAlarmUpdated(alarmInfo: AlarmInfo)
    fun onAlarmAdded(info: AlarmInfo)
    /** Re-evaluates whether there are unsaved changes (the save button). */
    fun visibleTextview()
    fun getLatestAlarmList(): MutableList<AlarmInfo>
}
