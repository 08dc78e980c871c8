/*
 * Starts an SpO2 measurement on the paired band as soon as the screen opens, and again on each tap
 * of the retry button. measure sends a Spo2MeasureRequest through the band's settings channel. On
 * a response it reads the live value, stores it in ManualDataRepository with the band's address,
 * the local date and the exact time, and shows the percentage. When no reading comes back or the
 * request fails, a failure text is shown instead, and both outcomes bring the retry button back.
 */
package com.renvaria.android.leonardo.dashboard.health.spo2.activities

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.renvaria.android.bleabstract.api.BleApiManager
import com.renvaria.android.bleabstract.listeners.SettingsResultListener
import com.renvaria.android.bleabstract.request.Spo2MeasureRequest
import com.renvaria.android.bleabstract.response.BleBaseError
import com.renvaria.android.bleabstract.response.BleBaseResponse
import com.renvaria.android.theme.BaseActivity
import com.renvaria.android.timex.R
import com.renvaria.covedb.manualdata.entities.EntityManualData
import com.renvaria.repository.manualdata.ManualDataRepository
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * SpO2 measuring (the SpO2 tab's Measure): the band takes one reading, which is shown and stored
 * as a manual reading of the day, the one the SpO2 views read, until the server has it.
 */
class ActivitySpO2Measuring : BaseActivity() {

    private lateinit var status: TextView
    private lateinit var again: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_spo2_measuring)
        findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.spo2)
        findViewById<View>(R.id.save).visibility = View.GONE
        findViewById<ImageView>(R.id.toolbar_back_arrow).setOnClickListener { onBackPressed() }
        status = findViewById(R.id.tv_spo2_status)
        again = findViewById(R.id.btn_measure_again)
        again.setOnClickListener { measure() }
        measure()
    }

    private fun measure() {
        val bleApi = BleApiManager.getInstance(this).bleApi
        status.text = getString(R.string.spo2_measuring)
        // Hidden while a request is pending, so another measurement can only start once the band
        // has answered one way or the other.
        again.visibility = View.GONE
        bleApi.setUserSettings(Spo2MeasureRequest(), object : SettingsResultListener {
            override fun onSettingsResponse(response: BleBaseResponse) {
                again.visibility = View.VISIBLE
                // A null live reading is routed through onSettingsError, so it shows the same
                // failure text as a failed request and nothing is stored.
                val reading = bleApi.registerLiveSpo2Data()?.value ?: return onSettingsError(BleBaseError("No SpO2 reading", null))
                val now = Date()
                ManualDataRepository.getInstance(this@ActivitySpO2Measuring).saveSpo2Data(EntityManualData().apply {
                    macAddress = bleApi.macAddress
                    // The date text uses yyyy-MM-dd in the device's default time zone, the key the
                    // SpO2 day view queries readings by; timeStamp keeps the exact instant for
                    // ordering and hour placement.
                    date = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(now)
                    timeStamp = now.time
                    spo2 = reading.spo2.toDouble()
                })
                status.text = getString(R.string.spo2_measured, reading.spo2)
            }

            override fun onSettingsError(error: BleBaseError) {
                status.text = getString(R.string.spo2_measuring_failed)
                again.visibility = View.VISIBLE
            }
        })
    }
}
