/*
 * Drives one workout session from three buttons, talking to the rest of the app through the shared
 * event bus rather than direct calls. Start marks the run as active in preferences, starts
 * WorkoutSessionService and posts StartGpsRun with the mode. Pause alternates between posting
 * OnRunPaused and OnRunResumed. Stop posts OnRunEnd, stops the service and closes the screen.
 */
package com.renvaria.android.activitymodes.activities

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.renvaria.android.activitymodes.R
import com.renvaria.android.activitymodes.eventmodels.StartGpsRun
import com.renvaria.android.activitymodes.preference.PreferenceManager
import com.renvaria.android.activitymodes.services.WorkoutSessionService
import com.renvaria.android.activitymodes.utils.ActivityMode
import com.renvaria.android.activitymodes.utils.WorkoutConstants
import com.renvaria.android.theme.BaseActivity
import com.renvaria.utils.CoveEventBusManager
import com.renvaria.utils.eventmodels.OnRunEnd
import com.renvaria.utils.eventmodels.OnRunPaused
import com.renvaria.utils.eventmodels.OnRunResumed

/**
 * A workout session in the mode given by the "activity_mode" extra: Start asks the dashboard to start
 * it on the band, Pause and Resume hold and go on with it, Stop ends it.
 */
class ActivityWorkoutSession : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_workout_session)
        // A missing extra, or one that is not an ActivityMode, falls back to RUN instead of
        // failing.
        val mode = intent.getSerializableExtra(WorkoutConstants.ACTIVITY_MODE) as? ActivityMode ?: ActivityMode.RUN
        findViewById<TextView>(R.id.tv_session_mode).text = mode.toString()
        findViewById<Button>(R.id.btn_session_start).setOnClickListener {
            // Each tap on Start repeats all three steps; nothing here stops a second tap.
            PreferenceManager(this).setRunSessionActive(true)
            startService(Intent(this, WorkoutSessionService::class.java))
            CoveEventBusManager.getInstance().eventBus.post(StartGpsRun(mode))
        }
        // Local to this onCreate call, so after the activity is recreated, for example on
        // rotation, it starts again as not paused, whatever was last posted.
        var paused = false
        findViewById<Button>(R.id.btn_session_pause).setOnClickListener {
            paused = !paused
            // The first tap posts OnRunPaused and relabels the button Resume; the second posts
            // OnRunResumed and restores Pause.
            CoveEventBusManager.getInstance().eventBus.post(if (paused) OnRunPaused() else OnRunResumed())
            (it as Button).setText(if (paused) R.string.am_resume else R.string.am_pause)
        }
        findViewById<Button>(R.id.btn_session_stop).setOnClickListener {
            // The end event is posted before stopService and finish.
            CoveEventBusManager.getInstance().eventBus.post(OnRunEnd())
            stopService(Intent(this, WorkoutSessionService::class.java))
            finish()
        }
    }
}
