/*
 * Shows one stored workout session. The mode label comes straight from the intent, while the
 * session row is loaded from WorkoutSessionRepository in a coroutine tied to the activity's
 * lifecycle and then fills the duration, steps, distance, calories and average heart-rate views.
 */
package com.renvaria.android.activitymodes.activities

import android.os.Bundle
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.renvaria.android.activitymodes.R
import com.renvaria.android.activitymodes.repository.WorkoutSessionRepository
import com.renvaria.android.activitymodes.utils.WorkoutConstants
import com.renvaria.android.activitymodes.utils.WorkoutUtils
import com.renvaria.android.theme.BaseActivity
import kotlinx.coroutines.launch

/**
 * Summary of one stored workout session (extras "activity_mode" and "session_id").
 */
class ActivityDataSummaryDetails : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_data_summary_details)
        findViewById<TextView>(R.id.tv_summary_type).text =
            intent.getStringExtra(WorkoutConstants.ACTIVITY_MODE)
        // Without a session id only the mode label is filled; the other views keep their layout
        // text.
        val sessionId = intent.getStringExtra(WorkoutConstants.SESSION_ID) ?: return
        // lifecycleScope cancels this load if the activity is destroyed before it finishes.
        lifecycleScope.launch {
            // A session that is not stored comes back null and leaves the views unfilled.
            val session = WorkoutSessionRepository.getInstance(this@ActivityDataSummaryDetails)
                .getSession(sessionId) ?: return@launch
            findViewById<TextView>(R.id.tv_summary_duration).text =
                WorkoutUtils.getFormattedDuration(session.session_duration)
            findViewById<TextView>(R.id.tv_summary_steps).text = session.total_steps.toString()
            // total_distance is stored in centimetres, so it goes through convertCmToKm before the
            // km unit text is appended.
            findViewById<TextView>(R.id.tv_summary_distance).text =
                WorkoutUtils.convertCmToKm(session.total_distance).toString() + " " + getString(R.string.km)
            findViewById<TextView>(R.id.tv_summary_calories).text = session.total_calories.toString()
            findViewById<TextView>(R.id.tv_summary_hr).text = session.avg_hr.toString()
        }
    }
}
