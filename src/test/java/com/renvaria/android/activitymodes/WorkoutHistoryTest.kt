package com.renvaria.android.activitymodes

import android.os.Looper
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.renvaria.android.activitymodes.activities.ActivityDataSummaryDetails
import com.renvaria.android.activitymodes.database.WorkoutDatabase
import com.renvaria.android.activitymodes.database.entities.EntityWorkoutSession
import com.renvaria.android.activitymodes.fragments.FragmentWorkoutDashboard
import com.renvaria.android.activitymodes.repository.WorkoutSessionRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The workout history list: a row per session type, a tap opens the session summary. */
@RunWith(RobolectricTestRunner::class)
class WorkoutHistoryTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun historyShowsEachTypeAndOpensTheSummary() {
        runBlocking(Dispatchers.IO) {
            WorkoutDatabase.getInstance(context).clearAllTables()
            val repository = WorkoutSessionRepository.getInstance(context)
            repository.insertSession(EntityWorkoutSession().apply {
                session_id = "run1"; activity_type = "RUN"; start_time = 2_000_000L; total_steps = 4200
                total_distance = 350000; pace = 330f
            })
            repository.insertSession(EntityWorkoutSession().apply {
                session_id = "walk1"; activity_type = "WALK"; start_time = 1_000_000L; total_steps = 900
            })
        }
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = FragmentWorkoutDashboard.newInstance()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }

        val list = fragment.requireView().findViewById<ListView>(R.id.lv_workout_history)
        assertEquals(2, list.adapter.count)
        val runRow = list.adapter.getView(0, null, list)
        assertEquals("4200", runRow.findViewById<TextView>(R.id.steps_value).text.toString())
        assertEquals("3.5 km", runRow.findViewById<TextView>(R.id.distance_value).text.toString())
        assertEquals("5'30''", runRow.findViewById<TextView>(R.id.pace_value).text.toString())
        val walkRow = list.adapter.getView(1, null, list)
        assertEquals("WALK", walkRow.findViewById<TextView>(R.id.activity_name_all).text.toString())

        walkRow.performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ActivityDataSummaryDetails::class.java.name, started.component!!.className)
        assertEquals("walk1", started.getStringExtra("session_id"))
        assertEquals("WALK", started.getStringExtra("activity_mode"))
    }
}
