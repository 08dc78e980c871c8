/*
 * Checks two shared services. The singleton event bus delivers a post made on a worker thread
 * later, on the main looper. CoveAnalyticsManager's Firebase logging is observed through the log
 * lines it writes under its own tag. The receiver records each message together with a flag saying
 * whether it ran on the main thread.
 */
package com.renvaria.foundationui

import android.os.Looper
import com.renvaria.analytics.AnalyticsLog
import com.renvaria.analytics.AnalyticsType
import com.renvaria.analytics.CoveAnalyticsManager
import com.renvaria.android.theme.FirebaseEventParams
import com.renvaria.utils.CoveEventBusManager
import com.renvaria.utils.eventmodels.OnBleCommandError
import com.renvaria.utils.utility.LogHelper
import com.squareup.otto.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AnalyticsAndBusTest {

    class Receiver {
        val received = mutableListOf<Pair<String, Boolean>>()

        @Subscribe
        fun onError(event: OnBleCommandError) {
            received += event.errorMessage to (Looper.myLooper() == Looper.getMainLooper())
        }
    }

    @Test
    fun eventPostedOffMainThreadReachesSubscriberOnMainThread() {
        val bus = CoveEventBusManager.getInstance().eventBus
        val receiver = Receiver()
        bus.register(receiver)
        try {
            val worker = Thread { bus.post(OnBleCommandError("steps failed")) }
            // join() ensures the post has happened before the check that nothing was delivered
            // yet.
            worker.start(); worker.join()
            // Delivery waits for the main looper, so the list is still empty right after the
            // worker ends.
            assertTrue(receiver.received.isEmpty())
            shadowOf(Looper.getMainLooper()).idle()
            // After idling the main looper, the message arrives once, and it arrives on the main
            // thread.
            assertEquals(listOf("steps failed" to true), receiver.received)
        } finally {
            // The bus is a process-wide singleton, so the receiver is removed even if an assertion
            // fails.
            bus.unregister(receiver)
        }
    }

    @Test
    fun analyticsSendsNamedEventsWithTheParametersSet() {
        // Logging must be on for the manager's lines to reach ShadowLog.
        LogHelper.initialize(true)
        CoveAnalyticsManager.initialize(RuntimeEnvironment.getApplication(), arrayListOf(AnalyticsType.FIREBASE))
        val log = AnalyticsLog()
        log.eventName = FirebaseEventParams.EventName.KH_TAP.value
        log.screenName = FirebaseEventParams.ScreenName.SETTINGS_SCREEN.value
        CoveAnalyticsManager.getInstance().logEvent(log)
        // The second case is a log with no event name set.
        CoveAnalyticsManager.getInstance().logEvent(AnalyticsLog())

        val lines = ShadowLog.getLogsForTag("CoveAnalyticsManager").map { it.msg }
        // Exactly one line is written per logEvent call.
        assertEquals(2, lines.size)
        assertTrue(lines[0], lines[0].startsWith("kh_tap ") && "screen_name=settings_screen" in lines[0])
        // Only parameters that were set appear; description was never set.
        assertTrue(lines[0], "description" !in lines[0])
        // The nameless event yields a line saying it was dropped, instead of being sent.
        assertTrue(lines[1], lines[1].contains("dropped"))
    }
}
