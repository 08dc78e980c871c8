/*
 * The goal is first saved locally through ProfileRepository, whatever happens with the band. With
 * the band connected, a StepsTargetRequest is then sent, and the screen closes on confirmation.
 * When the band is not connected or the write fails, a session flag marks the goal as pending for
 * the next connection. In those cases a not-connected toast is shown and the screen closes.
 */
package com.renvaria.android.leonardo.more.activities

import android.os.Bundle
import android.text.InputType
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import com.renvaria.android.bleabstract.api.BleApiManager
import com.renvaria.android.bleabstract.listeners.SettingsResultListener
import com.renvaria.android.bleabstract.models.ConnectionStatus
import com.renvaria.android.bleabstract.request.StepsTargetRequest
import com.renvaria.android.bleabstract.response.BleBaseError
import com.renvaria.android.bleabstract.response.BleBaseResponse
import com.renvaria.android.theme.BaseActivity
import com.renvaria.android.timex.R
import com.renvaria.covepreferences.SessionManager
import com.renvaria.repository.profile.ProfileRepository

/**
 * Daily steps goal: the number entered is kept in the profile and written to the band as its steps
 * target; a band that is not connected gets it when it next connects.
 */
class ActivityStepsGoalSettings : BaseActivity() {
    lateinit var goalInput: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.steps_goal)
        // The field starts empty; the current goal is not loaded into it.
        goalInput = EditText(this).apply { inputType = InputType.TYPE_CLASS_NUMBER; setHint(R.string.steps_goal) }
        val save = Button(this).apply { text = getString(R.string.save) }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(goalInput)
            addView(save)
        })
        save.setOnClickListener {
            // Empty, non-numeric or out-of-range input, e.g. "3000000000" beyond Int, makes the
            // click do nothing.
            val target = goalInput.text.toString().toIntOrNull() ?: return@setOnClickListener
            // Saved before the connection check, so the goal is kept even when the band write does
            // not happen.
            ProfileRepository.getInstance().saveStepsTarget(this, target)
            val bleApi = BleApiManager.getInstance(this).bleApi
            if (bleApi.connectionStatus != ConnectionStatus.CONNECTED) {
                // Marks the goal as pending for the band.
                SessionManager.getInstance(this).setWriteStepGoalAfterConnection(true)
                Toast.makeText(this, getString(R.string.band_not_connected), Toast.LENGTH_SHORT).show()
                finish()
                return@setOnClickListener
            }
            bleApi.setUserSettings(StepsTargetRequest.Builder().setTarget(target).build(),
                object : SettingsResultListener {
                    // The screen closes only on the band's confirmation.
                    override fun onSettingsResponse(bleResponse: BleBaseResponse) = finish()
                    override fun onSettingsError(bleError: BleBaseError) {
                        val activity = this@ActivityStepsGoalSettings
                        // A failed write is handled like no connection: the goal is flagged as
                        // pending and the same not-connected toast is shown before closing.
                        SessionManager.getInstance(activity).setWriteStepGoalAfterConnection(true)
                        activity.runOnUiThread {
                            Toast.makeText(activity, getString(R.string.band_not_connected), Toast.LENGTH_SHORT).show()
                            finish()
                        }
                    }
                })
        }
    }
}
