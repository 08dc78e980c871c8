/*
 * Builds the form in code with fixed starting values: on, 9 to 18, every 60 minutes. Save checks
 * the three numbers and the connection, then sends one SetSedentaryReminderRequest with times on
 * the hour. The band's reply decides the outcome. Success shows a toast and closes the screen; an
 * error shows the band's message and leaves the form open.
 */
package com.renvaria.android.leonardo.more.activities

import android.os.Bundle
import android.text.InputType
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import com.renvaria.android.bleabstract.api.BleApiManager
import com.renvaria.android.bleabstract.listeners.SettingsResultListener
import com.renvaria.android.bleabstract.models.ConnectionStatus
import com.renvaria.android.bleabstract.request.SetSedentaryReminderRequest
import com.renvaria.android.bleabstract.response.BleBaseError
import com.renvaria.android.bleabstract.response.BleBaseResponse
import com.renvaria.android.theme.BaseActivity
import com.renvaria.android.timex.R

/**
 * Sedentary alarm: on or off, the hours it is active and the minutes without moving after which
 * the band reminds the wearer; saved to the band.
 */
class ActivitySedentaryReminder : BaseActivity() {
    lateinit var enabled: CheckBox
    lateinit var startHour: EditText
    lateinit var endHour: EditText
    lateinit var interval: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.sedentary_alarm)
        fun number(hint: Int, value: Int) = EditText(this).apply {
            setHint(hint); inputType = InputType.TYPE_CLASS_NUMBER; setText(value.toString())
        }
        enabled = CheckBox(this).apply { setText(R.string.sedentary_reminder_on); isChecked = true }
        startHour = number(R.string.sedentary_start_hour, 9)
        endHour = number(R.string.sedentary_end_hour, 18)
        interval = number(R.string.sedentary_interval, 60)
        val save = Button(this).apply { setText(R.string.save) }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            listOf<android.view.View>(enabled, startHour, endHour, interval, save).forEach { addView(it) }
        })
        save.setOnClickListener {
            // Each field must parse and be in range, or the click does nothing and shows no
            // message: hours 0 to 23 and an interval above 0, so "24" or an empty start hour stops
            // here.
            val start = startHour.text.toString().toIntOrNull()?.takeIf { it in 0..23 } ?: return@setOnClickListener
            // Start is not required to be before end; e.g. 22 and 6 are both sent as given.
            val end = endHour.text.toString().toIntOrNull()?.takeIf { it in 0..23 } ?: return@setOnClickListener
            val minutes = interval.text.toString().toIntOrNull()?.takeIf { it > 0 } ?: return@setOnClickListener
            val bleApi = BleApiManager.getInstance(this).bleApi
            if (bleApi.connectionStatus != ConnectionStatus.CONNECTED) {
                Toast.makeText(this, getString(R.string.band_not_connected), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Minutes are always 0, so start 9 and end 18 become 09:00 and 18:00; the times are
            // sent even when the checkbox turns the reminder off.
            val request = SetSedentaryReminderRequest.Builder()
                .setStartTime(start, 0)
                .setEndTime(end, 0)
                .setReminderInterval(minutes)
                .setEnabled(enabled.isChecked)
                .build()
            bleApi.setUserSettings(request, object : SettingsResultListener {
                // The screen closes only after the band confirms the settings.
                override fun onSettingsResponse(bleResponse: BleBaseResponse) {
                    Toast.makeText(this@ActivitySedentaryReminder, getString(R.string.sedentary_saved), Toast.LENGTH_SHORT).show()
                    finish()
                }

                override fun onSettingsError(bleError: BleBaseError) {
                    // When errorMsg is null, an empty toast is shown.
                    Toast.makeText(this@ActivitySedentaryReminder, bleError.errorMsg ?: "", Toast.LENGTH_SHORT).show()
                }
            })
        }
    }
}
