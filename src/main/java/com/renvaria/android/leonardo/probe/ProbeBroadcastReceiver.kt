package com.renvaria.android.leonardo.probe

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.renvaria.android.bleabstract.api.BleApiManager
import com.renvaria.android.bleabstract.models.ConnectionStatus
import com.renvaria.android.bleabstract.request.TemperatureCalibrationDataRequest
import com.renvaria.android.leonardo.onboarding.paring.activities.ProbeSettingsListener
import com.renvaria.android.leonardo.utils.PreferenceManager
import com.renvaria.android.leonardo.utils.PreferenceNames

/**
 * The band asks for its temperature probe settings: send it the stored calibration offset (sign 1 adds,
 * 2 subtracts, as the dashboard sends it) while it is connected.
 */
class ProbeBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val bleApi = BleApiManager.getInstance(context).bleApi ?: return
        if (bleApi.connectionStatus != ConnectionStatus.CONNECTED) return
        val calibration = PreferenceManager.getPreference(
            context, PreferenceNames.TEMPERATURE_CALIBRATION_VAL, 0.0) as Double
        val request = TemperatureCalibrationDataRequest()
        request.tempCalculatingSign = if (calibration > 0) 1 else 2
        request.temperature = Math.abs(calibration)
        request.temperatureUnit = "CELSIUS"
        bleApi.setUserSettings(request, ProbeSettingsListener())
    }
}
