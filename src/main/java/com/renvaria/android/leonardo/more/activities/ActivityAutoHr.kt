/*
 * Lets the user pick an interval of 1 to 60 minutes and sends it to the band through the BLE
 * settings API. The picker starts at the app's default interval. Without a connected band, save
 * only shows a toast. A successful write marks the interval as saved and closes the screen; an
 * error shows a toast and keeps it open.
 */
package com.renvaria.android.leonardo.more.activities

import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.Toast
import com.renvaria.android.bleabstract.api.BleApiManager
import com.renvaria.android.bleabstract.listeners.SettingsResultListener
import com.renvaria.android.bleabstract.models.ConnectionStatus
import com.renvaria.android.bleabstract.request.HeartRateTimeIntervalRequest
import com.renvaria.android.bleabstract.response.BleBaseError
import com.renvaria.android.bleabstract.response.BleBaseResponse
import com.renvaria.android.leonardo.utils.AppConstants
import com.renvaria.android.theme.BaseActivity
import com.renvaria.android.timex.R
import com.renvaria.covepreferences.UserDataManager

/** Automatic heart-rate tracking: the interval in minutes at which the band measures. */
class ActivityAutoHr : BaseActivity() {
    lateinit var intervalPicker: NumberPicker

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.auto_hr_tracker)
        intervalPicker = NumberPicker(this).apply {
            minValue = 1
            maxValue = 60
            value = AppConstants.DEFAULT_AUTO_HR_INTERVAL.value.toInt()
        }
        val save = Button(this).apply { text = getString(R.string.save) }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(intervalPicker)
            addView(save)
        })
        save.setOnClickListener {
            val bleApi = BleApiManager.getInstance(this).bleApi
            // Without a connected band the request is not sent and the screen stays open.
            if (bleApi.connectionStatus != ConnectionStatus.CONNECTED) {
                Toast.makeText(this, getString(R.string.band_not_connected), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            bleApi.setUserSettings(HeartRateTimeIntervalRequest.Builder(intervalPicker.value).build(),
                object : SettingsResultListener {
                    // Records that an interval has been written to the band, then closes the
                    // screen.
                    override fun onSettingsResponse(bleResponse: BleBaseResponse) {
                        UserDataManager.getInstance(this@ActivityAutoHr).setAutoHRIntervalSaved(true)
                        finish()
                    }
                    override fun onSettingsError(bleError: BleBaseError) {
                        // Posted to the main thread because a toast must be shown from there and
                        // the callback's thread is not assumed to be it.
                        runOnUiThread {
                            Toast.makeText(this@ActivityAutoHr, "Could not save the heart-rate interval", Toast.LENGTH_SHORT).show()
                        }
                    }
                })
        }
    }
}
