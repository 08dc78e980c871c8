package com.renvaria.android.leonardo.more.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.renvaria.android.bleabstract.api.BleApiManager
import com.renvaria.android.bleabstract.listeners.SettingsResultListener
import com.renvaria.android.bleabstract.request.SetVibrationAlarmRequest
import com.renvaria.android.bleabstract.response.BleBaseError
import com.renvaria.android.bleabstract.response.BleBaseResponse
import com.renvaria.android.leonardo.ecosystem.listener.DialogListener
import com.renvaria.android.leonardo.more.listeners.AlarmListener
import com.renvaria.android.leonardo.utils.PreferenceManager
import com.renvaria.sdk.ble.api.model.AlarmInfo

/**
 * The vibration alarms: kept on the phone as they were last saved to the band, and written to the
 * band one SetVibrationAlarmRequest per alarm. The saved list is replaced only when every write
 * succeeded.
 */
class AlarmViewModel(val context: Context) : ViewModel() {
    private var dialogListener: DialogListener? = null
    private var alarmListener: AlarmListener? = null

    fun setDialogListener(listener: DialogListener) {
        dialogListener = listener
    }

    fun setAlarmListner(listener: AlarmListener) {
        alarmListener = listener
    }

    /** A fresh copy of the alarms last saved to the band. */
    fun ConvertFromVibrateToAlarminfo(): MutableList<AlarmInfo> {
        val json = PreferenceManager.getPreference(context, VIBRATION_ALARMS, "") as String
        if (json.isEmpty()) return mutableListOf()
        return Gson().fromJson(json, object : TypeToken<MutableList<AlarmInfo>>() {}.type)
    }

    /** Devices that take several alarms at once: every alarm is sent without waiting in between. */
    fun sendMultipleAlarmToBle(alarms: List<AlarmInfo>) {
        dialogListener?.onShowDialog()
        if (alarms.isEmpty()) return onAllSent()
        var pending = alarms.size
        var failed = false
        for (alarm in alarms) {
            send(alarm) { ok ->
                failed = failed || !ok
                if (--pending == 0) if (failed) dialogListener?.onDismiss() else onAllSent()
            }
        }
    }

    /** Other devices: the alarms are sent one after the other; the first failure stops the rest. */
    fun sendToBle(alarms: List<AlarmInfo>) {
        dialogListener?.onShowDialog()
        sendFrom(alarms, 0)
    }

    private fun sendFrom(alarms: List<AlarmInfo>, index: Int) {
        if (index == alarms.size) return onAllSent()
        send(alarms[index]) { ok -> if (ok) sendFrom(alarms, index + 1) else dialogListener?.onDismiss() }
    }

    private fun send(alarm: AlarmInfo, done: (Boolean) -> Unit) {
        val days = alarm.daysSelected.isDaySelected
        val request = SetVibrationAlarmRequest.Builder()
            .setAlarmId(alarm.alarmId)
            .setTime(alarm.hour, alarm.minute)
            .setDays(days[0], days[1], days[2], days[3], days[4], days[5], days[6])
            .setEnabled(alarm.isAlarmOn)
            .build()
        BleApiManager.getInstance(context).bleApi.setUserSettings(request, object : SettingsResultListener {
            override fun onSettingsResponse(bleResponse: BleBaseResponse) = done(true)
            override fun onSettingsError(bleError: BleBaseError) = done(false)
        })
    }

    private fun onAllSent() {
        alarmListener?.let {
            PreferenceManager.savePreference(context, VIBRATION_ALARMS, Gson().toJson(it.getLatestAlarmList()))
            it.visibleTextview()
        }
        dialogListener?.onDismiss()
    }

    companion object {
        const val VIBRATION_ALARMS = "vibration_alarms"
    }
}
