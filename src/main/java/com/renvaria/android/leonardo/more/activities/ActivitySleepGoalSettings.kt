/*
 * Offers a 1 to 16 hour picker that is loaded from and saved to a local preference under
 * SLEEP_GOAL_HOURS.
 */
package com.renvaria.android.leonardo.more.activities

import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.NumberPicker
import com.renvaria.android.leonardo.utils.PreferenceManager
import com.renvaria.android.theme.BaseActivity
import com.renvaria.android.timex.R

/** Nightly sleep goal in hours (the band has no sleep target, so it stays on the phone). */
class ActivitySleepGoalSettings : BaseActivity() {
    lateinit var hoursPicker: NumberPicker

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.sleep_goal)
        hoursPicker = NumberPicker(this).apply {
            minValue = 1
            maxValue = 16
            // Defaults to 8 when no goal is saved; the stored value is cast to Int, which matches
            // what the save below writes.
            value = PreferenceManager.getPreference(this@ActivitySleepGoalSettings, SLEEP_GOAL_HOURS, 8) as Int
        }
        val save = Button(this).apply { text = getString(R.string.save) }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(hoursPicker)
            addView(save)
        })
        save.setOnClickListener {
            // Saves the picker's value and closes; leaving without pressing Save keeps the old
            // goal.
            PreferenceManager.savePreference(this, SLEEP_GOAL_HOURS, hoursPicker.value)
            finish()
        }
    }

    companion object {
        /**
         * Preference key for the saved goal, used by both the load and the save above.
         */
        const val SLEEP_GOAL_HOURS = "sleep_goal_hours"
    }
}
