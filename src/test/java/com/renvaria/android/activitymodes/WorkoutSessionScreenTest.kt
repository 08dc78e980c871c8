/*
 * Opens the session screen in CYCLE mode with an Otto subscriber on the event bus, then presses
 * start and stop. Start must post exactly one StartGpsRun carrying the mode and must start
 * WorkoutSessionService. Stop must post OnRunEnd and finish the screen.
 */
package com.renvaria.android.activitymodes

import android.content.Intent
import android.view.View
import com.renvaria.android.activitymodes.activities.ActivityWorkoutSession
import com.renvaria.android.activitymodes.eventmodels.StartGpsRun
import com.renvaria.android.activitymodes.services.WorkoutSessionService
import com.renvaria.android.activitymodes.utils.ActivityMode
import com.renvaria.utils.CoveEventBusManager
import com.renvaria.utils.eventmodels.OnRunEnd
import com.squareup.otto.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The session screen asks the dashboard to start the band session and ends it. */
@RunWith(RobolectricTestRunner::class)
class WorkoutSessionScreenTest {
    @Test
    fun startAndStopGoThroughTheBus() {
        val events = ArrayList<Any>()
        // Otto finds handlers by their @Subscribe annotation and event parameter type, so an
        // anonymous object is enough.
        val subscriber = object {
            @Subscribe fun start(event: StartGpsRun) { events.add(event) }
            @Subscribe fun end(event: OnRunEnd) { events.add(event) }
        }
        // Registered before the screen opens, since the bus delivers only to registered
        // subscribers.
        CoveEventBusManager.getInstance().eventBus.register(subscriber)
        val intent = Intent(RuntimeEnvironment.getApplication(), ActivityWorkoutSession::class.java)
            .putExtra("activity_mode", ActivityMode.CYCLE)
        val activity = Robolectric.buildActivity(ActivityWorkoutSession::class.java, intent).setup().get()

        activity.findViewById<View>(R.id.btn_session_start).performClick()
        // single also proves that the screen posted nothing before the start.
        assertEquals(ActivityMode.CYCLE, (events.single() as StartGpsRun).activityType)
        assertEquals(WorkoutSessionService::class.java.name,
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedService.component!!.className)

        activity.findViewById<View>(R.id.btn_session_stop).performClick()
        // Unregistered so it receives no events from later tests on the same bus.
        CoveEventBusManager.getInstance().eventBus.unregister(subscriber)
        assertTrue(events[1] is OnRunEnd)
        assertTrue(activity.isFinishing)
    }
}
