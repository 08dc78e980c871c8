/*
 * Shows stored session values as "label: value" rows, one text view per entry in a vertical layout
 * built in code. The band's name, address and type come from the session directly. Model, serial
 * and firmware come from the stored device-info JSON, parsed with Gson.
 */
package com.renvaria.android.leonardo.more.activities

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.Gson
import com.renvaria.android.theme.BaseActivity
import com.renvaria.android.timex.R
import com.renvaria.coveaccess.device.model.BleDeviceInfo
import com.renvaria.covepreferences.SessionManager

/**
 * About your device: the paired band's name, address and type, and the model, serial number and
 * firmware it reported when it connected.
 */
class ActivityAboutYourDevice : BaseActivity() {
    lateinit var details: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.abt_your_device)
        val session = SessionManager.getInstance(this)
        // Null when no device info was stored; then the last three rows show "-".
        val info = session.bleDeviceInfo?.let { Gson().fromJson(it, BleDeviceInfo::class.java) }
        details = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setPadding(48, 48, 48, 48) }
        // The order here is the on-screen order, and any null value is shown as "-".
        listOf(
            R.string.device_name to session.connectedDeviceName,
            R.string.mac_address to session.connectedDeviceMacAddress,
            R.string.device_type to session.deviceType,
            R.string.model_number to info?.getmModelNumber(),
            R.string.serial_number to info?.serialNumber,
            R.string.firmware_version to info?.firmwareRevision
        ).forEach { (label, value) ->
            details.addView(TextView(this).apply { text = "${getString(label)}: ${value ?: "-"}" })
        }
        setContentView(details)
    }
}
