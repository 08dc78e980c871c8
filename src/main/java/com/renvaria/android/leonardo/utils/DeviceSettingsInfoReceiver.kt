package com.renvaria.android.leonardo.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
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
            // A field the read left empty keeps what is stored for the same band.
            val read = JsonParser.parseString(it).asJsonObject
            val info = SessionManager.getInstance(context).bleDeviceInfo?.let { s -> JsonParser.parseString(s).asJsonObject }
                ?.takeIf { stored -> stored["macAddress"] == read["macAddress"] } ?: JsonObject()
            read.entrySet().filter { (_, value) -> value.asString.isNotEmpty() }.forEach { (key, value) -> info.add(key, value) }
            SessionManager.getInstance(context).saveBleDeviceInfo(info.toString())
            Gson().fromJson(info, BleDeviceInfo::class.java)?.firmwareRevision
                ?.let { fw -> NearBySyncHelper.getInstance(context).saveDeviceFirmwareVersion(fw) }
        }
    }

    companion object {
        const val EXTRA_DEVICE_INFO = "device_info"
    }
}
