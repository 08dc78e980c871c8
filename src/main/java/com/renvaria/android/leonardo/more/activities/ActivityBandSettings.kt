/*
 * A single switch sends the lift-wrist setting to the band as soon as it is toggled, starting from
 * off. If the band rejects the write, the switch is flipped back to its earlier state. The
 * revertingSwitch flag keeps that flip from sending a second request.
 */
package com.renvaria.android.leonardo.more.activities

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.Toast
import com.renvaria.android.bleabstract.api.BleApiManager
import com.renvaria.android.bleabstract.listeners.SettingsResultListener
import com.renvaria.android.bleabstract.models.ConnectionStatus
import com.renvaria.android.bleabstract.request.SetLiftWristRequest
import com.renvaria.android.bleabstract.response.BleBaseError
import com.renvaria.android.bleabstract.response.BleBaseResponse
import com.renvaria.android.theme.BaseActivity
import com.renvaria.android.timex.R

/** Band settings: turning the screen on by lifting the wrist. */
class ActivityBandSettings : BaseActivity() {
    lateinit var liftWristSwitch: Switch
    /**
     * True only while onSettingsError flips the switch back; while it is set, the change listener
     * returns at once.
     */
    private var revertingSwitch = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.band_settings)
        liftWristSwitch = Switch(this).apply { text = getString(R.string.lift_wrist_to_view) }
        setContentView(LinearLayout(this).apply { addView(liftWristSwitch) })
        liftWristSwitch.setOnCheckedChangeListener { button, checked ->
            if (revertingSwitch) return@setOnCheckedChangeListener
            val bleApi = BleApiManager.getInstance(this).bleApi
            if (bleApi.connectionStatus != ConnectionStatus.CONNECTED) {
                Toast.makeText(this, getString(R.string.band_not_connected), Toast.LENGTH_SHORT).show()
                // When the band is not connected, a toast is shown but the switch keeps its new
                // state.
                return@setOnCheckedChangeListener
            }
            bleApi.setUserSettings(SetLiftWristRequest.Builder(checked).build(),
                object : SettingsResultListener {
                    // Success needs no action, since the switch already shows the value that was
                    // sent.
                    override fun onSettingsResponse(bleResponse: BleBaseResponse) {}
                    override fun onSettingsError(bleError: BleBaseError) {
                        runOnUiThread {
                            // Set before the flip and cleared after it, because setting isChecked
                            // calls the change listener synchronously.
                            revertingSwitch = true
                            button.isChecked = !checked
                            revertingSwitch = false
                        }
                    }
                })
        }
    }
}
