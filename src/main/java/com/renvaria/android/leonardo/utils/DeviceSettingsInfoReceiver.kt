package com.renvaria.android.leonardo.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.renvaria.covepreferences.SessionManager

/**
 * The BLE layer read the connected band's information (name, firmware, hardware, serial, as BleDeviceInfo
 * JSON in [EXTRA_DEVICE_INFO]): keep it in the session, where the firmware screens read it.
 */
class DeviceSettingsInfoReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        intent.getStringExtra(EXTRA_DEVICE_INFO)?.let {
            SessionManager.getInstance(context).saveBleDeviceInfo(it)
        }
    }

    companion object {
        const val EXTRA_DEVICE_INFO = "device_info"
    }
}
