/*
 * Drives the workout history page and the sync from a band, under Robolectric. The first test
 * stores two sessions and loads the page into a bare activity. It checks each row's formatted
 * values and that a tap starts the summary screen with the session's id and mode. The second test
 * starts the full dashboard with a MockWebServer behind CoveApi and a fake JStyleBand holding
 * three sport records, then connects to the band. It waits until the page lists three sessions and
 * the server holds three uploads, with distances in centimetres.
 */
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
import org.junit.Assert.assertTrue
import android.Manifest
import com.jstyle.blesdk1963.band.JStyleBand
import com.renvaria.android.bleabstract.api.BleApiManager
import com.renvaria.android.bleabstract.bleimpl.JStyle1963YHBleApiImpl
import com.renvaria.android.bleabstract.error.Error
import com.renvaria.android.bleabstract.listeners.ConnectionResultListener
import com.renvaria.android.bleabstract.models.ConnectionStatus
import com.renvaria.android.bleabstract.models.DeviceType
import com.renvaria.android.bleabstract.request.ConnectRequest
import com.renvaria.android.leonardo.dashboard.ActivityDashboard
import com.renvaria.android.leonardo.dashboard.home.fragments.FragmentHomeDashboard
import com.renvaria.coveaccess.CoveApi
import com.renvaria.covepreferences.SessionManager
import com.renvaria.covepreferences.data.ProfileData
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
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
            // Cleared first so that only the two sessions below can appear.
            WorkoutDatabase.getInstance(context).clearAllTables()
            val repository = WorkoutSessionRepository.getInstance(context)
            repository.insertSession(EntityWorkoutSession().apply {
                // run1 starts later than walk1, so it is row 0: the list is newest first.
                session_id = "run1"; activity_type = "RUN"; start_time = 2_000_000L; total_steps = 4200
                // 350000 is in centimetres and 330 is seconds per km; they show below as 3.5 km
                // and 5'30''.
                total_distance = 350000; pace = 330f
            })
            repository.insertSession(EntityWorkoutSession().apply {
                session_id = "walk1"; activity_type = "WALK"; start_time = 1_000_000L; total_steps = 900
            })
        }
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = FragmentWorkoutDashboard.newInstance()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // Twenty rounds of idling and sleeping let the page's load finish and post its rows.
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }

        val list = fragment.requireView().findViewById<ListView>(R.id.lv_workout_history)
        assertEquals(2, list.adapter.count)
        // getView with a null convertView builds row 0, the RUN session, fresh.
        val runRow = list.adapter.getView(0, null, list)
        assertEquals("4200", runRow.findViewById<TextView>(R.id.steps_value).text.toString())
        assertEquals("3.5 km", runRow.findViewById<TextView>(R.id.distance_value).text.toString())
        // 330 s is 5 minutes and 30 seconds.
        assertEquals("5'30''", runRow.findViewById<TextView>(R.id.pace_value).text.toString())
        val walkRow = list.adapter.getView(1, null, list)
        assertEquals("WALK", walkRow.findViewById<TextView>(R.id.activity_name_all).text.toString())

        // A click on the WALK row starts the summary for walk1; Robolectric records the intent
        // instead of launching it.
        walkRow.performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ActivityDataSummaryDetails::class.java.name, started.component!!.className)
        // The intent carries the session id and the activity mode under these keys.
        assertEquals("walk1", started.getStringExtra("session_id"))
        assertEquals("WALK", started.getStringExtra("activity_mode"))
    }

    /** A J-Style band's sport records, synced by the dashboard: listed at once, uploaded in centimetres. */
    @Test
    fun syncedBandSessionsShowOnTheActivityPageAndGoUpWithTheirDistances() {
        runBlocking(Dispatchers.IO) {
            WorkoutDatabase.getInstance(context).clearAllTables()
        }
        // The dispatcher adds to this list on the server's thread while the test thread reads it,
        // hence a copy-on-write list.
        val uploads = java.util.concurrent.CopyOnWriteArrayList<String>()
        val server = MockWebServer().apply {
            dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest): MockResponse = when {
                    // The listing path is checked first because it begins with the single-session
                    // path. Answering it with no data keeps the restore from adding rows.
                    request.path!!.startsWith("/v1/fitness/activity/sessions") -> MockResponse().setBody("""{"data":[]}""")
                    // Each upload body is kept for the distance and profile checks below.
                    request.path!!.startsWith("/v1/fitness/activity/session") ->
                        MockResponse().setBody("""{"status":"ok"}""").also { uploads += request.body.readUtf8() }
                    else -> MockResponse().setResponseCode(404)
                }
            }
            start()
        }
        System.setProperty(CoveApi.BASE_URL_PROPERTY, server.url("/").toString())
        CoveApi.initCoveApi(context)
        shadowOf(context).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        // The profile saved here is what each upload must carry as userHeight.
        SessionManager.getInstance(context).saveUserDetails(ProfileData().apply { name = "Asha"; height = "170"; weight = "70" })
        SessionManager.getInstance(context).saveDeviceType(context.getString(com.renvaria.android.timex.R.string.j1963yh_device))
        // Both band singletons are reset, one of them by reflection, so init makes a new API for
        // the 1963YH type.
        BleApiManager.instance = null
        JStyle1963YHBleApiImpl::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        BleApiManager.getInstance(context).init(DeviceType.jstyle1963YH)
        // Records are stamped with today's date in the band's yy.MM.dd form.
        val day = SimpleDateFormat("yy.MM.dd", Locale.ENGLISH).format(Date())
        // distance is given in km as text, and sportModel selects the activity type.
        fun record(time: String, km: String, model: String) = mapOf("historyDate" to "$day $time", "distance" to km,
            "totalSteps" to "1000", "calories" to "90", "ExerciseTime" to "1200", "sportModel" to model, "heartValue" to "120")
        // Registers a fake band at this address with three records, at 06:00, 07:00 and 08:00.
        val band = JStyleBand.add(JStyleBand("J1963YH", "D3:00:00:00:00:20").apply {
            sportModeHistory += listOf(record("06:00:00", "3.5", "0"), record("07:00:00", "12.4", "1"), record("08:00:00", "1.8", "9"))
        })
        val controller = Robolectric.buildActivity(ActivityDashboard::class.java).setup()
        try {
            // Five 100 ms steps of looper time run the dashboard's start-up before the band is
            // connected.
            repeat(5) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)) }
            // The sync the test waits for follows this connect. Both callbacks are ignored because
            // results are checked on the page and on the server.
            BleApiManager.getInstance(context).bleApi.connect(ConnectRequest(band.macAddress), object : ConnectionResultListener {
                override fun onConnectionResponse(connectionStatus: ConnectionStatus) {}
                override fun onError(error: Error) {}
            })
            val home = controller.get().supportFragmentManager.findFragmentById(com.renvaria.android.timex.R.id.mainNavigationFragment)!!
                .childFragmentManager.primaryNavigationFragment as FragmentHomeDashboard
            val page = home.childFragmentManager.fragments.filterIsInstance<FragmentWorkoutDashboard>().single()
            val list = page.requireView().findViewById<ListView>(R.id.lv_workout_history)
            // Up to 100 rounds of 200 ms looper time plus a short sleep, stopping once three rows
            // and three uploads are in.
            for (i in 0 until 100) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200))
                if (list.adapter.count == 3 && uploads.size == 3) break
                Thread.sleep(50)
            }
            assertEquals(3, list.adapter.count)
            // Row 2, the oldest, is the 06:00 record of 3.5 km.
            val run = list.adapter.getView(2, null, list)
            assertEquals("3.5 km", run.findViewById<TextView>(R.id.distance_value).text.toString())
            // Row 1, with sportModel 1, shows CYCLE; row 0, the newest with sportModel 9, shows
            // WALK.
            assertEquals(listOf("CYCLE", "WALK"), listOf(1, 0).map {
                list.adapter.getView(it, null, list).findViewById<TextView>(R.id.activity_name_all).text.toString() })
            // Uploads arrive in record order, and the km values are multiplied by 100000: 3.5
            // gives 350000, 12.4 gives 1240000 and 1.8 gives 180000.
            assertEquals(listOf("350000", "1240000", "180000"),
                uploads.map { Regex(""""totalDistance":(\d+)""").find(it)!!.groupValues[1] })
            // the profile the user saved goes with each session
            assertTrue(uploads.all { it.contains(""""userHeight":170""") })
        } finally {
            // Runs even on failure: the dashboard is destroyed, the band unpaired, fake bands
            // cleared and queued callbacks flushed, then the server and base URL are released.
            controller.pause().stop().destroy()
            BleApiManager.getInstance(context).bleApi?.unpairDevice()
            JStyleBand.clear()
            shadowOf(Looper.getMainLooper()).idle()
            server.shutdown()
            System.clearProperty(CoveApi.BASE_URL_PROPERTY)
        }
    }
}
