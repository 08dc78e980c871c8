package com.renvaria.android.leonardo.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.gson.Gson
import com.renvaria.contacttracing.NearBySyncHelper
import com.renvaria.coveaccess.device.model.BleDeviceInfo
import com.renvaria.covepreferences.SessionManager

/**
 * The BLE layer read the connected band's information (name, firmware, hardware, serial, as BleDeviceInfo
 * JSON in [EXTRA_DEVICE_INFO]): keep it in the session, where the firmware screens read it, and the firmware
 * version for contact tracing, which reads from it how the band names the devices it saw.
 */
class DeviceSettingsInfoReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        intent.getStringExtra(EXTRA_DEVICE_INFO)?.let {
            SessionManager.getInstance(context).saveBleDeviceInfo(it)
            Gson().fromJson(it, BleDeviceInfo::class.java)?.firmwareRevision
                ?.let { fw -> NearBySyncHelper.getInstance(context).saveDeviceFirmwareVersion(fw) }
        }
    }

    companion object {
        const val EXTRA_DEVICE_INFO = "device_info"
    }
}
